/*
 * Static helpers for the app's Robolectric tests. The app reads its server address from the
 * app.api_url system property, so startServer and pointApiAt set that property. waitFor and
 * runUntil poll a condition: each round runs the main looper and then sleeps 50 ms of real time so
 * the app's background HTTP calls can answer, and they give up after 200 rounds. freshInstall,
 * signIn, openHome and openMain reset and rebuild the process-wide AppSession, whose state
 * outlives single tests. The remaining helpers walk view trees and fragment managers, drive
 * pickers and drop-downs, and stand in for Geocoder.
 */
package net.valdeza.turunjoukkoliikenne;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import api.CacheStore;
import app.journey.WebShopFragment;
import core.AppSession;
import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.BaseFragment;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import server.StandInServer;
import startup.ClientInitializer;

/** Shared by the app's tests: the stand-in server, the wait for its answers, the signed-in user, the screen's texts. */
public final class AppTestSupport {
    /**
     * The seeded user's credentials, used by signIn.
     */
    public static final String EMAIL = "test@example.com";
    public static final String PASSWORD = "secret123";
    /**
     * Set locally after login, not sent with the login call.
     */
    public static final String PIN = "1234";

    private AppTestSupport() {
    }

    /** Starts a stand-in server on a free port and points the app at it; call before the app is created. */
    public static StandInServer startServer() {
        // Port 0 lets the system choose a free port, which server.port() then reports.
        StandInServer server = StandInServer.start(0);
        System.setProperty("app.api_url", "http://127.0.0.1:" + server.port());
        return server;
    }

    /**
     * Points the running app's API client at another server address, as app.api_url does at the
     * start; with closedAddress() the server is unreachable.
     */
    public static void pointApiAt(String url) {
        System.setProperty("app.api_url", url);
        // Runs the client initializer again, so the already running app picks up the new property.
        ClientInitializer.initialize(RuntimeEnvironment.getApplication());
    }

    /** An address where no server listens. */
    public static String closedAddress() throws java.io.IOException {
        // Binds a free port and closes the socket when the try block ends, so nothing listens on
        // the returned address.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** Runs the main looper while the app's HTTP calls answer, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds with 50 ms of sleep each, so a wait gives up after at least 10 s of
        // real time.
        for (int i = 0; i < 200; i++) {
            // idle runs the tasks already due on the main looper without moving its clock, so
            // delayed posts do not run here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The sleep gives the background threads time to deliver their answers to the main
            // looper.
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Makes the app's session as after a fresh install (no login, PIN, welcome or server info):
     * the session singletons outlive a test's app, and tests of other classes run in the same JVM.
     */
    public static void freshInstall() {
        // Clears, in order, the session, the stored preferences, the cache and the cached
        // "shopinfo" entry. The tests rely on all four being gone.
        AppSession.getInstance().clearSession();
        AppSession.getInstance().getPreferences().getStore().clear();
        AppSession.getInstance().clearCache();
        CacheStore.remove("shopinfo");
    }

    /** Like waitFor, but the app's clock moves on too (100 ms a step), so its delayed posts run. */
    public static void runUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // idleFor moves the looper clock 100 ms and runs every post due by then. 200 steps
            // cover 20 s of app time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Signs in and opens the home screen as the start screen does after sign-in; returns once its
     * tabs are built and the tickets tab holds the user's ticket from the stand-in.
     */
    public static ActivityController<MainActivity> openHome() throws InterruptedException {
        // freshInstall comes first, so sign-in starts from a session with no user, PIN or server
        // info.
        freshInstall();
        signIn();
        boolean[] loaded = {false};
        // The server info is loaded before MainActivity is built, as the start screen does.
        AppSession.getInstance().loadServerAndShopInfo(response -> loaded[0] = true, "force_skip_cache");
        waitFor("the server info", () -> loaded[0]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        // Returns only once the tickets fragment exists and has selected a ticket, so callers can
        // read getSelectedTicket right away.
        runUntil("the tickets tab with a ticket", () -> fragments.findFragmentByTag("fragmentProducts") != null
                && ((BaseFragment) fragments.findFragmentByTag("fragmentProducts")).getSelectedTicket() != null);
        return controller;
    }

    /** Signs the seeded user in through the session, as the login page does, and sets the app PIN. */
    public static void signIn() throws InterruptedException {
        boolean[] answered = {false};
        // The callback only marks that an answer came; it does not check whether the login
        // succeeded.
        AppSession.getInstance().getPreferences().login(EMAIL, PASSWORD, response -> answered[0] = true);
        waitFor("the login answer", () -> answered[0]);
        AppSession.getInstance().setPin(PIN);
    }

    /** The tag (page name) of the last visible fragment. */
    public static String currentPage(FragmentActivity activity) {
        String shown = null;
        // Walks the fragments in the manager's order and keeps the last visible one with a tag.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && fragment.getTag() != null) {
                shown = fragment.getTag();
            }
        }
        return shown;
    }

    /** The texts of the visible text views under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view returns no texts, including none from its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty TextViews are skipped. Texts come in depth-first order, each parent before its
        // children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The texts of the dialog (a DialogFragment) showing over the activity; empty when none. */
    public static List<String> dialogTexts(FragmentActivity activity) {
        DialogFragment dialog = shownDialog(activity);
        // Returns an empty, modifiable list when no dialog is showing.
        return dialog == null ? new ArrayList<>() : texts(dialog.getDialog().getWindow().getDecorView());
    }

    /** Clicks the button with that id in the dialog showing over the activity. */
    public static void clickInDialog(FragmentActivity activity, int buttonId) {
        // Expects a dialog to be showing, because shownDialog returns null otherwise. Idling
        // afterwards runs the click's follow-up work.
        shownDialog(activity).getDialog().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment shownDialog(FragmentActivity activity) {
        // When several DialogFragments are showing, the last one in the manager's list is
        // returned.
        DialogFragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                shown = (DialogFragment) fragment;
            }
        }
        return shown;
    }

