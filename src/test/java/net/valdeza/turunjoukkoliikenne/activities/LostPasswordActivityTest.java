/*
 * Robolectric tests drive LostPasswordActivity against a StandInServer that is started once for
 * the class. The first test walks AppStartActivity through its permission, loginSelect and login
 * pages and captures the intent that the lost-password button starts. It then builds that activity
 * by hand and hands its result back, so the address can be checked in the login field. The second
 * test starts the screen with goto_login and checks that it routes back to the start screen's
 * login page. The third covers a malformed address, an unknown account and an API address with no
 * listener.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;

import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.AppTestSupport;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/**
 * The lost password page, opened from the login page: the e-mail is checked, the reset is asked
 * from the stand-in server and its answer shown; the address goes back to the login page.
 */
@RunWith(RobolectricTestRunner.class)
public class LostPasswordActivityTest {
    /**
     * Shared by every test in the class: created before the first test and stopped after the last.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The session singletons outlive a test's app; tests of other classes share this JVM. */
    @Before
    @After
    public void freshInstall() {
        // Runs at both ends of every test, and JUnit runs @After even when the test fails, so a
        // failing test still leaves no session behind.
        AppTestSupport.freshInstall();
    }

    @Test
    public void resetAskedFromTheLoginPageSucceedsAndFillsInTheAddress() throws Exception {
        // Granted before the start screen is built, so its location checks already see both
        // permissions as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<AppStartActivity> start = Robolectric.buildActivity(AppStartActivity.class).setup();
        FragmentActivity activity = start.get();
        // Pages change asynchronously, so every click waits until AppTestSupport.currentPage
        // reports the next tag; clicking earlier would reach the previous page's views.
        waitForPage(activity, "permission");
        // Goes through page() rather than activity.findViewById, because hidden pages hold views
        // with the same ids.
        page(activity).findViewById(R.id.continueButton).performClick();
        waitForPage(activity, "loginSelect");
        page(activity).findViewById(R.id.loginButton).performClick();
        waitForPage(activity, "login");
        page(activity).findViewById(R.id.btnLostPassword).performClick();

        // Robolectric records started activities without launching them, so the intent is read
        // from the shadow and built by hand below.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(LostPasswordActivity.class.getName(), asked.getComponent().getClassName());
        // Pausing and stopping the start screen lets the later restart and resume deliver the
        // result the way the framework orders it.
        start.pause().stop();

        // Built from the captured intent, so any extras set by the login page reach the activity.
        LostPasswordActivity lost = Robolectric.buildActivity(LostPasswordActivity.class, asked).setup().get();
        email(lost).setText(AppTestSupport.EMAIL);
        lost.findViewById(R.id.buttonOk).performClick();
        String success = lost.getString(R.string.lost_password_dlg_success_message);
        // The reset request is asynchronous; waitFor polls until the visible message equals the
        // success string.
        AppTestSupport.waitFor("the reset answer", () -> success.equals(message(lost)));
        // After a success, Cancel finishes with RESULT_OK; in the unknown-account case below it
        // finishes with RESULT_CANCELED.
        lost.findViewById(R.id.buttonCancel).performClick();
        assertTrue(lost.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lost).getResultCode());

