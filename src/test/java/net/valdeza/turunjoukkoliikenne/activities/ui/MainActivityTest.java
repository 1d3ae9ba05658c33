package net.valdeza.turunjoukkoliikenne.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.AppTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import core.AppSession;
import server.StandInServer;

/**
 * The home screen signed in: its tabs, the tickets tab with the user's ticket from the stand-in,
 * the traffic tab's alerts, the exit dialog and the app PIN asked on a return to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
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
        MainActivity activity = AppTestSupport.openHome().get();
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        List<String> titles = new ArrayList<>();
        Menu menu = tabs.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        // Shop, tickets and account always; traffic and map from the region's flags and server URLs.
        assertEquals(List.of("Shop", "Tickets", "Traffic info", "Map", "Account"), titles);
        assertEquals("fragmentWebShop", AppTestSupport.currentPage(activity));

        tabs.findViewById(R.id.menu_account).performClick();
        AppTestSupport.runUntil("the account tab", () -> "fragmentSettings".equals(AppTestSupport.currentPage(activity)));
        assertEquals("Account", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertTrue(AppTestSupport.texts(exit.getWindow().getDecorView()).contains(activity.getString(R.string.dlg_exit_message)));
        exit.findViewById(R.id.buttonOk).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ticketsTabShowsTheUsersTicket() throws Exception {
        MainActivity activity = AppTestSupport.openHome().get();
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        assertTrue(tabs.getBadge(R.id.menu_products).isVisible());
        // The ongoing notification names the one valid ticket and shows when it ends.
        List<Notification> notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals(activity.getString(R.string.show) + " Day ticket",
                notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(notifications.get(0).when > System.currentTimeMillis());

        tabs.findViewById(R.id.menu_products).performClick();
        AppTestSupport.runUntil("the tickets tab", () -> "fragmentProducts".equals(AppTestSupport.currentPage(activity)));
        RecyclerView rows = activity.findViewById(R.id.product_display_list);
        // The seeded day ticket's rows: title, barcode, price and text.
        assertEquals(4, rows.getAdapter().getItemCount());
        List<String> texts = AppTestSupport.texts(rows);
        assertTrue(texts.toString(), texts.contains("Day ticket"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Valid until ")));
    }

    @Test
    public void trafficTabListsTheAlertsAndClearsItsBadge() throws Exception {
        MainActivity activity = AppTestSupport.openHome().get();
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        AppTestSupport.runUntil("the new alerts badge", () -> tabs.getBadge(MENU_TRAFFIC) != null && tabs.getBadge(MENU_TRAFFIC).isVisible());

        tabs.findViewById(MENU_TRAFFIC).performClick();
        RecyclerView alerts = activity.findViewById(R.id.alerts_list);
        AppTestSupport.runUntil("the alerts", () -> alerts.getAdapter().getItemCount() == 2);
        AppTestSupport.runUntil("the alerts drawn", () -> AppTestSupport.texts(alerts).contains("Line 2 diverted"));
        assertTrue(AppTestSupport.texts(alerts).contains("Stop Yliopisto moved"));
        assertFalse(tabs.getBadge(MENU_TRAFFIC).isVisible());
    }

    @Test
    public void returningToTheAppAsksThePin() throws Exception {
        ActivityController<MainActivity> controller = AppTestSupport.openHome();
        MainActivity activity = controller.get();
        // The PIN page keeps the login once the PIN is confirmed.
        AppSession.getInstance().setRememberMe(true);
        controller.pause().stop();
        controller.restart().resume();
        AppTestSupport.runUntil("the PIN dialog", () -> pinDialog(activity) != null && pinDialog(activity).getDialog().isShowing());
        Dialog dialog = pinDialog(activity).getDialog();
        EditText pin = dialog.findViewById(R.id.pinEdit);

        pin.setText("0000");
        TextView warning = dialog.findViewById(R.id.txtWarning);
        assertTrue(warning.isShown());
        assertEquals(activity.getString(R.string.dlg_pin_invalid_message).replace("{attempt}", "1"), warning.getText().toString());
        assertTrue(dialog.isShowing());

        pin.setText(AppTestSupport.PIN);
        AppTestSupport.runUntil("the PIN dialog closed", () -> pinDialog(activity) == null);
    }

    private static DialogFragment pinDialog(MainActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AppPinDialog");
    }
}
