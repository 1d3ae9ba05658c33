/*
 * Exercises MainActivity and the screens it starts. Each test opens the home screen afresh through
 * AppTestSupport, against one local server shared by the class. State is read through views, the
 * fragment manager, and shadowed notification and connectivity services. Started activities are
 * reached by building them from the intents MainActivity hands to its shadow. Asynchronous work is
 * waited on with runUntil or waitFor polls. Where a delayed effect must be ruled out, the main
 * looper is idled for a fixed time instead. Some tests change the shared AppSession (remember-me,
 * PIN, language, login), so the language is put back right after it is read.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.AppTestSupport;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.NotificationProcessActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import core.AppSession;
import fragments.GuestSettingsFragment;
import server.StandInServer;

/**
 * The home screen signed in: its tabs, the tickets tab with the user's ticket from the stand-in,
 * the traffic tab's alerts, the exit dialog, a turn of the phone, the app PIN asked on a cold
 * start; the account tab (registered and guest), the restricted background data banner, the ticket
 * notification's tap, and no error dialog or update prompt after a fresh sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Menu item id of the traffic tab, used both for its badge and for its view. Unlike the other
     * tabs, it is not an R.id constant.
     */
    private static final int MENU_TRAFFIC = 42003;

    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void tabsSwitchAndBackAsksBeforeLeaving() throws Exception {
        ActivityController<MainActivity> controller = AppTestSupport.openHome();
        MainActivity activity = controller.get();
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        List<String> titles = new ArrayList<>();
        Menu menu = tabs.getMenu();
        // Titles are collected in menu order, so the assertion below also fixes the tab order.
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        // Shop, tickets and account always; traffic and map from the region's flags and server URLs.
        assertEquals(List.of("Shop", "Tickets", "Traffic info", "Map", "Account"), titles);
        // The shop page is the first one shown after opening.
        assertEquals("fragmentWebShop", AppTestSupport.currentPage(activity));

        // One turn of the phone, with a PIN-protected login kept: the screen stays as it was.
        AppSession.getInstance().setRememberMe(true);
        // A copy of the current configuration with only the orientation changed.
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric calls onConfigurationChanged instead of recreating when the activity handles
        // the change itself. The assertSame below proves that path was taken.
        controller.configurationChange(turned);
        // A second of idling gives any delayed work, such as a PIN prompt, time to run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(activity, controller.get());
        // One BaseFragment per tab, five here, shows the turn added no duplicate fragments.
        assertEquals(titles.size(), activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof BaseFragment).count());
        // Even with remember-me on, a turn must not ask for the PIN.
        assertNull(pinDialog(activity));

        tabs.findViewById(R.id.menu_account).performClick();
        AppTestSupport.runUntil("the account tab", () -> "fragmentSettings".equals(AppTestSupport.currentPage(activity)));
        assertEquals("Account", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        // Back does not finish at once; it shows the exit dialog first.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertTrue(AppTestSupport.texts(exit.getWindow().getDecorView()).contains(activity.getString(R.string.dlg_exit_message)));
        exit.findViewById(R.id.buttonOk).performClick();
        // Only the dialog's OK finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ticketsTabShowsTheUsersTicket() throws Exception {
        MainActivity activity = AppTestSupport.openHome().get();
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        // The tickets tab shows a badge before it is opened.
        assertTrue(tabs.getBadge(R.id.menu_products).isVisible());
        // The ongoing notification names the one valid ticket and shows when it ends.
        List<Notification> notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Exactly one notification, for the single valid ticket.
        assertEquals(1, notifications.size());
        assertEquals(activity.getString(R.string.show) + " Day ticket",
                notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // when is later than now, matching the ticket's end.
        assertTrue(notifications.get(0).when > System.currentTimeMillis());

        tabs.findViewById(R.id.menu_products).performClick();
        AppTestSupport.runUntil("the tickets tab", () -> "fragmentProducts".equals(AppTestSupport.currentPage(activity)));
        RecyclerView rows = activity.findViewById(R.id.product_display_list);
        // The seeded day ticket's rows: title, barcode, price, text, its zone map and its purchase.
        assertEquals(6, rows.getAdapter().getItemCount());
        List<String> texts = AppTestSupport.texts(rows);
        assertTrue(texts.toString(), texts.contains("Day ticket"));
        // Only the prefix is checked, since the end date is not fixed.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Valid until ")));
    }

    @Test
    public void trafficTabListsTheAlertsAndClearsItsBadge() throws Exception {
        MainActivity activity = AppTestSupport.openHome().get();
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        // The badge is null until the alerts arrive, so null is checked before isVisible.
        AppTestSupport.runUntil("the new alerts badge", () -> tabs.getBadge(MENU_TRAFFIC) != null && tabs.getBadge(MENU_TRAFFIC).isVisible());

        tabs.findViewById(MENU_TRAFFIC).performClick();
        RecyclerView alerts = activity.findViewById(R.id.alerts_list);
        // Two waits are needed, because the adapter count can reach 2 before the rows are bound
        // and drawn.
        AppTestSupport.runUntil("the alerts", () -> alerts.getAdapter().getItemCount() == 2);
        AppTestSupport.runUntil("the alerts drawn", () -> AppTestSupport.texts(alerts).contains("Line 2 diverted"));
        assertTrue(AppTestSupport.texts(alerts).contains("Stop Yliopisto moved"));
        // Opening the tab clears its badge.
        assertFalse(tabs.getBadge(MENU_TRAFFIC).isVisible());
    }

    @Test
    public void coldStartFromTheLauncherAsksThePin() throws Exception {
        ActivityController<MainActivity> controller = AppTestSupport.openHome();
        // The PIN page keeps the login once the PIN is confirmed.
        AppSession.getInstance().setRememberMe(true);
        // The app is left and its process ends; the launcher starts it again.
        controller.pause().stop().destroy();
        // AppStartActivity routes to the home screen and finishes itself, so the wait is on its
        // finishing.
        AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        AppTestSupport.waitFor("the home screen", start::isFinishing);
        // Built from the intent AppStartActivity started, as a real cold start would reach it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // pinDialog is re-read on each poll, because it is null until the fragment is added.
        AppTestSupport.runUntil("the PIN dialog", () -> pinDialog(activity) != null && pinDialog(activity).getDialog().isShowing());
        Dialog dialog = pinDialog(activity).getDialog();
        EditText pin = dialog.findViewById(R.id.pinEdit);

        // Four digits are checked as soon as they are typed, with no button. A wrong PIN shows the
        // warning and leaves the dialog open.
        pin.setText("0000");
        TextView warning = dialog.findViewById(R.id.txtWarning);
        assertTrue(warning.isShown());
        // The {attempt} placeholder is filled with the failure count, 1 after the first wrong PIN.
        assertEquals(activity.getString(R.string.dlg_pin_invalid_message).replace("{attempt}", "1"), warning.getText().toString());
        assertTrue(dialog.isShowing());

        pin.setText(AppTestSupport.PIN);
        // A correct PIN removes the fragment, so the tag lookup returns null.
        AppTestSupport.runUntil("the PIN dialog closed", () -> pinDialog(activity) == null);
    }

    @Test
    public void freshSignInShowsNoErrorAndNoUpdatePrompt() throws Exception {
        MainActivity activity = AppTestSupport.openHome().get();
        // A login state change would show its error dialog 500 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The dialog texts are the failure message, so any unexpected dialog is named.
        assertTrue(AppTestSupport.dialogTexts(activity).toString(), AppTestSupport.dialogTexts(activity).isEmpty());
        // The Play update check ran and failed here (-9: no Play Store): no prompt, no snackbar.
        assertTrue(ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(log -> log.msg.endsWith("AppUpdateService : onError(-9)")));
        assertFalse(activity.isFinishing());
        assertFalse(AppTestSupport.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.inapp_update_message)));
        // Background data is not restricted: no banner.
        assertFalse(activity.findViewById(R.id.alert_button).isShown());
    }

    @Test
    public void accountTabChangesPinLanguageAndUser() throws Exception {
        MainActivity activity = AppTestSupport.openHome().get();
        activity.findViewById(R.id.menu_account).performClick();
        AppTestSupport.runUntil("the account tab", () -> "fragmentSettings".equals(AppTestSupport.currentPage(activity)));
        // A registered user gets the full settings fragment, not the guest one.
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("fragmentSettings") instanceof GuestSettingsFragment);

        activity.findViewById(R.id.settings_change_pin_button).performClick();
        Intent change = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangePinActivity.class.getName(), change.getComponent().getClassName());
        ChangePinActivity changing = Robolectric.buildActivity(ChangePinActivity.class, change).setup().get();
        EditText pin = changing.findViewById(R.id.pinEdit);
        TextView message = changing.findViewById(R.id.txtMessage);
        assertEquals(changing.getString(R.string.change_pin_old), message.getText().toString());
        // A wrong old PIN counts an attempt and leaves the prompt asking for the old PIN.
        pin.setText("9999");
        assertEquals("Wrong PIN. Failed attempts: 1.", ((TextView) changing.findViewById(R.id.txtWarning)).getText().toString());
        assertEquals(changing.getString(R.string.change_pin_old), message.getText().toString());
        pin.setText(AppTestSupport.PIN);
        // A correct old PIN moves the prompt to the new PIN.
        assertEquals(changing.getString(R.string.change_pin_new), message.getText().toString());
        // The new PIN is typed twice, the second time as confirmation, and the screen then
        // finishes.
        pin.setText("5678");
        pin.setText("5678");
        assertTrue(changing.isFinishing());
        // checkPin returns 0 for the new PIN, so the change reached AppSession.
        assertEquals(0, AppSession.getInstance().checkPin("5678"));

        // Saved so the original language can be put back for later tests.
        String language = AppSession.getInstance().getCurrentLanguage();
        Spinner languages = activity.findViewById(R.id.settings_language_spinner);
        languages.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        String chosen = AppSession.getInstance().getCurrentLanguage();
        // Restored before the assertions, so a failing assertion still leaves the original
        // language stored.
        AppSession.getInstance().getPreferences().setLanguage(language);
        assertEquals("sv", chosen);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The extra marks this as a restart for a language change.
        assertTrue(restart.getBooleanExtra("LANGUAGE_CHANGE_RESTART", false));

        activity.findViewById(R.id.settings_change_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppTestSupport.dialogTexts(activity).contains(activity.getString(R.string.settings_change_user_message)));
        // Confirming the change of user signs out and sends the app back to AppStartActivity.
        AppTestSupport.clickInDialog(activity, R.id.buttonOk);
        assertEquals(AppStartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppSession.getInstance().getPreferences().hasLoginUser());
    }

    @Test
    public void guestAccountTabOffersRegistrationAndNoPin() throws Exception {
        // Clears the registered login, so the guest login below is the only one.
        AppTestSupport.freshInstall();
        boolean[] answered = {false};
        // The guest login answers asynchronously; the flag set in the callback is polled.
        AppSession.getInstance().getPreferences().loginVirtual(response -> answered[0] = true);
        AppTestSupport.waitFor("the guest login", () -> answered[0]);
        // openMain is used here because the guest login is already in place.
        MainActivity activity = AppTestSupport.openMain();
        activity.findViewById(R.id.menu_account).performClick();
        AppTestSupport.runUntil("the account tab", () -> "fragmentSettings".equals(AppTestSupport.currentPage(activity)));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragmentSettings") instanceof GuestSettingsFragment);
        assertTrue(activity.findViewById(R.id.registered_features).isShown());
        assertEquals(activity.getString(R.string.settings_guest_features),
                ((TextView) activity.findViewById(R.id.registered_features)).getText().toString());
        // A guest has no PIN to change and no user info, but can still change user.
        assertFalse(activity.findViewById(R.id.settings_change_pin_button).isShown());
        assertFalse(activity.findViewById(R.id.settings_user_info_button).isShown());
        assertTrue(activity.findViewById(R.id.settings_change_user).isShown());
    }

    @Test
    public void restrictedBackgroundDataBannerOpensItsDialog() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before the home screen is built, so the restriction is already there when the screen
        // checks it.
        shadowOf(connectivity).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        MainActivity activity = AppTestSupport.openHome().get();
        View banner = activity.findViewById(R.id.alert_button);
        assertTrue(banner.isShown());

        banner.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonPhoneSettings).performClick();
        // The phone-settings button closes the dialog and opens the system data usage settings.
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_DATA_USAGE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // "Don't show again" hides the banner.
        banner.performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Ticking the checkbox before Close hides the banner.
        dialog.findViewById(R.id.checkboxGoAway).performClick();
        dialog.findViewById(R.id.buttonClose).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(banner.isShown());
    }

    @Test
    public void notificationTapBringsTheAppToTheFront() throws Exception {
        MainActivity activity = AppTestSupport.openHome().get();
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The shadow exposes the intent saved in the PendingIntent, without sending it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationProcessActivity.class.getName(), tap.getComponent().getClassName());
        NotificationProcessActivity opened = Robolectric.buildActivity(NotificationProcessActivity.class, tap).setup().get();
        // The activity opened by the tap starts the launcher intent and finishes. That intent
        // brings the running task to the front rather than a new home screen.
        Intent front = shadowOf(opened).getNextStartedActivity();
        // The launcher's intent: the running task comes to the front as it was.
        assertEquals(AppStartActivity.class.getName(), front.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, front.getAction());
        assertTrue(front.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(opened.isFinishing());
    }

    private static DialogFragment pinDialog(MainActivity activity) {
        // Returns null when no fragment with this tag is attached. The cast is needed because tag
        // lookups return a plain Fragment.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AppPinDialog");
    }
}
