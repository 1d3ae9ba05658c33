package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.AppTestSupport;
import net.valdeza.turunjoukkoliikenne.activities.SelectPaymentPrePurchaseActivity;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import purchase.PurchaseObject;
import server.StandInServer;

/** On-demand ride (a SEMEL product from the shop): start, destination, schedule, pickup times, order. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.GeocoderShadow.class)
public class FolixOrderWizardActivityTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The view of the wizard's step shown now (tagged Choice, From, BusStop, To, DateTime, Confirm). */
    private static View step(FolixOrderWizardActivity wizard, String name) {
        // Draining the main looper first lets pending fragment transactions commit, so the tag
        // checked belongs to the step shown now rather than the one before it.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment step = wizard.getSupportFragmentManager().findFragmentById(R.id.fragmentcontainer);
        // Fails the test when the wizard is on another step, so a wrong transition shows up at the
        // step that expected it.
        assertEquals(name, step.getTag());
        return step.requireView();
    }

    private static FolixOrderWizardActivity openWizard() throws Exception {
        // The shop path must resolve to the wizard; this assertion catches a link that opens
        // another screen before the activity is built from that intent.
        Intent intent = AppTestSupport.openFromShop("/shop/n-kutsubussi/301");
        assertEquals(FolixOrderWizardActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so the first step is in
        // the container when this returns.
        return Robolectric.buildActivity(FolixOrderWizardActivity.class, intent).setup().get();
    }

    /** Types into the stop list and picks the only stop it still lists. */
    private static void pickStop(View stopStep, String typed) throws Exception {
        AutoCompleteTextView stops = stopStep.findViewById(R.id.editLocation);
        // Focus is taken before typing so that the field's popup can open. waitFor then insists
        // the filter has narrowed the list to exactly one stop, e.g. typing 'Kaak' leaves only
        // Kaakkuri.
        stops.requestFocus();
        stops.setText(typed);
        AppTestSupport.waitFor("the matching stops", () -> stops.isPopupShowing() && stops.getAdapter().getCount() == 1);
        AppTestSupport.pickDropDown(stops, 0);
        // Only picking a stop enables the select button; asserting this first makes a failed pick
        // fail here rather than as a click that does nothing.
        assertTrue(stopStep.findViewById(R.id.btnSelect).isEnabled());
        stopStep.findViewById(R.id.btnSelect).performClick();
    }

    /**
     * The map as Play services would hand it to the step's getMapAsync callback: a GoogleMap whose
     * markers keep their options and tag, and whose info-window taps go to the listener the step
     * set. Everything else the map is asked answers nothing.
     */
    private static final class MapHost implements InvocationHandler {
        /**
         * Marker proxies keyed by their MarkerOptions title; a second marker with the same title
         * replaces the first.
         */
        private final Map<String, Object> markers = new HashMap<>();
        /**
         * Whatever the step passed to setOnInfoWindowClickListener; it stays null until then, and
         * tapInfoWindow needs it to be set.
         */
        private Object infoWindowClicks;

        static MapHost readyMap(Fragment step) throws Exception {
            MapHost host = new MapHost();
            // Every static one-argument method of these factories that takes an interface receives
            // a proxy of this host, so the factory calls the step makes are answered here.
            for (Class<?> factory : List.of(BitmapDescriptorFactory.class, CameraUpdateFactory.class)) {
                for (Method init : factory.getMethods()) {
                    if (Modifier.isStatic(init.getModifiers()) && init.getParameterCount() == 1
                            && init.getParameterTypes()[0].isInterface()) {
                        init.invoke(null, answer(init.getParameterTypes()[0], host));
                    }
                }
            }
            // The map's delegate is itself a proxy, so every GoogleMap call the step makes lands
            // in invoke below.
            GoogleMap map = new GoogleMap((IGoogleMapDelegate) answer(IGoogleMapDelegate.class, host));
            SupportMapFragment mapFragment = (SupportMapFragment) step.getChildFragmentManager().findFragmentById(R.id.map);
            // The fragment's queued map callbacks are found by type alone: each field holding a
            // DeferredLifecycleHelper, then each List-typed field inside it. Every entry of those
            // lists is called with the proxied map, as if a real one had loaded.
            for (Field helper : SupportMapFragment.class.getDeclaredFields()) {
                if (DeferredLifecycleHelper.class.isAssignableFrom(helper.getType())) {
                    helper.setAccessible(true);
                    for (Field pending : helper.getType().getDeclaredFields()) {
                        if (pending.getType() == List.class) {
                            pending.setAccessible(true);
                            for (Object callback : (List<?>) pending.get(helper.get(mapFragment))) {
                                ((OnMapReadyCallback) callback).onMapReady(map);
                            }
                        }
                    }
                }
            }
            // Runs whatever the callbacks posted to the main looper before the caller inspects the
            // markers.
            shadowOf(Looper.getMainLooper()).idle();
            return host;
        }

        /**
         * Default answer for a return type: an interface gets a proxy using the given handler, so
         * chained calls keep working. boolean, int and float get false, 0 and 0f, and every other
         * type, void included, gets null.
         */
        private static Object answer(Class<?> type, InvocationHandler handler) {
            if (type.isInterface()) {
                return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
            }
            return type == boolean.class ? (Object) false : type == int.class ? (Object) 0
                    : type == float.class ? (Object) 0f : null;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // The listener is stored, but the call still falls through to the default answer at
            // the end.
            if (method.getName().equals("setOnInfoWindowClickListener")) {
                infoWindowClicks = args[0];
            }
            if (method.getName().equals("addMarker")) {
                MarkerOptions options = (MarkerOptions) args[0];
                // One-slot array so the lambda can keep the tag across calls. Any single-argument
                // call whose argument is an IObjectWrapper counts as setting it.
                Object[] tag = {null};
                Object marker = answer(method.getReturnType(), (markerProxy, call, values) -> {
                    if (values != null && values.length == 1 && values[0] instanceof IObjectWrapper) {
                        tag[0] = values[0];
                    }
                    // Marker getters are answered by return type: IObjectWrapper returns the
                    // stored tag, LatLng the options' position and String the options' title. For
                    // a marker added as 'Kaakkuri, Oulu', any String getter returns 'Kaakkuri,
                    // Oulu'. Anything else gets the default answer with this host as handler.
                    return call.getReturnType() == IObjectWrapper.class ? tag[0]
                            : call.getReturnType() == LatLng.class ? options.getPosition()
                            : call.getReturnType() == String.class ? options.getTitle()
                            : answer(call.getReturnType(), this);
                });
                // Keyed by title so that tests can check which trip ends or stops were marked.
                markers.put(options.getTitle(), marker);
                return marker;
            }
            return answer(method.getReturnType(), this);
        }

        /** Taps the info window of the marker with that title. */
        void tapInfoWindow(String title) throws Exception {
            Object marker = markers.get(title);
            // The listener method is chosen by shape, not name: any public method taking one
            // interface that the marker proxy implements. An unknown title leaves marker null,
            // which isInstance rejects, so nothing is tapped.
            for (Method tap : infoWindowClicks.getClass().getMethods()) {
                if (tap.getParameterCount() == 1 && tap.getParameterTypes()[0].isInterface()
                        && tap.getParameterTypes()[0].isInstance(marker)) {
                    tap.setAccessible(true);
                    tap.invoke(infoWindowClicks, marker);
                }
            }
            // Runs what the tap posted to the main looper before the caller asserts on the stop
            // field.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void chooseTomorrowAt(FolixOrderWizardActivity wizard, View schedule, int hour) {
        // Tomorrow keeps the pickup in the future at any hour the test runs. The time and date are
        // set first, and the pickup button, pressed last, sends the request.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        AppTestSupport.pickTime(schedule.findViewById(R.id.pickup_time), hour, 0);
        AppTestSupport.pickDate(wizard, schedule.findViewById(R.id.pickup_date), tomorrow);
        schedule.findViewById(R.id.btnPickupTime).performClick();
    }

    /** Asks for rides tomorrow at that hour and waits for the pickup times step. */
    private static View pickupTimes(FolixOrderWizardActivity wizard, View schedule, int hour) throws Exception {
        chooseTomorrowAt(wizard, schedule, hour);
        // The Confirm step appears only after the pickup times arrive from the server, so this
        // polls on the container's tag instead of idling once.
        AppTestSupport.waitFor("the pickup times", () -> "Confirm".equals(
                wizard.getSupportFragmentManager().findFragmentById(R.id.fragmentcontainer).getTag()));
        return step(wizard, "Confirm");
    }

    /** Searches the destination step for the address and goes on with it. */
    private static void pickDestination(View to, String line) throws Exception {
        // The shadow geocoder returns this single address at fixed coordinates for the next
        // search, so 'Kirkkokatu 10' is picked as 'Kirkkokatu 10, Oulu'.
        AppTestSupport.GeocoderShadow.found = List.of(AppTestSupport.address(line + ", Oulu", 65.0125, 25.4700));
        AppTestSupport.searchAndPick(to.findViewById(R.id.editLocation), line);
        to.findViewById(R.id.btnSelectTo).performClick();
    }

    @Test
    public void ordersARideFromAStopAtAChosenTimeAndGoesOnToThePurchase() throws Exception {
        AppTestSupport.signIn();
        FolixOrderWizardActivity wizard = openWizard();
        // Choosing to start from a stop leads to the BusStop step.
        step(wizard, "Choice").findViewById(R.id.from_stop_layout).performClick();

        View stop = step(wizard, "BusStop");
        // Before any typing, the stop field already holds 'Linja-autoasema'.
        assertEquals("Linja-autoasema", ((TextView) stop.findViewById(R.id.editLocation)).getText().toString());
        pickStop(stop, "Kaak");

        View to = step(wizard, "To");
        // The destination step shows the chosen start in its normalized form, 'Kaakkuri, Oulu'.
        assertTrue(AppTestSupport.texts(to).contains("Kaakkuri, Oulu"));
        pickDestination(to, "Kirkkokatu 10");

        View schedule = step(wizard, "DateTime");
        assertTrue(AppTestSupport.texts(schedule).containsAll(List.of("Kaakkuri, Oulu", "Kirkkokatu 10, Oulu")));
        View confirm = pickupTimes(wizard, schedule, 10);
        assertEquals("Kaakkuri, Oulu", ((TextView) confirm.findViewById(R.id.fromPlace)).getText().toString());
        assertEquals("Kirkkokatu 10, Oulu", ((TextView) confirm.findViewById(R.id.toPlace)).getText().toString());
        // Once the map is ready, the step marks the trip's two ends on it.
        assertEquals(Set.of("Kaakkuri, Oulu", "Kirkkokatu 10, Oulu"), MapHost.readyMap(
                wizard.getSupportFragmentManager().findFragmentById(R.id.fragmentcontainer)).markers.keySet());

        // The times step's start button reopens the stop map, and the destination follows it.
        confirm.findViewById(R.id.btnSelectFrom).performClick();
        // Choosing the start again sends the wizard back through BusStop, To and DateTime, so the
        // destination is picked again before new times are fetched.
        pickStop(step(wizard, "BusStop"), "Yli");
        pickDestination(step(wizard, "To"), "Kirkkokatu 10");
        confirm = pickupTimes(wizard, step(wizard, "DateTime"), 10);
        assertEquals("Yliopisto, Oulu", ((TextView) confirm.findViewById(R.id.fromPlace)).getText().toString());
        // Its destination button reopens the destination alone.
        confirm.findViewById(R.id.btnSelectTo).performClick();
        pickDestination(step(wizard, "To"), "Torikatu 1");
        confirm = pickupTimes(wizard, step(wizard, "DateTime"), 10);
        assertEquals("Yliopisto, Oulu", ((TextView) confirm.findViewById(R.id.fromPlace)).getText().toString());
        assertEquals("Torikatu 1, Oulu", ((TextView) confirm.findViewById(R.id.toPlace)).getText().toString());

        ListView times = confirm.findViewById(R.id.pickup_time_list);
        // A request for 10:00 returns four pickup times, and the first of them reads 10:00.
        assertEquals(4, times.getAdapter().getCount());
        assertTrue(AppTestSupport.texts(times).toString(), AppTestSupport.texts(times).get(0).contains("10:00"));

        // A cancelled purchase, then the same time again: the order holds the trip's two ends once.
        times.getChildAt(2).performClick();
        // Tapping the third time opens the purchase screen; a RESULT_CANCELED answer must leave
        // the wizard open for another try.
        Intent purchase = shadowOf(wizard).getNextStartedActivity();
        shadowOf(wizard).receiveResult(purchase, Activity.RESULT_CANCELED, null);
        assertFalse(wizard.isFinishing());
        // The same entry is tapped again; the location array's length of two below proves the trip
        // ends were not added twice.
        times.getChildAt(2).performClick();
        purchase = shadowOf(wizard).getNextStartedActivity();
        assertEquals(SelectPaymentPrePurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // The selection's JSON lists the start, then the destination. The start carries the pickup
        // timestamp, which is 10:30 for the third entry when the first entry is 10:00.
        JSONArray trip = ((PurchaseObject) purchase.getSerializableExtra("PURCHASEOBJECT")).getSelection().toJson()
                .getJSONArray("location");
        assertEquals(2, trip.length());
        assertEquals("Yliopisto, Oulu", trip.getJSONObject(0).getString("normalized"));
        assertTrue(trip.getJSONObject(0).getString("timestamp").endsWith(" 10:30:00"));
        assertEquals("Torikatu 1, Oulu", trip.getJSONObject(1).getString("normalized"));

        // Only a completed purchase finishes the wizard.
        shadowOf(wizard).receiveResult(purchase, Activity.RESULT_OK, null);
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void aTripTheServerRefusesShowsItsReason() throws Exception {
        AppTestSupport.signIn();
        FolixOrderWizardActivity wizard = openWizard();
        // Starting from an address leads to the From step, then to BusStop for the destination
        // stop.
        step(wizard, "Choice").findViewById(R.id.from_start_layout).performClick();

        AppTestSupport.GeocoderShadow.found = List.of(AppTestSupport.address("Kirkkokatu 10, Oulu", 65.0125, 25.4700));
        View from = step(wizard, "From");
        AppTestSupport.searchAndPick(from.findViewById(R.id.editLocation), "Kirkkokatu 10");
        from.findViewById(R.id.btnSelect).performClick();

        View stop = step(wizard, "BusStop");
        // The destination stop field opens preset to 'Yliopisto'.
        assertEquals("Yliopisto", ((TextView) stop.findViewById(R.id.editLocation)).getText().toString());
        // The destination stop picked on the map: a tap on its marker's info window.
        MapHost map = MapHost.readyMap(wizard.getSupportFragmentManager().findFragmentById(R.id.fragmentcontainer));
        // The map must carry five stop markers.
        assertEquals(5, map.markers.size());
        // Tapping the info window of the 'Kaupungintalo' marker fills the stop field and enables
        // the select button.
        map.tapInfoWindow("Kaupungintalo");
        assertEquals("Kaupungintalo", ((TextView) stop.findViewById(R.id.editLocation)).getText().toString());
        assertTrue(stop.findViewById(R.id.btnSelect).isEnabled());
        stop.findViewById(R.id.btnSelect).performClick();

        View schedule = step(wizard, "DateTime");
        assertTrue(AppTestSupport.texts(schedule).toString(), AppTestSupport.texts(schedule).contains("Kaupungintalo, Oulu"));
        // 23:00 falls outside the 06:00 to 22:00 service hours, so the server refuses the request
        // and the step shows its error panel with the reason.
        chooseTomorrowAt(wizard, schedule, 23);
        AppTestSupport.waitFor("the refusal", () -> schedule.findViewById(R.id.ll_error).getVisibility() == View.VISIBLE);
        assertEquals("There are no rides at that time. Rides run from 06:00 to 22:00.",
                ((TextView) schedule.findViewById(R.id.tv_error)).getText().toString());
        // After a refusal, the pickup button is enabled again so another time can be sent.
        assertTrue(schedule.findViewById(R.id.btnPickupTime).isEnabled());
    }

    @Test
    public void theDateStepLeftJustAsItsMapLoadsLetsTheNextStepRun() throws Exception {
        AppTestSupport.signIn();
        FolixOrderWizardActivity wizard = openWizard();
        step(wizard, "Choice").findViewById(R.id.from_stop_layout).performClick();
        pickStop(step(wizard, "BusStop"), "Kaak");
        pickDestination(step(wizard, "To"), "Kirkkokatu 10");

        // The start button tapped before the step has placed its markers on the new map.
        View schedule = step(wizard, "DateTime");
        // The map becomes ready just before the start button is tapped, so the step is left while
        // it may still be placing markers.
        MapHost.readyMap(wizard.getSupportFragmentManager().findFragmentById(R.id.fragmentcontainer));
        schedule.findViewById(R.id.btnSelectFrom).performClick();
        step(wizard, "BusStop");
        // A second of looper time lets delayed work from the step that was left run. The BusStop
        // step must still be shown, with 'Kaakkuri' in its field.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Kaakkuri", ((TextView) step(wizard, "BusStop").findViewById(R.id.editLocation)).getText().toString());
    }
}
