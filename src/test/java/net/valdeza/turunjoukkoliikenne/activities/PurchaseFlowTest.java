/*
 * Robolectric tests walk the ticket purchase screens against a StandInServer, each from a freshly
 * installed, signed-in app. offer() asks for products through the session preferences and wraps
 * the returned PurchaseObject in a PurchaseActivity intent. Robolectric launches nothing itself,
 * so each screen is built from the intent the previous one recorded, and its result is handed back
 * with receiveResult. Payment completes only when markPaid posts to the server's test endpoint,
 * after which the ticket appears in the profile. The tests also cover adding a payment method, PIN
 * lockout with and without a login, a server refusal, option variants and fingerprint
 * confirmation.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;


import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.AppTestSupport;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.ticket.dialog.FingerprintSheet;
import auth.AuthManager;
import core.AppSession;
import model.CacheRule;
import model.ProfileInfo;
import purchase.PurchaseObject;
import server.StandInServer;

/**
 * Buying a ticket: the purchase screen, the PIN confirmation, the payment at the stand-in; choosing
 * the payment method; changing the PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {
    /**
     * One server for the class, started before the first test and stopped after the last.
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
    public void signIn() throws Exception {
        // A fresh install followed by sign-in gives every test the same account and PIN, whatever
        // the previous test changed.
        AppTestSupport.freshInstall();
        AppTestSupport.signIn();
    }

    @Test
    public void buyingATicketAsksThePinOpensThePaymentPageAndAddsTheTicketOncePaid() throws Exception {
        // Offer 101 must show as Single ticket at 3,30 with Card; the price is matched with either
        // decimal separator.
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, offer("101")).setup().get();
        List<String> texts = AppTestSupport.texts(purchase.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Single ticket"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("3,30") || t.contains("3.30")));
        assertTrue(texts.toString(), texts.contains("Card"));

        purchase.findViewById(R.id.purchaseButton).performClick();
        Intent confirm = shadowOf(purchase).getNextStartedActivity();
        assertEquals(AcceptPurchaseActivity.class.getName(), confirm.getComponent().getClassName());
        AcceptPurchaseActivity accept = Robolectric.buildActivity(AcceptPurchaseActivity.class, confirm).setup().get();
        EditText pin = accept.findViewById(R.id.pinEdit);
        // A four-digit PIN is checked as soon as it is typed; the first miss shows the invalid-PIN
        // message with {attempt} set to 1.
        pin.setText("9999");
        assertTrue(AppTestSupport.texts(accept.getWindow().getDecorView())
                .contains(accept.getString(R.string.dlg_pin_invalid_message).replace("{attempt}", "1")));
        // The correct PIN finishes the screen with RESULT_OK without any button press.
        pin.setText(AppTestSupport.PIN);
        assertTrue(accept.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(accept).getResultCode());

        // Given OK, the purchase screen calls the server asynchronously before it starts the
        // payment page, so the started intent is polled for.
        shadowOf(purchase).receiveResult(confirm, Activity.RESULT_OK, null);
        // A one-element array lets the lambda keep the intent it found.
        Intent[] page = {null};
        AppTestSupport.waitFor("the payment page", () -> (page[0] = shadowOf(purchase).getNextStartedActivity()) != null);
        assertEquals(ProcessingPaymentActivity.class.getName(), page[0].getComponent().getClassName());
        // The newest id the server recorded belongs to this purchase; it is used to check the page
        // URL and to mark the purchase paid.
        List<String> purchases = server.purchaseIds();
        String purchaseId = purchases.get(purchases.size() - 1);
        ProcessingPaymentActivity payment = Robolectric.buildActivity(ProcessingPaymentActivity.class, page[0]).setup().get();
        assertTrue(AppTestSupport.texts(payment.getWindow().getDecorView()).contains(payment.getString(R.string.payment_page_loading)));
        ViewGroup container = payment.findViewById(R.id.webContainer);
        // The WebView is the container's first child.
        WebView web = (WebView) container.getChildAt(0);
        assertEquals(System.getProperty("app.api_url") + "/page/pay/" + purchaseId, shadowOf(web).getLastLoadedUrl());
        // Robolectric loads no pages, so the finished callback is called by hand; after it the
        // container must be visible.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, container.getVisibility());

        // the user leaves the page unpaid
        payment.onBackPressed();
        assertTrue(payment.isFinishing());
        // The payment screen's result is handed back; with the purchase unpaid, the purchase
        // screen must report the payment as pending.
        shadowOf(purchase).receiveResult(page[0], shadowOf(payment).getResultCode(), null);
        AppTestSupport.waitFor("the unpaid answer", () -> AppTestSupport.dialogTexts(purchase)
                .contains(purchase.getString(R.string.purchase_payment_pending)));
        AppTestSupport.clickInDialog(purchase, R.id.buttonOk);

        // Once the server holds the purchase as paid, pressing Buy again must report it done and
        // put a ticket with this id into the profile; both are polled together.
        markPaid(purchaseId);
        purchase.findViewById(R.id.purchaseButton).performClick();
        AppTestSupport.waitFor("the paid answer and the tickets", () -> AppTestSupport.dialogTexts(purchase)
                .contains(purchase.getString(R.string.purchase_done)) && hasTicket(purchaseId));
        AppTestSupport.clickInDialog(purchase, R.id.buttonOk);
        assertTrue(purchase.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());
    }

    @Test
    public void withoutAPaymentMethodTheUserAddsOneAndThePurchaseGoesOn() throws Exception {
        boolean[] answered = {false};
        // Logs in as another account, which must have no payment method, because the selection
        // screen is expected to list none.
        AppSession.getInstance().getPreferences().login("new@example.com", "password1", response -> answered[0] = true);
        AppTestSupport.waitFor("the login answer", () -> answered[0]);
        // The same offer, retargeted at SelectPaymentPrePurchaseActivity.
        Intent intent = offer("101").setClass(RuntimeEnvironment.getApplication(), SelectPaymentPrePurchaseActivity.class);
        SelectPaymentPrePurchaseActivity select = Robolectric.buildActivity(SelectPaymentPrePurchaseActivity.class, intent)
                .setup().get();
        assertTrue(AppTestSupport.texts(select.getWindow().getDecorView()).contains(select.getString(R.string.select_payment_none)));

        select.findViewById(R.id.btnAdd).performClick();
        Intent add = shadowOf(select).getNextStartedActivity();
        AddConsumerAccountActivity adding = Robolectric.buildActivity(AddConsumerAccountActivity.class, add).setup().get();
        // Tapping the layout adds a card; the adding screen finishes asynchronously, so finishing
        // is polled.
        adding.findViewById(R.id.addPaymentMethodLayout).performClick();
        AppTestSupport.waitFor("the card added", adding::isFinishing);
        shadowOf(select).receiveResult(add, shadowOf(adding).getResultCode(), null);
        RecyclerView accounts = select.findViewById(R.id.list);
        // RecyclerView creates child views only during layout, so it is measured and laid out at a
        // fixed size before its children are counted.
        accounts.measure(0, 0);
        accounts.layout(0, 0, 1080, 1920);
        assertEquals(1, accounts.getChildCount());

        // Picking the new account must start PurchaseActivity for the same offer.
        accounts.getChildAt(0).findViewById(R.id.paymentView).performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, next).setup().get();
        List<String> texts = AppTestSupport.texts(purchase.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Single ticket") && texts.contains("Card"));
        // Once the purchase screen answers OK, the selection screen finishes with OK too.
        shadowOf(select).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
    }

    @Test
    public void aLockedPinAsksForANewPinWhichThenConfirmsThePurchase() throws Exception {
        // With the login dropped but the PIN kept, lockout must lead to setting a new PIN rather
        // than logging out; the next test covers the signed-in case.
        AppSession.getInstance().clearSession(); // a user without a login, the PIN kept
        AcceptPurchaseActivity accept = confirmScreen().get();
        EditText pin = accept.findViewById(R.id.pinEdit);
        // Each four-digit setText counts as one attempt, and three wrong attempts in a row lock
        // the PIN.
        for (String wrong : new String[]{"1111", "2222", "3333"}) {
            pin.setText(wrong);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppTestSupport.dialogTexts(accept).contains(accept.getString(R.string.dlg_pin_logout_message)));
        AppTestSupport.clickInDialog(accept, R.id.buttonOk);
        Intent change = shadowOf(accept).getNextStartedActivity();
        assertEquals(ChangePinActivity.class.getName(), change.getComponent().getClassName());
        // The extra marks the PIN change as opened from the purchase confirmation.
        assertTrue(change.getBooleanExtra("FromAcceptPurchase", false));

        ChangePinActivity changing = Robolectric.buildActivity(ChangePinActivity.class, change).setup().get();
        EditText newPin = changing.findViewById(R.id.pinEdit);
        // The new PIN is typed twice; a different second entry shows the mismatch message, so the
        // pair is typed again.
        newPin.setText("5678");
        newPin.setText("5679");
        assertTrue(AppTestSupport.texts(changing.getWindow().getDecorView()).contains(changing.getString(R.string.change_pin_mismatch)));
        newPin.setText("5678");
        newPin.setText("5678");
        assertTrue(changing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(changing).getResultCode());

        // After the change, the old PIN is refused as attempt 1 again and the new PIN confirms the
        // purchase.
        shadowOf(accept).receiveResult(change, Activity.RESULT_OK, null);
        pin.setText(AppTestSupport.PIN);
        assertTrue(AppTestSupport.texts(accept.getWindow().getDecorView())
                .contains(accept.getString(R.string.dlg_pin_invalid_message).replace("{attempt}", "1")));
        pin.setText("5678");
        assertTrue(accept.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(accept).getResultCode());
    }

    @Test
    public void aLockedPinLogsTheSignedInUserOut() throws Exception {
        // Signed in from @Before, so the same lockout must log the user out and start
        // AppStartActivity with appStartActivityNextStage set to 7.
        AcceptPurchaseActivity accept = confirmScreen().get();
        EditText pin = accept.findViewById(R.id.pinEdit);
        for (String wrong : new String[]{"1111", "2222", "3333"}) {
            pin.setText(wrong);
        }
        shadowOf(Looper.getMainLooper()).idle();
        AppTestSupport.clickInDialog(accept, R.id.buttonOk);
        assertFalse(AuthManager.getInstance().isLoggedIn());
        Intent start = shadowOf(accept).getNextStartedActivity();
        assertEquals(AppStartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(7, start.getIntExtra("appStartActivityNextStage", 0));
        assertTrue(accept.isFinishing());
    }

    @Test
    public void aPurchaseTheServerRefusesShowsItsReason() throws Exception {
        // an on-demand ride bought without its pickup place and time
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, offer("301")).setup().get();
        // Offer 301 needs a pickup place and time; without them the server refuses, and its
        // message text must appear as given while the screen stays open.
        purchase.findViewById(R.id.purchaseButton).performClick();
        Intent confirm = shadowOf(purchase).getNextStartedActivity();
        // The PIN screen is skipped by handing OK straight back.
        shadowOf(purchase).receiveResult(confirm, Activity.RESULT_OK, null);
        AppTestSupport.waitFor("the refusal", () -> AppTestSupport.dialogTexts(purchase)
                .contains("Choose the pickup place and time first."));
        assertFalse(purchase.isFinishing());
    }

    @Test
    public void theBuyerPicksAVariantWhichGoesWithThePurchase() throws Exception {
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, offer("102")).setup().get();
        ViewGroup variants = purchase.findViewById(R.id.variantOptionsLayout);
        // Each variant row reads "name: value"; offer 102 starts at Zone A, and its picker must
        // list the other values.
        assertTrue(AppTestSupport.texts(variants).contains("Zone: Zone A"));

        variants.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppTestSupport.dialogTexts(purchase).containsAll(List.of("Zone", "Zone A", "Zones A-B", "Oulu and Kempele")));
        ListView values = ((DialogFragment) purchase.getSupportFragmentManager().findFragmentByTag("OptionPickerDialog"))
                .requireDialog().findViewById(R.id.list);
        // Item 1 is Zones A-B; picking it must close the picker and update the row.
        values.performItemClick(values.getAdapter().getView(1, null, values), 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppTestSupport.dialogTexts(purchase).isEmpty());
        assertTrue(AppTestSupport.texts(variants).contains("Zone: Zones A-B"));

        purchase.findViewById(R.id.purchaseButton).performClick();
        PurchaseObject confirmed = (PurchaseObject) shadowOf(purchase).getNextStartedActivity().getSerializableExtra("PURCHASEOBJECT");
        // The choice travels as the option's code, AB under selected_options.zone, not as its
        // label.
        assertEquals("AB", confirmed.getSelection().toJson().getJSONObject("selected_options").getString("zone"));
    }

    @Test
    public void aFingerprintConfirmsThePurchase() throws Exception {
        // the device has a fingerprint enrolled
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        // With biometrics able to authenticate, the confirmation screen must offer the fingerprint
        // prompt text.
        biometrics.setCanAuthenticate(true);
        AcceptPurchaseActivity accept = confirmScreen().get();
        assertTrue(AppTestSupport.texts(accept.getWindow().getDecorView()).contains(accept.getString(R.string.accept_purchase_pin_finger)));

        accept.findViewById(R.id.confirmButton).performClick();
        // The shadow prompt reports success; idling runs the callback that finishes the screen.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(accept.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(accept).getResultCode());
    }

    @Test
    public void theFingerprintSheetClosesOnBackAndStaysClosedWhenTheScreenIsRecreated() throws Exception {
        // Below Android 9 the confirmation shows the app's own sheet, as FingerprintHelper does.
        ActivityController<AcceptPurchaseActivity> accept = confirmScreen();
        // Counts how many times the sheet's callback runs.
        int[] confirmed = {0};
        String cancel = accept.get().getString(R.string.dlg_common_button_cancel);
        new FingerprintSheet("Confirm", "", cancel, () -> confirmed[0]++)
                .show(accept.get().getSupportFragmentManager(), "FingerprintSheet");
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the sheet's dialog must call the callback once and remove the fragment.
        sheet(accept.get()).requireDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, confirmed[0]);
        assertNull(sheet(accept.get()));

        new FingerprintSheet("Confirm", "", cancel, () -> confirmed[0]++)
                .show(accept.get().getSupportFragmentManager(), "FingerprintSheet");
        shadowOf(Looper.getMainLooper()).idle();
        // A sheet showing when the screen is recreated must not come back with it.
        accept.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sheet(accept.get()));
    }

    private static DialogFragment sheet(AcceptPurchaseActivity accept) {
        return (DialogFragment) accept.getSupportFragmentManager().findFragmentByTag("FingerprintSheet");
    }

    /** The PIN screen the purchase screen opens for the Buy button. */
    private static ActivityController<AcceptPurchaseActivity> confirmScreen() throws Exception {
        // Offer 101, then Buy; returned as a controller so that callers can recreate the screen.
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, offer("101")).setup().get();
        purchase.findViewById(R.id.purchaseButton).performClick();
        Intent confirm = shadowOf(purchase).getNextStartedActivity();
        return Robolectric.buildActivity(AcceptPurchaseActivity.class, confirm).setup();
    }

    /** The intent the shop tab gives PurchaseActivity: the products answer for those ids. */
    static Intent offer(String... ids) throws InterruptedException {
        // The products callback runs later, so its PurchaseObject is kept in an array and waited
        // for.
        PurchaseObject[] offer = {null};
        AppSession.getInstance().getPreferences().fetchProducts(new ArrayList<>(List.of(ids)), null, (purchase, response) -> {
            offer[0] = purchase;
            return true;
        });
        AppTestSupport.waitFor("the products", () -> offer[0] != null);
        return new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class)
                .putExtra("PURCHASEOBJECT", offer[0]);
    }

    private static boolean hasTicket(String purchaseId) {
        ProfileInfo profile = AppSession.getInstance().getPreferences().getProfileInfo();
        // The profile may not be loaded yet; waitFor keeps calling until it is.
        if (profile == null) {
            return false;
        }
        for (CacheRule ticket : profile.getTickets()) {
            // Matching both the original id and the title counts only this purchase's single
            // ticket.
            if (purchaseId.equals(ticket.getOriginalId()) && ticket.getTitle().equals("Single ticket")) {
                return true;
            }
        }
        return false;
    }

    /** The billing service's word to the stand-in: the purchase is paid. */
    private static void markPaid(String purchaseId) throws Exception {
        // Posts the purchase id as JSON to the server's test_mark_paid path and requires a 200
        // answer.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/api/test_mark_paid").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"purchase_id\":\"" + purchaseId + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        // Closing the response stream ends the exchange.
        connection.getInputStream().close();
    }
}
