/*
 * Checks the user info screen against the signed-in account, then runs the account deletion dialog
 * with the right PIN and with a wrong one. The first test reaches the screen from the home
 * screen's account tab. It counts the deletion as done when the start screen opens with the task
 * cleared, no login user is left locally and a new login with the old credentials is refused. The
 * second test builds the screen directly for an account with no phone number and checks that a
 * wrong PIN leaves everything in place. Both tests use openDeleteDialog, which finds the dialog
 * among the activity's fragments.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.AppTestSupport;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import core.AppSession;
import dialogs.DeleteAccountDialogFragment;
import model.ApiResponse;
import server.StandInServer;

/** The user info screen (SettingsUserInfoActivity), opened from the account tab, and deleting the account from it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsUserInfoActivityTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static String text(FragmentActivity activity, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the delete dialog with the screen's button and returns its view. */
    private static View openDeleteDialog(FragmentActivity activity) {
        activity.findViewById(R.id.btnDeleteAccount).performClick();
        // Showing a DialogFragment commits a fragment transaction on the main looper, so the
        // looper is idled before getFragments can list the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first DeleteAccountDialogFragment found; if the click added none, the test
        // fails with the AssertionError below.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeleteAccountDialogFragment) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                assertTrue(dialog.isShowing());
                // The decor view is returned so the dialog's own fields and buttons can be looked
                // up by id.
                return dialog.getWindow().getDecorView();
            }
        }
        throw new AssertionError("no delete dialog");
    }

    @Test
    public void showsTheUsersDetailsAndDeletesTheAccountWithThePin() throws Exception {
        MainActivity home = AppTestSupport.openHome().get();
        // Read before anything is deleted, so it can later be compared with what the screen shows.
        String consumerNumber = AppSession.getInstance().getPreferences().getConsumerNumber();
        home.findViewById(R.id.menu_account).performClick();
        // The tab switch is not immediate, so the test waits until the current page is
        // fragmentSettings before clicking a button on it.
        AppTestSupport.runUntil("the account tab", () -> "fragmentSettings".equals(AppTestSupport.currentPage(home)));
        home.findViewById(R.id.settings_user_info_button).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsUserInfoActivity.class.getName(), opened.getComponent().getClassName());
        FragmentActivity activity = Robolectric.buildActivity(SettingsUserInfoActivity.class, opened).setup().get();

        assertEquals(AppTestSupport.EMAIL, text(activity, R.id.settings_user_login_edit));
        assertEquals("+358401234567", text(activity, R.id.settings_phone_number_edit));
        // An empty consumer number would let the next comparison pass against an empty field, so
        // it is ruled out first.
        assertFalse(consumerNumber.isEmpty());
        assertEquals(consumerNumber, text(activity, R.id.consumer_number));
        // With a phone number on the account the icon reads button_change; the second test, whose
        // account has none, expects add_button_text.
        assertEquals(activity.getString(R.string.button_change), text(activity, R.id.phone_edit_icon));

        View dialog = openDeleteDialog(activity);
        // OK stays disabled until a PIN is entered.
        assertFalse(dialog.findViewById(R.id.btnOk).isEnabled());
        ((EditText) dialog.findViewById(R.id.edtPin)).setText(AppTestSupport.PIN);
        // pinDot4 turning visible shows the dialog has registered the entered digits.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.pinDot4).getVisibility());
        dialog.findViewById(R.id.btnOk).performClick();

        // peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity on the
        // next line can still take it.
        AppTestSupport.waitFor("the start screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppStartActivity.class.getName(), start.getComponent().getClassName());
        // Only the FLAG_ACTIVITY_CLEAR_TASK bit is tested; other flags on the intent do not
        // matter.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(AppSession.getInstance().getPreferences().hasLoginUser());

        // The account is gone at the server: its login is refused.
        ApiResponse[] login = {null};
        // The answer is kept in a one-element array because the callback lambda cannot assign a
        // local.
        AppSession.getInstance().getPreferences().login(AppTestSupport.EMAIL, AppTestSupport.PASSWORD, answer -> {
            login[0] = answer;
            return true;
        });
        AppTestSupport.waitFor("the login answer", () -> login[0] != null);
        assertEquals(5, login[0].getErrorCode());
    }

    @Test
    public void aWrongPinShowsTheFailedAttemptsAndKeepsTheAccount() throws Exception {
        AppTestSupport.freshInstall();
        boolean[] answered = {false};
        // Logs in after a fresh install and sets the PIN locally, so the delete dialog has a PIN
        // to compare against. The screen is built without an intent, since this test skips the
        // home screen.
        AppSession.getInstance().getPreferences().login("new@example.com", "password1", answer -> answered[0] = true);
        AppTestSupport.waitFor("the login answer", () -> answered[0]);
        AppSession.getInstance().setPin(AppTestSupport.PIN);
        FragmentActivity activity = Robolectric.buildActivity(SettingsUserInfoActivity.class).setup().get();
        assertEquals(activity.getString(R.string.add_button_text), text(activity, R.id.phone_edit_icon));

        View dialog = openDeleteDialog(activity);
        ((EditText) dialog.findViewById(R.id.edtPin)).setText("9999");
        dialog.findViewById(R.id.btnOk).performClick();

        // The warning and the cleared field are checked right after the click with no idling, so
        // the wrong-PIN path updates the dialog synchronously.
        assertEquals("Wrong PIN. Failed attempts: 1.", ((TextView) dialog.findViewById(R.id.txtWarning)).getText().toString());
        assertEquals("", ((EditText) dialog.findViewById(R.id.edtPin)).getText().toString());
        // Idling first gives any posted work a chance to start a screen before the test checks
        // that none was started and the user is still logged in.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertTrue(AppSession.getInstance().getPreferences().hasLoginUser());
    }
}