    /** Opens the main screen as the start does once signed in (server and shop info loaded), until its shop tab is there. */
    public static MainActivity openMain() throws InterruptedException {
        boolean[] loaded = {false};
        AppSession.getInstance().loadServerAndShopInfo(response -> loaded[0] = true, null);
        waitFor("the server and shop info", () -> loaded[0]);
        // topActivityResumed(true) marks the activity as the top resumed one, and the idleFor step
        // then runs posts delayed up to 100 ms.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().topActivityResumed(true).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Waits until the shop fragment exists and has created its view, since openFromShop reads
        // its WebView.
        waitFor("the shop tab", () -> shop(main) != null && shop(main).getView() != null);
        return main;
    }

    /** Opens the shop tab signed in and follows a shop link (a path on the stand-in); returns the screen it starts. */
    public static Intent openFromShop(String path) throws InterruptedException {
        MainActivity main = openMain();
        WebView web = shop(main).requireView().findViewById(R.id.webView);
        Uri link = Uri.parse(System.getProperty("app.api_url") + path);
        // Calls the shop WebViewClient directly with a hand-made request: a main-frame GET with a
        // gesture, not a redirect, and no headers.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return link; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        });
        Intent[] started = {null};
        // getNextStartedActivity removes the intent it returns, so the assignment inside the
        // condition keeps it for the return.
        waitFor("the screen the link opens", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return started[0];
    }

    private static WebShopFragment shop(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebShopFragment) {
                return (WebShopFragment) fragment;
            }
        }
        return null;
    }

    /** Types the text into an address search field, runs the search and picks the first address found. */
    public static void searchAndPick(AutoCompleteTextView field, String text) throws Exception {
        field.setText(text);
        // Triggers the search editor action, as a keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The drop-down opens once the search has found addresses.
        waitFor("the addresses found", field::isPopupShowing);
        pickDropDown(field, 0);
    }

    /** Taps the row at the position in the field's open drop-down list. */
    public static void pickDropDown(AutoCompleteTextView field, int position) throws Exception {
        // Reads AutoCompleteTextView's private mPopup field through reflection to click a row in
        // its list.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ((ListPopupWindow) popup.get(field)).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the time of day in the time picker the field opens. */
    public static void pickTime(View timeField, int hour, int minute) {
        timeField.performClick();
        // Expects the latest shown dialog to be the time picker, otherwise the cast throws.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the day in the date picker (the "datePicker" dialog) the field opens. */
    public static void pickDate(FragmentActivity activity, View dateField, Calendar day) {
        dateField.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date picker is a DialogFragment tagged "datePicker", so its Dialog is taken from the
        // fragment.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).requireDialog();
        // Calendar.MONTH counts from 0, the same as updateDate expects, so it is passed unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Address address(String line, double latitude, double longitude) {
        Address address = new Address(Locale.ENGLISH);
        // The single address line goes at index 0.
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /** The device's geocoding service (none under Robolectric): answers every search with found. */
    @Implements(Geocoder.class)
    public static class GeocoderShadow {
        /**
         * Static, so a test fills it before a search and every shadow instance returns it.
         */
        public static List<Address> found = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so code that checks isPresent goes on to search.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Ignores the name and the limit, and returns a new copy of found on every call.
            return new ArrayList<>(found);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double south, double west,
                                                    double north, double east) {
            return new ArrayList<>(found);
        }
    }

    public static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Each side is at least 1 px, because createBitmap rejects a width or height of zero, as a
        // view that is not yet laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
