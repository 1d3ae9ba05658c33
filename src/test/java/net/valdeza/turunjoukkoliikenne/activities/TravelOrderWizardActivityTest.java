/*
 * Steps through the travel order wizard, a ViewPager of fragments, from the shop link to the
 * payment screen. wizardAtTimeStep fills the first two pages by setting the geocoder shadow's
 * result before each search, so the pickup and destination are Address values the test chooses; it
 * leaves the pager on the time page. The tests then pick a time and a date and go on to the pickup
 * time list. page finds a wizard fragment by its exact class and is how each step's view is
 * reached. The three tests cover ordering one of the offered pickup times, a missing date followed
 * by a server refusal, and replacing the listed times.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.AppTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.journey.PickupMapFragment;
import app.journey.TripTimeFragment;
import purchase.PurchaseObject;
import net.valdeza.turunjoukkoliikenne.activities.ui.folix.AreaSearchFragment;
import net.valdeza.turunjoukkoliikenne.activities.ui.folix.ToAddressFragment;
import server.StandInServer;

/** Travel order (a VINKA product from the shop): pickup, destination, time, pickup times, order. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.GeocoderShadow.class)
public class TravelOrderWizardActivityTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static <T extends Fragment> T page(TravelOrderWizardActivity wizard, Class<T> type) {
        for (Fragment fragment : wizard.getSupportFragmentManager().getFragments()) {
            // Compares exact classes, so a subclass of the requested type does not match; the
            // first match in the fragment manager's list is returned.
            if (fragment.getClass() == type) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Opens the wizard from the shop's link and chooses the pickup and the destination the geocoder finds. */
    private static TravelOrderWizardActivity wizardAtTimeStep(Address destination) throws Exception {
        // Checks the shop link really opens the wizard before building it from that intent.
        Intent intent = AppTestSupport.openFromShop("/shop/n-buy/201");
        assertEquals(TravelOrderWizardActivity.class.getName(), intent.getComponent().getClassName());
        TravelOrderWizardActivity wizard = Robolectric.buildActivity(TravelOrderWizardActivity.class, intent).setup().get();

        // GeocoderShadow.found is a static field, so it is set again before each search; the
        // pickup search and the destination search then get different results.
        AppTestSupport.GeocoderShadow.found = List.of(AppTestSupport.address("Kirkkokatu 10, Oulu", 65.0125, 25.4700));
        View from = page(wizard, AreaSearchFragment.class).requireView();
        AppTestSupport.searchAndPick(from.findViewById(R.id.editLocation), "Kirkkokatu 10");
        from.findViewById(R.id.btnSelect).performClick();

        // The destination comes from the caller; the refusal test passes the same place as the
        // pickup.
        AppTestSupport.GeocoderShadow.found = List.of(destination);
        View to = page(wizard, ToAddressFragment.class).requireView();
        AppTestSupport.searchAndPick(to.findViewById(R.id.editLocation), "Yliopistokatu 1");
        to.findViewById(R.id.btnSelectTo).performClick();
        // Idling lets the pager move on to the time page before the wizard is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return wizard;
    }

    @Test
    public void ordersARideAtAChosenTimeAndGoesOnToThePurchase() throws Exception {
        AppTestSupport.signIn();
        TravelOrderWizardActivity wizard = wizardAtTimeStep(AppTestSupport.address("Yliopistokatu 1, Oulu", 65.0590, 25.4660));
        ViewPager pages = wizard.findViewById(R.id.container);
        // Index 2 is the third page, the time step, reached after the two address pages.
        assertEquals(2, pages.getCurrentItem());
        View time = page(wizard, TripTimeFragment.class).requireView();
        List<String> texts = AppTestSupport.texts(time);
        assertTrue(texts.toString(), texts.containsAll(List.of("Kirkkokatu 10, Oulu", "Yliopistokatu 1, Oulu",
                wizard.getString(R.string.as_soon_as_possible))));

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        AppTestSupport.pickTime(time.findViewById(R.id.pickup_time), 10, 0);
        AppTestSupport.pickDate(wizard, time.findViewById(R.id.pickup_date), tomorrow);
        // With both a time and a date chosen the button reads select.
        assertEquals(wizard.getString(R.string.select), ((TextView) time.findViewById(R.id.btnSelectFrom)).getText().toString());
        time.findViewById(R.id.btnSelectFrom).performClick();

        // Waits until the pickup times fragment exists and has a view, since the times arrive only
        // after the request made by the click.
        AppTestSupport.waitFor("the pickup times", () -> wizard.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof PickupMapFragment && f.getView() != null));
        assertEquals(3, pages.getCurrentItem());
        ListView list = page(wizard, PickupMapFragment.class).requireView().findViewById(R.id.pickup_time_list);
        shadowOf(Looper.getMainLooper()).idle();
        // The list holds four pickup times from 10:00 to 10:45; the row at index 1 is the 10:15
        // pickup, which the order's first timestamp must end with.
        assertEquals(4, list.getAdapter().getCount());
        List<String> times = AppTestSupport.texts(list);
        assertTrue(times.toString(), times.get(0).contains("10:00") && times.get(3).contains("10:45"));

        list.getChildAt(1).performClick();
        Intent purchase = shadowOf(wizard).getNextStartedActivity();
        assertEquals(SelectPaymentPrePurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // location holds the pickup at index 0 and the destination at index 1, each with a
        // normalized address; the pickup also carries the chosen timestamp.
        JSONArray trip = ((PurchaseObject) purchase.getSerializableExtra("PURCHASEOBJECT")).getSelection().toJson()
                .getJSONArray("location");
        assertEquals("Kirkkokatu 10, Oulu", trip.getJSONObject(0).getString("normalized"));
        assertTrue(trip.getJSONObject(0).getString("timestamp"), trip.getJSONObject(0).getString("timestamp")
                .endsWith(" 10:15:00"));
        assertEquals("Yliopistokatu 1, Oulu", trip.getJSONObject(1).getString("normalized"));

        // A RESULT_OK from the payment screen makes the wizard finish.
        shadowOf(wizard).receiveResult(purchase, Activity.RESULT_OK, null);
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void anUnsetDateIsMarkedAndTheServersReasonIsShown() throws Exception {
        AppTestSupport.signIn();
        // The destination is the same place as the pickup, which the server later refuses.
        TravelOrderWizardActivity wizard = wizardAtTimeStep(AppTestSupport.address("Kirkkokatu 10, Oulu", 65.0125, 25.4700));
        View time = page(wizard, TripTimeFragment.class).requireView();
        TextView date = time.findViewById(R.id.pickup_date);
        AppTestSupport.pickTime(time.findViewById(R.id.pickup_time), 10, 0);
        // Without a date, the click turns the date field red and the button stays enabled for
        // another try.
        time.findViewById(R.id.btnSelectFrom).performClick();
        assertEquals(ContextCompat.getColor(wizard, R.color.red), date.getCurrentTextColor());
        assertTrue(time.findViewById(R.id.btnSelectFrom).isEnabled());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        AppTestSupport.pickDate(wizard, time.findViewById(R.id.pickup_date), tomorrow);
        time.findViewById(R.id.btnSelectFrom).performClick();
        TextView error = time.findViewById(R.id.tv_error);
        // The server's reason appears in tv_error only once ll_error becomes visible, so the test
        // waits for that before reading the text.
        AppTestSupport.waitFor("the refusal", () -> time.findViewById(R.id.ll_error).getVisibility() == View.VISIBLE);
        assertEquals("The pickup place and the destination are the same.", error.getText().toString());
        assertTrue(time.findViewById(R.id.btnSelectFrom).isEnabled());
    }

    @Test
    public void theTimesPageShowsANewSetOfTimesInPlaceOfTheOldOnes() throws Exception {
        AppTestSupport.signIn();
        TravelOrderWizardActivity wizard = wizardAtTimeStep(AppTestSupport.address("Yliopistokatu 1, Oulu", 65.0590, 25.4660));
        View time = page(wizard, TripTimeFragment.class).requireView();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        AppTestSupport.pickTime(time.findViewById(R.id.pickup_time), 10, 0);
        AppTestSupport.pickDate(wizard, time.findViewById(R.id.pickup_date), tomorrow);
        time.findViewById(R.id.btnSelectFrom).performClick();
        AppTestSupport.waitFor("the pickup times", () -> wizard.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof PickupMapFragment && f.getView() != null));
        ListView list = page(wizard, PickupMapFragment.class).requireView().findViewById(R.id.pickup_time_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, AppTestSupport.texts(list).size());

        // Builds timestamps in the same date and time shape the order uses, for tomorrow's date,
        // so the fragment parses them like the server's.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(tomorrow.getTime());
        // Calling loadPickupTimes directly gives the already shown list a new set of times without
        // going back to the time page.
        page(wizard, PickupMapFragment.class).loadPickupTimes(List.of(day + " 11:00:00", day + " 11:30:00"));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> times = AppTestSupport.texts(list);
        // Two entries rather than six shows that the new times replace the old four instead of
        // being added to them.
        assertEquals(times.toString(), 2, times.size());
        assertTrue(times.toString(), times.get(0).contains("11:00") && times.get(1).contains("11:30"));
    }
}
