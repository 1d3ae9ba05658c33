/*
 * Drives the app's launcher activity, AppStartActivity, through its start pages under Robolectric,
 * against a server that is started once for the whole class, and checks what each step leaves in
 * AppSession's preferences. Every test starts from AppTestSupport.freshInstall with location
 * granted. The helpers at the bottom move from page to page. Each one waits until
 * AppTestSupport.currentPage reports the expected tag, and it looks up views only inside the
 * fragment carrying that tag, because pages kept in the back stack hold views with the same ids.
 * Tests that point the API at a closed address or change the region's Properties restore them in a
 * finally block, since later tests share those singletons.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.material.textfield.TextInputLayout;

import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.AppTestSupport;
import net.valdeza.turunjoukkoliikenne.activities.SettingsUserInfoActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.registration.RegistrationActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.registration.RegistrationEmailFragment;
import net.valdeza.turunjoukkoliikenne.activities.ui.registration.RegistrationPhoneFragment;
import net.valdeza.turunjoukkoliikenne.views.GoogleSignInView;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import api.ApiClient;
import core.AppSession;
import core.UserSession;
import server.StandInServer;
import startup.ClientInitializer;
import tracking.LocationProvider;
import util.RegionConfig;

/**
 * Starting the app and signing in from the launcher (AppStartActivity) against the stand-in
 * server: the welcome and location permission page, e-mail and password login through the terms
 * page, the virtual and the Google login, registration and the SMS activation, the new PIN and its
 * fingerprint switch, the returning user online and offline, and the launch without a connection.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Shared by every test; smsCode and the registration tests read the SMS texts it records
     * through sent().
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        // Started once before any test, so server state such as registered accounts carries over
        // from one test to the next within the class.
        server = AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        // Stopped after the last test of the class, when the JVM may go on to run other classes.
        server.stop();
    }

    @Before
    public void freshInstall() throws Exception {
        // Every test begins from the same empty app state, whatever the previous test signed in or
        // stored.
        AppTestSupport.freshInstall();
        // Location is granted by default, so the welcome page goes straight on; the welcome-page
        // test denies it again itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // a new process: the PIN page has not shown its description yet
        Field shown = EnterNewPinFragment.class.getDeclaredField("dialogShown");
        // The field is private, so reflection must open it before it can be written.
        shown.setAccessible(true);
        // A null target works only because the field is static, so this resets the flag for the
        // whole JVM and not for one fragment instance.
        shown.setBoolean(null, false);
    }

    /** Tests of other classes run in this JVM after these. */
    @After
    public void forget() {
        AppTestSupport.freshInstall();
    }

    @Test
    public void loginWithEmailAndPasswordGoesThroughTheTermsToTheNewPin() throws Exception {
        // Ends on the login page after passing the welcome and landing pages.
        FragmentActivity activity = openLoginPage();
        login(activity, AppTestSupport.EMAIL, AppTestSupport.PASSWORD);
        // A correct login does not go to the new PIN at once; the terms page comes first.
        waitForPage(activity, "terms");

        View ok = view(activity, R.id.btnOk);
        View agree = view(activity, R.id.cbAgree);
        // Both controls stay disabled until the WebView client reports the page finished, so a
        // user cannot agree to terms that never loaded.
        assertFalse("the box before the terms loaded", agree.isEnabled());
        assertFalse("OK before the terms loaded", ok.isEnabled());
        // Under Robolectric the WebView never finishes on its own, so the test makes the callback
        // itself.
        finishTermsLoad(activity);
        String terms = termsWebView(activity).getUrl();
        // The terms are loaded from the same API base the app is pointed at, under /page/license/.
        assertTrue(terms, terms.startsWith(System.getProperty("app.api_url") + "/page/license/"));
        // Ticking the box is what enables OK; the assertion after it checks that link.
        agree.performClick();
        assertTrue(ok.isEnabled());
        ok.performClick();

        waitForPage(activity, "newPin");
        // The login is stored only after the terms are accepted, not when the credentials are
        // sent.
        assertTrue(AppSession.getInstance().getPreferences().hasLoginUser());
        assertEquals(AppTestSupport.EMAIL, AppSession.getInstance().getPreferences().getUserLogin());
    }

    @Test
    public void loginFormShowsTheValidatorTextsAndAWrongPasswordFails() throws Exception {
        FragmentActivity activity = openLoginPage();
        TextInputLayout email = (TextInputLayout) view(activity, R.id.edLoginInput);
        TextInputLayout password = (TextInputLayout) view(activity, R.id.edPasswordInput);

        // Empty fields are checked in order: the e-mail error comes first, and the form stays on
        // the login page.
        login(activity, "", "");
        assertEquals(activity.getString(R.string.text_validator_field_empty), String.valueOf(email.getError()));
        login(activity, "not-an-address", "");
        assertEquals(activity.getString(R.string.text_validator_invalid_email), String.valueOf(email.getError()));
        login(activity, AppTestSupport.EMAIL, "");
        // A valid address clears its own error while the empty password still shows one, so the
        // errors are set per field on each press.
        assertNull(email.getError());
        assertEquals(activity.getString(R.string.text_validator_field_empty), String.valueOf(password.getError()));
        // None of the invalid submissions left the page.
        assertEquals("login", AppTestSupport.currentPage(activity));

        // A wrong password still passes the local checks and reaches the terms page; the server's
        // refusal only arrives after OK.
        login(activity, AppTestSupport.EMAIL, "wrong-password");
        waitForPage(activity, "terms");
        finishTermsLoad(activity);
        view(activity, R.id.cbAgree).performClick();
        view(activity, R.id.btnOk).performClick();
        String failed = activity.getString(R.string.dlg_login_failed_message);
        // The failure text is looked for among all texts in the window, not in one particular
        // view.
        AppTestSupport.waitFor("the login-failed message", () ->
                AppTestSupport.texts(activity.getWindow().getDecorView()).contains(failed));
        // A refused login leaves no stored user behind.
        assertFalse(AppSession.getInstance().getPreferences().hasLoginUser());
        view(activity, R.id.errorOkButton).performClick();
        // Dismissing the error returns to the login form so the user can try again.
        waitForPage(activity, "login");
    }

    @Test
    public void newPinOfFourDigitsOpensTheHomeScreen() throws Exception {
        // Puts a signed-in user in place without going through the pages.
        AppTestSupport.signIn();
        // the page a login that was just made goes to (code 18)
        Intent loggedIn = new Intent(RuntimeEnvironment.getApplication(), AppStartActivity.class)
                .putExtra("appStartActivityNextStage", 18);
        // setup() runs the activity through create, start and resume, so the extra is read just as
        // it would be on a real launch.
        FragmentActivity activity = Robolectric.buildActivity(AppStartActivity.class, loggedIn).setup().get();
        waitForPage(activity, "newPin");
        String description = activity.getString(R.string.registration_p_pin_desc);
        // The PIN page opens with its description dialog, because freshInstall reset the static
        // flag before this test.
        assertTrue(String.join(" ", AppTestSupport.dialogTexts(activity)).contains(description));
        // The dialog has to be dismissed before the PIN boxes can be used.
        AppTestSupport.clickInDialog(activity, R.id.buttonOk);

        View ok = view(activity, R.id.new_pin_ok_btn);
        // Filling the boxes with 5 + i gives 5, 6, 7, 8 in turn, so the PIN made is "5678".
        int[] boxes = {R.id.otp_edit_box1, R.id.otp_edit_box2, R.id.otp_edit_box3, R.id.otp_edit_box4};
        for (int i = 0; i < boxes.length; i++) {
            // Checked before each box is filled: with zero to three digits in, OK stays disabled.
            assertFalse(ok.isEnabled());
            ((EditText) view(activity, boxes[i])).setText(String.valueOf(5 + i));
        }
        // Only once all four boxes hold a digit does OK become enabled.
        assertTrue(ok.isEnabled());
        ok.performClick();
        // Runs the main-thread tasks that OK posted, so the start of the next activity has taken
        // place before it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        // The new PIN leads to MainActivity, and the launcher finishes so that Back does not
        // return to it.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The stored PIN is checked against the same four digits; 0 is the result the test expects
        // for a match.
        assertEquals(0, AppSession.getInstance().checkPin("5678"));
        assertTrue("the login is kept for the next start", AppSession.getInstance().getPreferences().isTicketsEnabled());
    }

    @Test
    public void newPinDescriptionIsShownOnceAlsoAfterATurn() throws Exception {
        AppTestSupport.signIn();
        Intent loggedIn = new Intent(RuntimeEnvironment.getApplication(), AppStartActivity.class)
                .putExtra("appStartActivityNextStage", 18);
        // The controller is kept so that the activity can be recreated, as on a screen turn.
        ActivityController<AppStartActivity> controller = Robolectric.buildActivity(AppStartActivity.class, loggedIn).setup();
        waitForPage(controller.get(), "newPin");

        // Recreating destroys the activity and builds it again along with its fragments, as a
        // configuration change would.
        controller.recreate();
        waitForPage(controller.get(), "newPin");
        shadowOf(Looper.getMainLooper()).idle();
        // After the turn there is still exactly one description dialog, not a second one stacked
        // on the restored dialog.
        assertEquals(1, shownDialogs(controller.get()));
        AppTestSupport.clickInDialog(controller.get(), R.id.buttonOk);
        // With the description already dismissed, a second turn must not bring it back; the static
        // flag outlives the activity instance.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shownDialogs(controller.get()));
    }

    @Test
    public void fingerprintSwitchedOnForTheNewPinIsOfferedByThePinDialog() throws Exception {
        // the device has a fingerprint enrolled; the user's earlier choice was the PIN alone
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        // The shadow reports that biometric authentication is possible, which is what lets the
        // switch appear.
        biometrics.setCanAuthenticate(true);
        AppTestSupport.signIn();
        // With the earlier choice set to 0, the switch starts unchecked, as the next assertions
        // expect.
        AppSession.getInstance().setFingerprintChoice(0);
        Intent loggedIn = new Intent(RuntimeEnvironment.getApplication(), AppStartActivity.class)
                .putExtra("appStartActivityNextStage", 18);
        FragmentActivity activity = Robolectric.buildActivity(AppStartActivity.class, loggedIn).setup().get();
        waitForPage(activity, "newPin");
        AppTestSupport.clickInDialog(activity, R.id.buttonOk);

        CompoundButton fingerprint = (CompoundButton) view(activity, R.id.switchUseFingerprintSensor);
        assertEquals(View.VISIBLE, fingerprint.getVisibility());
        assertFalse(fingerprint.isChecked());
        // Turns the fingerprint on for this PIN before it is saved, so the choice is stored along
        // with it.
        fingerprint.performClick();
        // Every box gets "1", so the PIN is "1111"; only the switch matters here.
        for (int box : new int[]{R.id.otp_edit_box1, R.id.otp_edit_box2, R.id.otp_edit_box3, R.id.otp_edit_box4}) {
            ((EditText) view(activity, box)).setText("1");
        }
        view(activity, R.id.new_pin_ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // later, the PIN dialog for deleting the account
        FragmentActivity settings = Robolectric.buildActivity(SettingsUserInfoActivity.class).setup().get();
        settings.findViewById(R.id.btnDeleteAccount).performClick();
        // Lets the click post the PIN dialog before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The PIN dialog offers the biometric button because the switch was turned on at PIN
        // creation.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btnUseBiometric).getVisibility());
    }

    @Test
    public void returningUserIsLoggedInAgainAndGoesHome() throws Exception {
        // what the last run left: a login with a PIN made
        AppTestSupport.signIn();
        // With remember-me set, a plain launch is expected to skip the pages and log in again on
        // its own.
        AppSession.getInstance().setRememberMe(true);

        // No next-stage extra is given: this is a launch from the launcher icon.
        FragmentActivity activity = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        // The test waits for the launcher to finish, which only happens once it has started the
        // next activity.
        AppTestSupport.waitFor("the home screen", () -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The automatic login also loaded the server and shop info.
        assertTrue(AppSession.getInstance().hasServerAndShopInfo());
        // The automatic login went through the fragment tagged "consuLogin", even though nothing
        // was shown to the user.
        assertNotNull("the login request page", activity.getSupportFragmentManager().findFragmentByTag("consuLogin"));
    }

    @Test
    public void returningUserWithoutAConnectionStillGoesHome() throws Exception {
        // what the last run left: a login with a PIN made, and the server info
        AppTestSupport.signIn();
        AppSession.getInstance().setRememberMe(true);
        // A one-element array, because a local captured by the lambda must be effectively final
        // yet has to change in the callback.
        boolean[] loaded = {false};
        // The server info is fetched from the live server first, so that a kept copy exists for
        // the offline start.
        AppSession.getInstance().loadServerAndShopInfo(response -> loaded[0] = true, "force_skip_cache");
        AppTestSupport.waitFor("the server info", () -> loaded[0]);
        // Drops what is held in memory, so the launch below starts with only what was kept.
        newProcess();

        // Saved so the finally block can point the API back at the live server, even if an
        // assertion fails.
        String live = System.getProperty("app.api_url");
        // From here on every request goes to an address that does not answer.
        AppTestSupport.pointApiAt(AppTestSupport.closedAddress());
        try {
            FragmentActivity activity = Robolectric.buildActivity(AppStartActivity.class).setup().get();
            AppTestSupport.waitFor("the home screen", () -> activity.isFinishing());
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Even without a connection, a returning user with a PIN and kept server info reaches
            // MainActivity.
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            AppTestSupport.pointApiAt(live);
        }
    }

    @Test
    public void launchWithoutTheServerShowsNoNetworkAndRetryLoadsAgain() throws Exception {
        // Saved before the API is pointed away, so the finally block can always restore it.
        String live = System.getProperty("app.api_url");
        AppTestSupport.pointApiAt(AppTestSupport.closedAddress());
        try {
            // With no server info and no connection, the launcher cannot leave the splash.
            FragmentActivity activity = Robolectric.buildActivity(AppStartActivity.class).setup().get();
            View noNetwork = activity.findViewById(R.id.no_network_layout);
            AppTestSupport.waitFor("the no-network layout", () -> noNetwork.getVisibility() == View.VISIBLE);
            assertEquals("splash", AppTestSupport.currentPage(activity));
            // Nothing was loaded, so the app has no server and shop info to fall back on.
            assertFalse(AppSession.getInstance().hasServerAndShopInfo());

            // The server is reachable again before Retry is pressed, so the retry's load succeeds.
            AppTestSupport.pointApiAt(live);
            view(activity, R.id.noNetworkRetryButton).performClick();
            // A successful retry moves on to the welcome page, with the info now loaded.
            waitForPage(activity, "permission");
            assertTrue(AppSession.getInstance().hasServerAndShopInfo());
        } finally {
            AppTestSupport.pointApiAt(live);
        }
    }

    @Test
    public void welcomePageAsksForLocationAndGoesOnWhetherGrantedOrDenied() throws Exception {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Runs the same flow twice, first granting and then denying the permission, with a fresh
        // install before each round.
        for (boolean grant : new boolean[]{true, false}) {
            AppTestSupport.freshInstall();
            // Overrides the grant made in freshInstall, so the welcome page has to ask.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
            FragmentActivity activity = launch();
            waitForPage(activity, "permission");
            View page = page(activity).requireView();
            // The first press shows the location explanation on the same page; only the second
            // press makes the system request.
            view(activity, R.id.continueButton).performClick();
            assertTrue(AppTestSupport.texts(page).contains(activity.getString(R.string.permissions_location)));
            view(activity, R.id.continueButton).performClick();

            // the system's permission dialog answers; from Android 13 on it asks for the ticket notification too
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            // Three permissions are asked for together, fine and coarse location followed by
            // notifications, in this order.
            assertEquals(List.of(location[0], location[1], Manifest.permission.POST_NOTIFICATIONS), List.of(asked.requestedPermissions));
            if (grant) {
                // The shadow's own permission state has to match the answer, because the app may
                // check the permission itself and not only the result array.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
            }
            int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            // The location results follow the round, while notifications are always granted, so
            // only location decides the icons.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result, result, PackageManager.PERMISSION_GRANTED});
            waitForPage(activity, "loginSelect");
            // The landing page shows the location-on icon only when the permission was granted,
            // and the off icon only when it was not.
            assertEquals(grant ? View.VISIBLE : View.GONE, page.findViewById(R.id.locationOnIcon).getVisibility());
            assertEquals(grant ? View.GONE : View.VISIBLE, page.findViewById(R.id.locationOffIcon).getVisibility());
        }
    }

    @Test
    public void loginWhoseOwnShopCannotBeReachedCanBeSentAgain() throws Exception {
        // the login name has a shop config of its own; its server does not answer at first
        Properties region = RegionConfig.getInstance().getCurrent();
        // Listing the test e-mail in login_users makes the login for it fetch its own shop config;
        // this is restored to empty in finally.
        region.setProperty("login_users", AppTestSupport.EMAIL);
        String live = System.getProperty("app.api_url");
        try {
            FragmentActivity activity = openLoginPage();
            // The API is pointed away only after the login page is open, so the app start itself
            // still succeeded.
            AppTestSupport.pointApiAt(AppTestSupport.closedAddress());
            login(activity, AppTestSupport.EMAIL, AppTestSupport.PASSWORD);
            String noConnection = activity.getString(R.string.dlg_bad_connection_title);
            // The failed fetch shows the bad-connection dialog, not the login-failed message.
            AppTestSupport.waitFor("the connection error", () -> AppTestSupport.dialogTexts(activity).contains(noConnection));
            AppTestSupport.clickInDialog(activity, R.id.buttonOk);

            AppTestSupport.pointApiAt(live);
            // After the error the login button is enabled again, so the same login can be sent
            // once more.
            assertTrue(view(activity, R.id.btnLogin).isEnabled());
            view(activity, R.id.btnLogin).performClick();
            // The second try, with the server reachable, goes on to the terms as a normal login
            // would.
            waitForPage(activity, "terms");
        } finally {
            region.setProperty("login_users", "");
            AppTestSupport.pointApiAt(live);
        }
    }

    @Test
    public void theDeviceRegionPickedFromSeveralBecomesTheRegionInUse() throws Exception {
        RegionConfig regions = RegionConfig.getInstance();
        Properties oulu = regions.getCurrent();
        // A second region that keeps the same api_url, so requests made for it still reach the
        // test server.
        Properties airport = new Properties();
        airport.setProperty("api_url", oulu.getProperty("api_url"));
        airport.setProperty("region", "airport");
        airport.setProperty("name", "Airport");
        airport.setProperty("filename", "airport.properties");
        airport.setProperty("shop_id", "s2");
        airport.setProperty("shop_password", "airport-shop");
        airport.setProperty("start_latitude", "64.93");
        airport.setProperty("start_longitude", "25.35");
        // The region list is a private field; it is reached through reflection to add the second
        // region to it.
        Field field = RegionConfig.class.getDeclaredField("regions");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<Properties> listed = (List<Properties>) field.get(regions);
        // The list is changed in place, so RegionConfig sees two regions; the finally block
        // removes the added one.
        listed.add(airport);
        // the device is at the airport, while the region in use is Oulu
        Location here = new Location("gps");
        // This point, 64.92 / 25.36, lies a hundredth of a degree from the added region's start
        // point, 64.93 / 25.35.
        here.setLatitude(64.92);
        here.setLongitude(25.36);
        // Hands the position straight to the provider, as a location update would.
        LocationProvider.getInstance().onLocationChanged(here);
        try {
            FragmentActivity activity = launch();
            waitForPage(activity, "permission");
            view(activity, R.id.continueButton).performClick();
            // With several regions and the device near one that is not in use, the welcome page
            // leads to the region page.
            waitForPage(activity, "region");
            ListView list = (ListView) view(activity, R.id.region_list);
            // The region nearest the device heads the list.
            assertSame(airport, list.getItemAtPosition(0));
            // The view argument is null; the click is handled by position alone.
            list.performItemClick(null, 0, 0);

            waitForPage(activity, "loginSelect");
            assertSame(airport, regions.getCurrent());
            // Picking the region also switches the API client's region to the added region's
            // "region" property.
            assertEquals("airport", ApiClient.getInstance().getRegion());
        } finally {
            // Undoes each change, so later tests again see one region, the original current region
            // and no location.
            listed.remove(airport);
            regions.setCurrent(oulu);
            LocationProvider.getInstance().onLocationChanged((Location) null);
            // Sets the client up again once the original region is back, because the test changed
            // ApiClient's region.
            ClientInitializer.initialize(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void theRegionPageListsTheOnlyRegion() throws Exception {
        FragmentActivity activity = openLoginSelect();
        // what the region row's button (shown with several regions) opens
        view(activity, R.id.changeRegionButton).performClick();
        waitForPage(activity, "region");

        ListView list = (ListView) view(activity, R.id.region_list);
        // Only the one configured region is listed, and it is the current Properties object
        // itself.
        assertEquals(1, list.getCount());
        assertSame(RegionConfig.getInstance().getCurrent(), list.getItemAtPosition(0));
    }

    /** On a low-density (120 dpi) screen: the landing page sizes its logo by the height in dp. */
    @Test
    @Config(qualifiers = "ldpi")
    public void continueWithoutRegistrationLogsInAVirtualUserThroughTheTerms() throws Exception {
        FragmentActivity activity = openLoginSelect();
        // Purchasing without registration still goes through the terms page before any login is
        // made.
        view(activity, R.id.purchaseWithoutRegButton).performClick();
        waitForPage(activity, "terms");
        acceptTerms(activity);
        waitForPage(activity, "newPin");
        assertTrue(AppSession.getInstance().getPreferences().hasLoginUser());
        String login = AppSession.getInstance().getPreferences().getUserLogin();
        // The virtual login is expected to begin with "virtual+" and end with "@users.example".
        assertTrue(login, login.startsWith("virtual+") && login.endsWith("@users.example"));
    }

    @Test
    public void googleSignInHandsTheChosenAccountToTheServerAndSignsIn() throws Exception {
        Properties region = RegionConfig.getInstance().getCurrent();
        // The Google button is shown only when the region enables it; it is switched off again in
        // finally.
        region.setProperty("SHOW_GOOGLE_LOGIN", "true");
        try {
            FragmentActivity activity = openLoginSelect();
            GoogleSignInView google = (GoogleSignInView) view(activity, R.id.googleSignInView);
            assertEquals(View.VISIBLE, google.getVisibility());
            // the button inside Google's SignInButton
            ((ViewGroup) ((ViewGroup) google).getChildAt(0)).getChildAt(0).performClick();
            // The click starts an activity for a result; the test catches that intent instead of
            // running Google's chooser.
            ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
            assertNotNull("Google's account chooser", chooser);

            // what the chooser hands back for the view's options (e-mail, no ID token asked for)
            Intent chosen = new Intent()
                    .putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
                    .putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account("rider@gmail.com", "com.google")));
            // Delivers the made-up result for the caught intent, as the chooser returning would.
            shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, chosen);
            waitForPage(activity, "newPin");
            // The Google account's e-mail becomes the app's stored login.
            assertEquals("rider@gmail.com", AppSession.getInstance().getPreferences().getUserLogin());
        } finally {
            region.setProperty("SHOW_GOOGLE_LOGIN", "false");
        }
    }

    @Test
    public void registrationFromTheLoginPageCreatesTheAccount() throws Exception {
        FragmentActivity activity = openLoginPage();
        view(activity, R.id.btnRegistration).performClick();
        waitForPage(activity, "terms");
        // Accepting the terms here starts RegistrationActivity for a result, instead of moving to
        // another page.
        acceptTerms(activity);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RegistrationActivity.class.getName(), started.intent.getComponent().getClassName());

        // The form is built from the very intent the launcher started, so it sees the same extras.
        FragmentActivity form = Robolectric.buildActivity(RegistrationActivity.class, started.intent).setup().get();
        View email = formPage(form, RegistrationEmailFragment.class);
        ((TextInputLayout) email.findViewById(R.id.edRegistrationEmail)).getEditText().setText("rider@example.com");
        ((TextInputLayout) email.findViewById(R.id.edRegistrationPassword)).getEditText().setText("ride2work");
        email.findViewById(R.id.btnNext).performClick();
        // Lets the move to the phone page take place before that page is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View phone = formPage(form, RegistrationPhoneFragment.class);
        ((TextInputLayout) phone.findViewById(R.id.phone_validator_input_layout)).getEditText().setText("040 765 4321");
        phone.findViewById(R.id.btnNext).performClick();

        AppTestSupport.waitFor("the registration to finish", form::isFinishing);
        // The form reports success to its caller and has already stored the new login.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("rider@example.com", AppSession.getInstance().getPreferences().getUserLogin());
        // Registration with a phone number makes the server send an SMS to the number in
        // international form.
        assertTrue("the code sent to the phone", String.join("\n", server.sent()).contains("SMS to +358407654321"));
        // The result is handed back to the launcher by hand, because the two activities were built
        // separately and nothing connects them.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitForPage(activity, "loginSelect");
    }

    @Test
    public void registrationFormShowsTheValidatorTextsAndTheServerRefusal() throws Exception {
        // A bare intent with no extras, so the form behaves as its own default.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class);
        FragmentActivity form = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        View page = formPage(form, RegistrationEmailFragment.class);
        TextInputLayout email = page.findViewById(R.id.edRegistrationEmail);
        TextInputLayout password = page.findViewById(R.id.edRegistrationPassword);

        // Pressed with both fields empty, the form shows both errors at once and does not stop at
        // the first one.
        page.findViewById(R.id.btnNext).performClick();
        assertEquals(form.getString(R.string.text_validator_field_empty), String.valueOf(email.getError()));
        assertEquals(form.getString(R.string.text_validator_field_empty), String.valueOf(password.getError()));
        email.getEditText().setText("not-an-address");
        page.findViewById(R.id.btnNext).performClick();
        assertEquals(form.getString(R.string.text_validator_invalid_email), String.valueOf(email.getError()));

        // without "askPhone" the request goes out from this page; the address is taken
        email.getEditText().setText(AppTestSupport.EMAIL);
        password.getEditText().setText("another1");
        page.findViewById(R.id.btnNext).performClick();
        // The server's refusal text is shown in a dialog, and the form stays open.
        AppTestSupport.waitFor("the refusal", () -> String.join(" ", AppTestSupport.dialogTexts(form))
                .contains("An account with this e-mail address already exists."));
        assertFalse(form.isFinishing());
    }

    @Test
    public void smsCodeTypedByHandActivatesThePhone() throws Exception {
        // Each test uses its own address and number, because accounts made on the server remain
        // for later tests.
        FragmentActivity activity = openActivationPage("typed@example.com", "0401112223");
        // The code is read back from the SMS the server just sent.
        text(activity, R.id.edActivationCode).setText(smsCode());
        view(activity, R.id.btnNext).performClick();

        String verified = activity.getString(R.string.sms_verify_ok);
        AppTestSupport.waitFor("the verified message", () -> AppTestSupport.dialogTexts(activity).contains(verified));
        // Dismissing the success message leads on to the new PIN.
        AppTestSupport.clickInDialog(activity, R.id.buttonOk);
        waitForPage(activity, "newPin");
    }

    @Test
    public void wrongCodeShowsTheErrorAndTheCodeFromTheSmsRetrieverActivates() throws Exception {
        // receivers are checked as on Android 14, where one without an export flag is refused
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        FragmentActivity activity;
        // The property is set only while the activity is being set up, which is when its receivers
        // are registered.
        try {
            activity = openActivationPage("retriever@example.com", "0402223334");
        } finally {
            // Cleared in finally, so the check does not reach later tests.
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        // "12" is not the sent code, so the server refuses it.
        text(activity, R.id.edActivationCode).setText("12");
        view(activity, R.id.btnNext).performClick();
        String error = activity.getString(R.string.registration_dlg_activation_error_message);
        AppTestSupport.waitFor("the activation error", () -> AppTestSupport.dialogTexts(activity).contains(error));
        AppTestSupport.clickInDialog(activity, R.id.buttonOk);

        // what Play services (holding the Retriever's permission) broadcast when the SMS with the app's hash arrives
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.google.android.gms.auth.api.phone.permission.SEND");
        List<String> sent = server.sent();
        // The broadcast carries only the SMS body: the regex removes the leading "SMS to <number>:
        // " from the last text the server recorded.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sent.get(sent.size() - 1).replaceFirst("^SMS to \\S+: ", ""));
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver types the code from the message into the field by itself.
        assertEquals(smsCode(), text(activity, R.id.edActivationCode).getText().toString());
        // After the earlier failure, the code filled in by the retriever is accepted.
        view(activity, R.id.btnNext).performClick();

        String verified = activity.getString(R.string.sms_verify_ok);
        AppTestSupport.waitFor("the verified message", () -> AppTestSupport.dialogTexts(activity).contains(verified));
    }

    // ---- driving the start pages

    /**
     * What a new start of the app's process holds in memory: no word from the server yet on the
     * kept login, and the server info only as it was kept.
     */
    private static void newProcess() throws Exception {
        // A private field of the object that AppSession.getPreferences returns; it is cleared
        // there so the kept login counts as not yet confirmed.
        Field confirmed = UserSession.class.getDeclaredField("loginConfirmed");
        confirmed.setAccessible(true);
        confirmed.setBoolean(AppSession.getInstance().getPreferences(), false);
        // Clears what AppSession keeps in memory, leaving only what was kept across runs.
        AppSession.getInstance().clearCache();
    }


    private static FragmentActivity launch() throws Exception {
        // A plain launch with no extras, as from the launcher icon.
        FragmentActivity activity = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        // Returns once any page other than the splash is showing; null means no page tag has been
        // set yet.
        AppTestSupport.waitFor("a start page after the splash", () -> {
            String page = AppTestSupport.currentPage(activity);
            return page != null && !page.equals("splash");
        });
        return activity;
    }

    /** From the launcher past the welcome page to the landing page. */
    private static FragmentActivity openLoginSelect() throws Exception {
        FragmentActivity activity = launch();
        // With location granted in @Before, one press of continue leaves the welcome page.
        waitForPage(activity, "permission");
        view(activity, R.id.continueButton).performClick();
        waitForPage(activity, "loginSelect");
        return activity;
    }

    /** From the launcher past the welcome page to the login page. */
    private static FragmentActivity openLoginPage() throws Exception {
        FragmentActivity activity = openLoginSelect();
        view(activity, R.id.loginButton).performClick();
        waitForPage(activity, "login");
        return activity;
    }

    /**
     * An account registered with a phone number still to verify, then from the launcher its login
     * up to the activation page.
     */
    private static FragmentActivity openActivationPage(String email, String phone) throws Exception {
        // The same parameter names the app's registration sends; the phone number is what leaves
        // it awaiting activation.
        HashMap<String, Object> params = new HashMap<>();
        params.put("consumer_str_email", email);
        params.put("consumer_str_password", "ride2work");
        params.put("consumer_str_telephone", phone);
        boolean[] answered = {false};
        // The registration goes to the server directly, and the test waits for its answer before
        // going on.
        AppSession.getInstance().getPreferences().register(response -> answered[0] = true, params, "force_skip_cache");
        AppTestSupport.waitFor("the registration answer", () -> answered[0]);
        // Forgets the login that registering stored in the app, so the login page has to be passed
        // again while the account stays on the server.
        AppTestSupport.freshInstall();

        FragmentActivity activity = openLoginPage();
        login(activity, email, "ride2work");
        waitForPage(activity, "terms");
        acceptTerms(activity);
        // A login for an account with an unverified phone ends on the activation page instead of
        // the new PIN.
        waitForPage(activity, "activationCode");
        return activity;
    }

    /** How many dialogs show over the activity. */
    private static int shownDialogs(FragmentActivity activity) {
        int shown = 0;
        // A DialogFragment counts only while its dialog exists and is showing, so a dismissed one
        // that is still attached adds nothing.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                shown++;
            }
        }
        return shown;
    }

    /** The code of the last SMS the stand-in sent. */
    private static String smsCode() {
        List<String> sent = server.sent();
        // Takes the digits after "code is" in the last SMS the server recorded.
        java.util.regex.Matcher code = java.util.regex.Pattern.compile("code is (\\d+)").matcher(sent.get(sent.size() - 1));
        // Fails the test when the last SMS holds no code, instead of returning a wrong value.
        assertTrue(code.find());
        return code.group(1);
    }

    private static void acceptTerms(FragmentActivity activity) throws Exception {
        // The load has to be finished first, because until then the box and OK are disabled and
        // the clicks would do nothing.
        finishTermsLoad(activity);
        view(activity, R.id.cbAgree).performClick();
        view(activity, R.id.btnOk).performClick();
    }

    /** The view of the registration page of that class. */
    private static View formPage(FragmentActivity form, Class<? extends Fragment> page) throws Exception {
        // Registration pages are fragments of RegistrationActivity, so the helper waits until one
        // of the given class has its view.
        AppTestSupport.waitFor("the registration page", () -> form.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> page.isInstance(f) && f.getView() != null));
        // The first fragment of that class is used; the wait above ensures there is one with a
        // view.
        return form.getSupportFragmentManager().getFragments().stream().filter(page::isInstance).findFirst().get().requireView();
    }

    private static void login(FragmentActivity activity, String email, String password) {
        // The fields are found in the page shown, since each TextInputLayout wraps the EditText
        // that gets the text.
        text(activity, R.id.edLoginInput).setText(email);
        text(activity, R.id.edPasswordInput).setText(password);
        // Validation and sending both start from this one click; the callers check the errors or
        // wait for the next page.
        view(activity, R.id.btnLogin).performClick();
    }

    /** The terms WebView loads nothing under Robolectric: its client is told the page finished, as the WebView would. */
    private static void finishTermsLoad(FragmentActivity activity) throws Exception {
        AppTestSupport.waitFor("the terms page", () -> termsWebView(activity) != null);
        WebView web = termsWebView(activity);
        // The client is taken from the shadow WebView and given the URL the WebView was asked to
        // load.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
    }

    private static WebView termsWebView(FragmentActivity activity) {
        // The terms are a child fragment of the current page, found by its tag; the result is null
        // until the child has its view.
        Fragment terms = page(activity).getChildFragmentManager().findFragmentByTag("TermsOfUseFragment");
        return terms != null && terms.getView() != null ? terms.getView().findViewById(R.id.webView) : null;
    }

    private static void waitForPage(FragmentActivity activity, String page) throws Exception {
        // The description names the page, so a timeout shows which page never came.
        AppTestSupport.waitFor("the page " + page, () -> page.equals(AppTestSupport.currentPage(activity)));
    }

    private static Fragment page(FragmentActivity activity) {
        // Each start page is added under its page name as the fragment tag, so the current page
        // name finds its fragment.
        return activity.getSupportFragmentManager().findFragmentByTag(AppTestSupport.currentPage(activity));
    }

    /** A view of the page shown (hidden pages hold views with the same ids). */
    private static View view(FragmentActivity activity, int id) {
        // requireView fails at once if the current page has no view yet, instead of returning
        // another page's view.
        return page(activity).requireView().findViewById(id);
    }

    private static EditText text(FragmentActivity activity, int id) {
        // The ids passed in belong to TextInputLayouts; the text is set on the EditText they wrap.
        return ((TextInputLayout) view(activity, id)).getEditText();
    }
}
