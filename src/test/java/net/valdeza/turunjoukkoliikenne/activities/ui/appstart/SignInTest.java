package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;

import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.AppTestSupport;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.AppSession;
import server.StandInServer;

/**
 * Starting the app and signing in from the launcher (AppStartActivity) against the stand-in
 * server: e-mail and password login through the terms page, the new PIN, the returning user and
 * the launch without a connection.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshInstall() {
        AppTestSupport.freshInstall();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Tests of other classes run in this JVM after these. */
    @After
    public void forget() {
        AppTestSupport.freshInstall();
    }

    @Test
    public void loginWithEmailAndPasswordGoesThroughTheTermsToTheNewPin() throws Exception {
        FragmentActivity activity = openLoginPage();
        login(activity, AppTestSupport.EMAIL, AppTestSupport.PASSWORD);
        waitForPage(activity, "terms");

        View ok = view(activity, R.id.btnOk);
        View agree = view(activity, R.id.cbAgree);
        assertFalse("the box before the terms loaded", agree.isEnabled());
        assertFalse("OK before the terms loaded", ok.isEnabled());
        finishTermsLoad(activity);
        String terms = termsWebView(activity).getUrl();
        assertTrue(terms, terms.startsWith(System.getProperty("app.api_url") + "/page/license/"));
        agree.performClick();
        assertTrue(ok.isEnabled());
        ok.performClick();

        waitForPage(activity, "newPin");
        assertTrue(AppSession.getInstance().getPreferences().hasLoginUser());
        assertEquals(AppTestSupport.EMAIL, AppSession.getInstance().getPreferences().getUserLogin());
    }

    @Test
    public void loginFormShowsTheValidatorTextsAndAWrongPasswordFails() throws Exception {
        FragmentActivity activity = openLoginPage();
        TextInputLayout email = (TextInputLayout) view(activity, R.id.edLoginInput);
        TextInputLayout password = (TextInputLayout) view(activity, R.id.edPasswordInput);

        login(activity, "", "");
        assertEquals(activity.getString(R.string.text_validator_field_empty), String.valueOf(email.getError()));
        login(activity, "not-an-address", "");
        assertEquals(activity.getString(R.string.text_validator_invalid_email), String.valueOf(email.getError()));
        login(activity, AppTestSupport.EMAIL, "");
        assertNull(email.getError());
        assertEquals(activity.getString(R.string.text_validator_field_empty), String.valueOf(password.getError()));
        assertEquals("login", AppTestSupport.currentPage(activity));

        login(activity, AppTestSupport.EMAIL, "wrong-password");
        waitForPage(activity, "terms");
        finishTermsLoad(activity);
        view(activity, R.id.cbAgree).performClick();
        view(activity, R.id.btnOk).performClick();
        String failed = activity.getString(R.string.dlg_login_failed_message);
        AppTestSupport.waitFor("the login-failed message", () ->
                AppTestSupport.texts(activity.getWindow().getDecorView()).contains(failed));
        assertFalse(AppSession.getInstance().getPreferences().hasLoginUser());
        view(activity, R.id.errorOkButton).performClick();
        waitForPage(activity, "login");
    }

    @Test
    public void newPinOfFourDigitsOpensTheHomeScreen() throws Exception {
        AppTestSupport.signIn();
        // the page a login that was just made goes to (code 18)
        Intent loggedIn = new Intent(RuntimeEnvironment.getApplication(), AppStartActivity.class)
                .putExtra("appStartActivityNextStage", 18);
        FragmentActivity activity = Robolectric.buildActivity(AppStartActivity.class, loggedIn).setup().get();
        waitForPage(activity, "newPin");
        String description = activity.getString(R.string.registration_p_pin_desc);
        assertTrue(String.join(" ", AppTestSupport.dialogTexts(activity)).contains(description));
        AppTestSupport.clickInDialog(activity, R.id.buttonOk);

        View ok = view(activity, R.id.new_pin_ok_btn);
        int[] boxes = {R.id.otp_edit_box1, R.id.otp_edit_box2, R.id.otp_edit_box3, R.id.otp_edit_box4};
        for (int i = 0; i < boxes.length; i++) {
            assertFalse(ok.isEnabled());
            ((EditText) view(activity, boxes[i])).setText(String.valueOf(5 + i));
        }
        assertTrue(ok.isEnabled());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(0, AppSession.getInstance().getIntSetting("5678"));
        assertTrue("the login is kept for the next start", AppSession.getInstance().getPreferences().isTicketsEnabled());
    }

    @Test
    public void returningUserIsLoggedInAgainAndGoesHome() throws Exception {
        // what the last run left: a login with a PIN made
        AppTestSupport.signIn();
        AppSession.getInstance().setRememberMe(true);

        FragmentActivity activity = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        AppTestSupport.waitFor("the home screen", () -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppSession.getInstance().hasServerAndShopInfo());
        assertNotNull("the login request page", activity.getSupportFragmentManager().findFragmentByTag("consuLogin"));
    }

    @Test
    public void launchWithoutTheServerShowsNoNetworkAndRetryLoadsAgain() throws Exception {
        String live = System.getProperty("app.api_url");
        AppTestSupport.pointApiAt(AppTestSupport.closedAddress());
        try {
            FragmentActivity activity = Robolectric.buildActivity(AppStartActivity.class).setup().get();
            View noNetwork = activity.findViewById(R.id.no_network_layout);
            AppTestSupport.waitFor("the no-network layout", () -> noNetwork.getVisibility() == View.VISIBLE);
            assertEquals("splash", AppTestSupport.currentPage(activity));
            assertFalse(AppSession.getInstance().hasServerAndShopInfo());

            AppTestSupport.pointApiAt(live);
            view(activity, R.id.noNetworkRetryButton).performClick();
            waitForPage(activity, "permission");
            assertTrue(AppSession.getInstance().hasServerAndShopInfo());
        } finally {
            AppTestSupport.pointApiAt(live);
        }
    }

    // ---- driving the start pages

    private static FragmentActivity launch() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        AppTestSupport.waitFor("a start page after the splash", () -> {
            String page = AppTestSupport.currentPage(activity);
            return page != null && !page.equals("splash");
        });
        return activity;
    }

    /** From the launcher past the welcome page to the login page. */
    private static FragmentActivity openLoginPage() throws Exception {
        FragmentActivity activity = launch();
        waitForPage(activity, "permission");
        view(activity, R.id.continueButton).performClick();
        waitForPage(activity, "loginSelect");
        view(activity, R.id.loginButton).performClick();
        waitForPage(activity, "login");
        return activity;
    }

    private static void login(FragmentActivity activity, String email, String password) {
        text(activity, R.id.edLoginInput).setText(email);
        text(activity, R.id.edPasswordInput).setText(password);
        view(activity, R.id.btnLogin).performClick();
    }

    /** The terms WebView loads nothing under Robolectric: its client is told the page finished, as the WebView would. */
    private static void finishTermsLoad(FragmentActivity activity) throws Exception {
        AppTestSupport.waitFor("the terms page", () -> termsWebView(activity) != null);
        WebView web = termsWebView(activity);
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
    }

    private static WebView termsWebView(FragmentActivity activity) {
        Fragment terms = page(activity).getChildFragmentManager().findFragmentByTag("TermsOfUseFragment");
        return terms != null && terms.getView() != null ? terms.getView().findViewById(R.id.webView) : null;
    }

    private static void waitForPage(FragmentActivity activity, String page) throws Exception {
        AppTestSupport.waitFor("the page " + page, () -> page.equals(AppTestSupport.currentPage(activity)));
    }

    private static Fragment page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(AppTestSupport.currentPage(activity));
    }

    /** A view of the page shown (hidden pages hold views with the same ids). */
    private static View view(FragmentActivity activity, int id) {
        return page(activity).requireView().findViewById(id);
    }

    private static EditText text(FragmentActivity activity, int id) {
        return ((TextInputLayout) view(activity, id)).getEditText();
    }
}
