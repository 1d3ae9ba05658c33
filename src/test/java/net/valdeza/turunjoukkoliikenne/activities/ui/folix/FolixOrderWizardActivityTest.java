package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import static org.junit.Assert.assertEquals;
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

import java.util.Calendar;
import java.util.List;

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
        shadowOf(Looper.getMainLooper()).idle();
        Fragment step = wizard.getSupportFragmentManager().findFragmentById(R.id.fragmentcontainer);
        assertEquals(name, step.getTag());
        return step.requireView();
    }

    private static FolixOrderWizardActivity openWizard() throws Exception {
        Intent intent = AppTestSupport.openFromShop("/shop/n-kutsubussi/301");
        assertEquals(FolixOrderWizardActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FolixOrderWizardActivity.class, intent).setup().get();
    }

    /** Types into the stop list and picks the only stop it still lists. */
    private static void pickStop(View stopStep, String typed) throws Exception {
        AutoCompleteTextView stops = stopStep.findViewById(R.id.editLocation);
        stops.requestFocus();
        stops.setText(typed);
        AppTestSupport.waitFor("the matching stops", () -> stops.isPopupShowing() && stops.getAdapter().getCount() == 1);
        AppTestSupport.pickDropDown(stops, 0);
        assertTrue(stopStep.findViewById(R.id.btnSelect).isEnabled());
        stopStep.findViewById(R.id.btnSelect).performClick();
    }

    private static void chooseTomorrowAt(FolixOrderWizardActivity wizard, View schedule, int hour) {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        AppTestSupport.pickTime(schedule.findViewById(R.id.pickup_time), hour, 0);
        AppTestSupport.pickDate(wizard, schedule.findViewById(R.id.pickup_date), tomorrow);
        schedule.findViewById(R.id.btnPickupTime).performClick();
    }

    @Test
    public void ordersARideFromAStopAtAChosenTimeAndGoesOnToThePurchase() throws Exception {
        AppTestSupport.signIn();
        FolixOrderWizardActivity wizard = openWizard();
        step(wizard, "Choice").findViewById(R.id.from_stop_layout).performClick();

        View stop = step(wizard, "BusStop");
        assertEquals("Linja-autoasema", ((TextView) stop.findViewById(R.id.editLocation)).getText().toString());
        pickStop(stop, "Kaak");

        AppTestSupport.GeocoderShadow.found = List.of(AppTestSupport.address("Kirkkokatu 10, Oulu", 65.0125, 25.4700));
        View to = step(wizard, "To");
        assertTrue(AppTestSupport.texts(to).contains("Kaakkuri, Oulu"));
        AppTestSupport.searchAndPick(to.findViewById(R.id.editLocation), "Kirkkokatu 10");
        to.findViewById(R.id.btnSelectTo).performClick();

        View schedule = step(wizard, "DateTime");
        assertTrue(AppTestSupport.texts(schedule).containsAll(List.of("Kaakkuri, Oulu", "Kirkkokatu 10, Oulu")));
        chooseTomorrowAt(wizard, schedule, 10);

        AppTestSupport.waitFor("the pickup times", () -> "Confirm".equals(
                wizard.getSupportFragmentManager().findFragmentById(R.id.fragmentcontainer).getTag()));
        ListView times = step(wizard, "Confirm").findViewById(R.id.pickup_time_list);
        assertEquals(4, times.getAdapter().getCount());
        assertTrue(AppTestSupport.texts(times).toString(), AppTestSupport.texts(times).get(0).contains("10:00"));

        times.getChildAt(2).performClick();
        Intent purchase = shadowOf(wizard).getNextStartedActivity();
        assertEquals(SelectPaymentPrePurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        JSONArray trip = ((PurchaseObject) purchase.getSerializableExtra("PURCHASEOBJECT")).getSelection().toJson()
                .getJSONArray("location");
        assertEquals("Kaakkuri, Oulu", trip.getJSONObject(0).getString("normalized"));
        assertTrue(trip.getJSONObject(0).getString("timestamp").endsWith(" 10:30:00"));
        assertEquals("Kirkkokatu 10, Oulu", trip.getJSONObject(1).getString("normalized"));

        shadowOf(wizard).receiveResult(purchase, Activity.RESULT_OK, null);
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void aTripTheServerRefusesShowsItsReason() throws Exception {
        AppTestSupport.signIn();
        FolixOrderWizardActivity wizard = openWizard();
        step(wizard, "Choice").findViewById(R.id.from_start_layout).performClick();

        AppTestSupport.GeocoderShadow.found = List.of(AppTestSupport.address("Kirkkokatu 10, Oulu", 65.0125, 25.4700));
        View from = step(wizard, "From");
        AppTestSupport.searchAndPick(from.findViewById(R.id.editLocation), "Kirkkokatu 10");
        from.findViewById(R.id.btnSelect).performClick();

        View stop = step(wizard, "BusStop");
        assertEquals("Yliopisto", ((TextView) stop.findViewById(R.id.editLocation)).getText().toString());
        pickStop(stop, "Yli");

        View schedule = step(wizard, "DateTime");
        chooseTomorrowAt(wizard, schedule, 23);
        AppTestSupport.waitFor("the refusal", () -> schedule.findViewById(R.id.ll_error).getVisibility() == View.VISIBLE);
        assertEquals("There are no rides at that time. Rides run from 06:00 to 22:00.",
                ((TextView) schedule.findViewById(R.id.tv_error)).getText().toString());
        assertTrue(schedule.findViewById(R.id.btnPickupTime).isEnabled());
    }
}