        // Delivers the lost-password result to the start screen, as the framework would on return.
        shadowOf(activity).receiveResult(asked, shadowOf(lost).getResultCode(), shadowOf(lost).getResultIntent());
        start.restart().resume().postResume();
        // The login field must now hold the address typed on the lost-password page, so the result
        // intent has to carry it back.
        EditText login = ((TextInputLayout) page(activity).findViewById(R.id.edLoginInput)).getEditText();
        assertEquals(AppTestSupport.EMAIL, login.getText().toString());
    }

    @Test
    public void withGotoLoginTheStartScreenOpensAtTheLoginPage() throws Exception {
        // With an email extra and goto_login, the address field must be disabled, and Cancel after
        // a success starts AppStartActivity instead of only returning a result.
        Intent relogin = new Intent(RuntimeEnvironment.getApplication(), LostPasswordActivity.class)
                .putExtra("email", AppTestSupport.EMAIL).putExtra("goto_login", true);
        LostPasswordActivity lost = Robolectric.buildActivity(LostPasswordActivity.class, relogin).setup().get();
        assertFalse("the address is fixed", lost.findViewById(R.id.edEmailInput).isEnabled());
        // OK needs no typing here because the address comes from the extra.
        lost.findViewById(R.id.buttonOk).performClick();
        String success = lost.getString(R.string.lost_password_dlg_success_message);
        AppTestSupport.waitFor("the reset answer", () -> success.equals(message(lost)));
        lost.findViewById(R.id.buttonCancel).performClick();

        Intent next = shadowOf(lost).getNextStartedActivity();
        assertEquals(AppStartActivity.class.getName(), next.getComponent().getClassName());
        // Built from the intent LostPasswordActivity started, which must open the start screen
        // directly at its login page.
        FragmentActivity start = Robolectric.buildActivity(AppStartActivity.class, next).setup().get();
        waitForPage(start, "login");
        // back from that login page closes it, back to where the relogin was asked
        start.onBackPressed();
        // Idling runs the work queued by the back press before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.isFinishing());
    }

    @Test
    public void invalidAddressIsRefusedAndUnknownAccountAndNoConnectionAreTold() throws Exception {
        // Built without an intent, so the address starts empty and editable.
        LostPasswordActivity lost = Robolectric.buildActivity(LostPasswordActivity.class).setup().get();
        TextInputLayout input = lost.findViewById(R.id.edEmailInput);

        // A string with no @ must fail validation before any request: the error shows on the
        // TextInputLayout and the message stays hidden, so message() returns null.
        email(lost).setText("no-address");
        lost.findViewById(R.id.buttonOk).performClick();
        assertEquals(lost.getString(R.string.text_validator_invalid_email), String.valueOf(input.getError()));
        assertEquals(View.VISIBLE, input.getVisibility());
        assertNull("nothing asked", message(lost));

        // A well-formed address that the server holds no account for.
        email(lost).setText("nobody@example.com");
        lost.findViewById(R.id.buttonOk).performClick();
        String notFound = lost.getString(R.string.dlg_account_not_found_message);
        AppTestSupport.waitFor("the reset answer", () -> notFound.equals(message(lost)));
        lost.findViewById(R.id.buttonCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lost).getResultCode());

        // The current API address is saved so that the finally block can restore it for later
        // tests in this JVM.
        String live = System.getProperty("app.api_url");
        // closedAddress gives an address where nothing listens, so the request fails to connect
        // and the bad-connection message is expected.
        AppTestSupport.pointApiAt(AppTestSupport.closedAddress());
        try {
            // A new activity is built after the API is repointed, so its request goes to the
            // closed address.
            LostPasswordActivity offline = Robolectric.buildActivity(LostPasswordActivity.class).setup().get();
            email(offline).setText(AppTestSupport.EMAIL);
            offline.findViewById(R.id.buttonOk).performClick();
            String noConnection = offline.getString(R.string.dlg_bad_connection_message);
            AppTestSupport.waitFor("the reset answer", () -> noConnection.equals(message(offline)));
        } finally {
            AppTestSupport.pointApiAt(live);
        }
    }

    private static EditText email(Activity activity) {
        return ((TextInputLayout) activity.findViewById(R.id.edEmailInput)).getEditText();
    }

    /**
     * Returns null while the message view is not visible, so a check can tell "no answer yet"
     * apart from an answer.
     */
    private static String message(Activity activity) {
        TextView text = activity.findViewById(R.id.messageText);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    private static void waitForPage(FragmentActivity activity, String page) throws Exception {
        // The page name also labels the wait in the failure text.
        AppTestSupport.waitFor("the page " + page, () -> page.equals(AppTestSupport.currentPage(activity)));
    }

    /** The view of the page shown (hidden pages hold views with the same ids). */
    private static View page(FragmentActivity activity) {
        // The current page's tag is also its fragment tag; requireView throws if that fragment has
        // no view.
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(AppTestSupport.currentPage(activity));
        return shown.requireView();
    }
}
