package net.valdeza.turunjoukkoliikenne.activities.ui.phonechange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;
import com.google.android.material.textfield.TextInputLayout;

import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.AppTestSupport;
import net.valdeza.turunjoukkoliikenne.activities.SettingsUserInfoActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import api.ApiClient;
import core.AppSession;
import server.StandInServer;

/** Adding or changing the phone number with an SMS code (PhoneChangeActivity). */
@RunWith(RobolectricTestRunner.class)
public class PhoneChangeActivityTest {
    /**
     * Shared by every test; its sent() log grows across tests, so checks either count from a size
     * read beforehand or take the last message.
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

    @Before
    public void signIn() throws InterruptedException {
        // Wipes stored app state, then signs in, so each test starts with the same signed-in user.
        AppTestSupport.freshInstall();
        AppTestSupport.signIn();
    }

    /** The open message dialog, once the app is idle. */
    private static Dialog dialog(FragmentActivity activity) throws InterruptedException {
        // Polls until a fragment tagged AlertDialogs exists and its dialog is showing, then
        // returns that dialog.
        AppTestSupport.waitFor("a message dialog", () -> {
            DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AlertDialogs");
            return shown != null && shown.getDialog() != null && shown.getDialog().isShowing();
        });
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AlertDialogs")).getDialog();
    }

    private static String lastSmsCode() {
        List<String> sent = server.sent();
        // Reads only the newest logged message; a message ending '... code is 4821' yields '4821'.
        // The test fails if that message has no code, and an empty log throws.
        Matcher code = Pattern.compile("code is (\\d+)").matcher(sent.get(sent.size() - 1));
        assertTrue(code.find());
        return code.group(1);
    }

    /** Opens the phone change screen from user info, as the user does, and waits for the page with that field. */
    private static FragmentActivity openFromUserInfo(ActivityController<SettingsUserInfoActivity> info) throws InterruptedException {
        // By default, the screen must open on the number entry page.
        return openFromUserInfo(info, R.id.phone_validator_input_layout);
    }

    /**
     * field names the page the screen must open on: the number field for a new change, or the code
     * field when a number is still waiting for its code.
     */
    private static FragmentActivity openFromUserInfo(ActivityController<SettingsUserInfoActivity> info, int field) throws InterruptedException {
        info.get().findViewById(R.id.phone_edit_icon).performClick();
        Intent started = shadowOf(info.get()).getNextStartedActivity();
        assertEquals(PhoneChangeActivity.class.getName(), started.getComponent().getClassName());
        FragmentActivity phone = Robolectric.buildActivity(PhoneChangeActivity.class, started).setup().get();
        // Waiting for the field rather than idling once covers a page that appears only after a
        // server answer.
        AppTestSupport.waitFor("the first page", () -> page(phone).findViewById(field) != null);
        return phone;
    }

    /** The view of the page shown in the screen's container. */
    private static View page(FragmentActivity phone) {
        Fragment shown = phone.getSupportFragmentManager().findFragmentById(R.id.container);
        // An empty, detached view stands in while no page is attached, so findViewById returns
        // null and waitFor keeps polling instead of throwing.
        return shown != null && shown.getView() != null ? shown.getView() : new View(phone);
    }

    private static void enterNumber(FragmentActivity phone, String number) {
        ((TextInputLayout) page(phone).findViewById(R.id.phone_validator_input_layout)).getEditText().setText(number);
        page(phone).findViewById(R.id.btnNext).performClick();
    }

    private static void pressEnter(View field) {
        // Sends a full down-and-up pair, as a keyboard's Enter key does.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static void waitForCodePage(FragmentActivity phone) throws InterruptedException {
        // The code page counts as ready only once the loading dialog has also gone, meaning the
        // request that sent the SMS has finished.
        AppTestSupport.waitFor("the code page", () -> page(phone).findViewById(R.id.edActivationCode) != null
                && phone.getSupportFragmentManager().findFragmentByTag("LoadingDialog") == null);
    }

    @Test
    public void aNewNumberIsVerifiedWithTheSmsCodeAndShowsInUserInfo() throws Exception {
        ActivityController<SettingsUserInfoActivity> info = Robolectric.buildActivity(SettingsUserInfoActivity.class).setup();
        // User info first shows the number stored for the signed-in consumer.
        assertEquals(AppSession.getInstance().getPreferences().getConsumer().getPhoneNumber(),
                ((TextView) info.get().findViewById(R.id.settings_phone_number_edit)).getText().toString());
        FragmentActivity phone = openFromUserInfo(info);
        // Counted before submitting, so that exactly one new SMS can be checked.
        int sentBefore = server.sent().size();

        enterNumber(phone, "040 765 4321");
        waitForCodePage(phone);
        assertEquals("one SMS for the new number", sentBefore + 1, server.sent().size());
        // The local '040 765 4321' goes out in international form, '+358407654321', which is also
        // the text the code page displays.
        assertTrue(server.sent().get(server.sent().size() - 1).startsWith("SMS to +358407654321"));
        assertEquals("+358407654321", ((TextView) page(phone).findViewById(R.id.phone_number_display)).getText().toString());

        ((TextInputLayout) page(phone).findViewById(R.id.edActivationCode)).getEditText().setText(lastSmsCode());
        page(phone).findViewById(R.id.btnNext).performClick();
        Dialog done = dialog(phone);
        assertTrue(AppTestSupport.texts(done.getWindow().getDecorView()).contains(phone.getString(R.string.phone_number_changed)));
        done.findViewById(R.id.buttonOk).performClick();
        AppTestSupport.waitFor("the screen to close", phone::isFinishing);
        // Dismissing the success dialog closes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());

        // Pausing and resuming makes user info show the stored number again, which is now the new
        // one.
        info.pause().resume();
        assertEquals("+358407654321", ((TextView) info.get().findViewById(R.id.settings_phone_number_edit)).getText().toString());
    }

    @Test
    public void aRefusedNumberAndAWrongCodeShowTheirMessagesAndThePendingNumberAsksForItsCodeAgain() throws Exception {
        ActivityController<SettingsUserInfoActivity> info = Robolectric.buildActivity(SettingsUserInfoActivity.class).setup();
        FragmentActivity phone = openFromUserInfo(info);

        // The server refuses '123'; its reason appears both in the dialog and as the field's
        // error.
        enterNumber(phone, "123");
        Dialog refused = dialog(phone);
        assertTrue(AppTestSupport.texts(refused.getWindow().getDecorView()).contains("The phone number 123 cannot be used."));
        assertEquals("The phone number 123 cannot be used.",
                String.valueOf(((TextInputLayout) page(phone).findViewById(R.id.phone_validator_input_layout)).getError()));
        refused.findViewById(R.id.buttonOk).performClick();

        // Enter on the field checks the number first and sends it in international form.
        EditText field = ((TextInputLayout) page(phone).findViewById(R.id.phone_validator_input_layout)).getEditText();
        int sentBefore = server.sent().size();
        // '12ab' is rejected locally with the invalid-phone message. The later check reads the
        // message at index sentBefore, so this attempt must not have logged an SMS.
        field.setText("12ab");
        pressEnter(field);
        assertEquals(phone.getString(R.string.text_validator_invalid_phone),
                String.valueOf(((TextInputLayout) page(phone).findViewById(R.id.phone_validator_input_layout)).getError()));
        field.setText("040 999 8877");
        pressEnter(field);
        waitForCodePage(phone);
        // '040 999 8877' is the first number after the count to get an SMS, addressed to
        // '+358409998877'.
        assertTrue(server.sent().get(sentBefore).startsWith("SMS to +358409998877"));
        ((TextInputLayout) page(phone).findViewById(R.id.edActivationCode)).getEditText().setText("0000");
        // '0000' must be refused with the activation error dialog; dismissing that dialog closes
        // the screen with RESULT_CANCELED.
        page(phone).findViewById(R.id.btnNext).performClick();
        Dialog wrong = dialog(phone);
        assertTrue(AppTestSupport.texts(wrong.getWindow().getDecorView())
                .contains(phone.getString(R.string.registration_dlg_activation_error_message)));
        wrong.findViewById(R.id.buttonOk).performClick();
        AppTestSupport.waitFor("the screen to close", phone::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(phone).getResultCode());
        // Hands user info the cancelled result as though it came back from the phone screen.
        shadowOf(info.get()).receiveResult(new Intent(info.get(), PhoneChangeActivity.class), Activity.RESULT_CANCELED, null);

        // The number still waits for its code: the screen opens on the code page.
        FragmentActivity again = openFromUserInfo(info, R.id.edActivationCode);
        waitForCodePage(again);
        assertEquals("+358409998877", ((TextView) page(again).findViewById(R.id.phone_number_display)).getText().toString());
        ((TextInputLayout) page(again).findViewById(R.id.edActivationCode)).getEditText().setText(lastSmsCode());
        // The code from the earlier SMS is still accepted for the pending number.
        page(again).findViewById(R.id.btnNext).performClick();
        assertTrue(AppTestSupport.texts(dialog(again).getWindow().getDecorView())
                .contains(again.getString(R.string.phone_number_changed)));
    }

    @Test
    public void theSmsRetrieverBroadcastFillsInAndSubmitsTheCode() throws Exception {
        FragmentActivity phone = openFromUserInfo(Robolectric.buildActivity(SettingsUserInfoActivity.class).setup());
        enterNumber(phone, "0401112233");
        waitForCodePage(phone);

        // what Play services (holding the Retriever's permission) broadcast when the SMS with the app's hash arrives
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        List<String> sent = server.sent();
        Bundle sms = new Bundle();
        sms.putParcelable(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS);
        // Strips the 'SMS to <number>: ' prefix of the server log, leaving only the message body
        // as the broadcast's text.
        sms.putString(SmsRetriever.EXTRA_SMS_MESSAGE, sent.get(sent.size() - 1).replaceFirst("^SMS to [^:]*: ", ""));
        // Sent through the activity's context; the code must land in editTextCode and be submitted
        // with no button press, which the success dialog below confirms.
        phone.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(sms));

        Dialog done = dialog(phone);
        assertEquals(lastSmsCode(), ((TextView) page(phone).findViewById(R.id.editTextCode)).getText().toString());
        assertTrue(AppTestSupport.texts(done.getWindow().getDecorView()).contains(phone.getString(R.string.phone_number_changed)));
    }

    @Test
    public void aSessionTheServerNoLongerKnowsShowsWrongCredentials() throws Exception {
        // One-slot flag that the callback lambda can set.
        boolean[] loggedOut = {false};
        // Logging out on the server ends its session, so the screen's first request meets an
        // unknown login.
        ApiClient.getInstance().call("logout", new JSONObject(), answer -> loggedOut[0] = true);
        AppTestSupport.waitFor("the server to forget the login", () -> loggedOut[0]);

        FragmentActivity phone = openFromUserInfo(Robolectric.buildActivity(SettingsUserInfoActivity.class).setup());

        assertTrue(AppTestSupport.texts(dialog(phone).getWindow().getDecorView())
                .contains(phone.getString(R.string.wrong_credentials)));
    }

    @Test
    public void theShopsPhoneLinkOpensTheScreenForAUserWithoutAPhone() throws Exception {
        // A second fresh install drops the user that @Before signed in, so this test runs as
        // another account.
        AppTestSupport.freshInstall();
        boolean[] answered = {false};
        // Login answers asynchronously; the flag holds the test until it does, before the shop
        // link is opened.
        AppSession.getInstance().getPreferences().login("new@example.com", "password1", answer -> answered[0] = true);
        AppTestSupport.waitFor("the login answer", () -> answered[0]);

        // The shop's phone page link must resolve to PhoneChangeActivity, which must then open on
        // the number page.
        Intent started = AppTestSupport.openFromShop("/page/n-phonenumber");

        assertEquals(PhoneChangeActivity.class.getName(), started.getComponent().getClassName());
        FragmentActivity phone = Robolectric.buildActivity(PhoneChangeActivity.class, started).setup().get();
        AppTestSupport.waitFor("the number page", () -> page(phone).findViewById(R.id.phone_validator_input_layout) != null);
    }
}
