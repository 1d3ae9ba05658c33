/*
 * Drives the re-purchase screen with Robolectric against a server that is started once for the
 * whole class. Each test reaches RePurchaseActivity in one of two ways: by tapping the last row of
 * the home screen's products list (openFromTicket), or by building the launching intent directly.
 * It then clicks the screen's buttons and inspects the intents the activity starts. The first test
 * follows each started intent into its own built activity: the receipt web view, the multi-tab
 * feedback form, and finally PurchaseActivity. The other tests cut the network, swap the product
 * id, or give the ticket its own receipt address, and check what changes.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.AppTestSupport;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview.ConsumerGetFileWebViewActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import core.AppSession;
import model.CacheRule;
import purchase.PurchaseObject;
import server.StandInServer;

/** An earlier purchase, opened from its ticket: buy it again, its receipt and feedback. */
@RunWith(RobolectricTestRunner.class)
public class RePurchaseActivityTest {
    /**
     * One instance serves every test in the class; it is created in startServer and stopped in
     * stopServer.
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

    @Test
    public void theTicketsPurchaseIsBoughtAgainWithItsReceiptAndFeedback() throws Exception {
        // setup() runs the activity through create, start and resume, so the product's name,
        // description and price are already laid out when the texts are collected.
        RePurchaseActivity purchase = Robolectric.buildActivity(RePurchaseActivity.class, openFromTicket()).setup().get();
        // Each assertion message prints the whole list, so a failure shows what the screen
        // displayed instead.
        List<String> texts = AppTestSupport.texts(purchase.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Day ticket"));
        assertTrue(texts.toString(), texts.contains("Unlimited trips for 24 hours."));
        assertTrue(texts.toString(), texts.contains("8.00 EUR"));

        purchase.findViewById(R.id.open_receipt_button).performClick();
        // getNextStartedActivity consumes the started intent it returns, so each button's intent
        // is read right after its click and does not turn up again for the later buttons.
        Intent receipt = shadowOf(purchase).getNextStartedActivity();
        ConsumerGetFileWebViewActivity file = Robolectric.buildActivity(ConsumerGetFileWebViewActivity.class, receipt).setup().get();
        // The receipt activity holds its WebView as the first child of R.id.container.
        // Robolectric's WebView does not fetch pages, so the last loaded URL is fetched with
        // download to check the receipt's content.
        WebView page = (WebView) ((ViewGroup) file.findViewById(R.id.container)).getChildAt(0);
        String receiptPage = download(shadowOf(page).getLastLoadedUrl());
        assertTrue(receiptPage, receiptPage.contains("Purchase P999") && receiptPage.contains("Total 8.00 EUR"));

        purchase.findViewById(R.id.feedback_button).performClick();
        Intent feedback = shadowOf(purchase).getNextStartedActivity();
        CustomerMultiFeedbackActivity giving = Robolectric.buildActivity(CustomerMultiFeedbackActivity.class, feedback).setup().get();
        TabLayout tabs = giving.findViewById(R.id.pageTabs);
        assertEquals("Tell us how your trip went", tabs.getTabAt(0).getText().toString());
        // The text is entered only after the second tab is selected, since that is where the test
        // expects R.id.feedback.
        tabs.getTabAt(1).select();
        giving.<android.widget.EditText>findViewById(R.id.feedback).setText("The bus was on time.");
        giving.findViewById(R.id.buttonOk).performClick();
        // The test does not assert right after the click; it waits until a dialog on the feedback
        // activity shows the feedback_sent string.
        AppTestSupport.waitFor("the feedback sent", () -> AppTestSupport.dialogTexts(giving)
                .contains(giving.getString(R.string.feedback_sent)));

        // The purchase screen is not started synchronously by the click. The lambda therefore
        // stores each polled intent in a one-element array, because a lambda can only capture
        // effectively final locals and cannot assign a plain local variable.
        purchase.findViewById(R.id.repurchase_button).performClick();
        Intent[] started = {null};
        AppTestSupport.waitFor("the purchase screen", () -> (started[0] = shadowOf(purchase).getNextStartedActivity()) != null);
        assertEquals(PurchaseActivity.class.getName(), started[0].getComponent().getClassName());
        // The new purchase keeps the ticket's product selection id and carries the earlier
        // transaction as its original id. The re-purchase screen finishes itself once it has
        // handed over.
        PurchaseObject again = (PurchaseObject) started[0].getSerializableExtra("PURCHASEOBJECT");
        assertEquals("102", again.getSelection().getId());
        assertEquals("P999", again.getOriginalId());
        assertTrue(purchase.isFinishing());
    }

    @Test
    public void offlineOrNoLongerSoldTheTicketIsNotBoughtAgain() throws Exception {
        // The screen is opened while still connected, because openFromTicket loads the home screen
        // and its ticket rows from the server.
        Intent open = openFromTicket();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before it is cleared so the finally block can restore it,
        // and the second half of this test, which needs the server, runs connected again.
        android.net.NetworkInfo connected = network.getActiveNetworkInfo();
        RePurchaseActivity purchase = Robolectric.buildActivity(RePurchaseActivity.class, open).setup().get();
        // The network is cleared only after setup, so the screen loads normally and only the
        // repurchase click sees no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        try {
            purchase.findViewById(R.id.repurchase_button).performClick();
            // Idling the main looper lets the work posted by the click run and show the
            // bad-connection dialog before the dialog's text is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(AppTestSupport.dialogTexts(purchase).contains(purchase.getString(R.string.dlg_bad_connection_message)));
            assertNull(shadowOf(purchase).getNextStartedActivity());
        } finally {
            shadowOf(network).setActiveNetworkInfo(connected);
        }

        // 103 is sold only in the airport shop
        CacheRule ticket = (CacheRule) open.getSerializableExtra("PRODUCT");
        // The JSON is copied by parsing its string form, so changing productId leaves the
        // CacheRule held in the original intent untouched.
        JSONObject other = new JSONObject(ticket.getJson().toString()).put("productId", "103");
        // new Intent(open) copies the extras and putExtra replaces only PRODUCT, so every other
        // extra stays as the ticket row set it.
        RePurchaseActivity notSold = Robolectric.buildActivity(RePurchaseActivity.class,
                new Intent(open).putExtra("PRODUCT", new CacheRule(other))).setup().get();
        notSold.findViewById(R.id.repurchase_button).performClick();
        AppTestSupport.waitFor("the refusal", () -> AppTestSupport.dialogTexts(notSold)
                .contains(notSold.getString(R.string.not_buyable_now)));
        assertNull(shadowOf(notSold).getNextStartedActivity());
        // Unlike the first test, a refusal leaves the screen open and starts nothing.
        assertFalse(notSold.isFinishing());
    }

    @Test
    public void aReceiptWithItsOwnAddressOpensOutsideTheApp() throws Exception {
        // Starts from an empty install and signs in again, then asks for the transactions with
        // force_skip_cache. The profile's ticket list is read only after that request's callback
        // has set loaded.
        AppTestSupport.freshInstall();
        AppTestSupport.signIn();
        boolean[] loaded = {false};
        AppSession.getInstance().getPreferences().requestTransactions(response -> loaded[0] = true, null, "force_skip_cache");
        AppTestSupport.waitFor("the tickets", () -> loaded[0]);
        CacheRule ticket = AppSession.getInstance().getPreferences().getProfileInfo().getTickets().get(0);
        // Adds a receiptUrl to a parsed copy of the first ticket's JSON. The intent is then built
        // by hand with TRANSACTION_ID and PRODUCT, the two extras this screen is given here.
        JSONObject json = new JSONObject(ticket.getJson().toString()).put("receiptUrl", "https://receipts.example.org/P999");
        RePurchaseActivity purchase = Robolectric.buildActivity(RePurchaseActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RePurchaseActivity.class).putExtra("TRANSACTION_ID", "P999").putExtra("PRODUCT", new CacheRule(json))).setup().get();
        purchase.findViewById(R.id.open_receipt_button).performClick();
        Intent receipt = shadowOf(purchase).getNextStartedActivity();
        // With a receiptUrl present, the receipt button hands an ACTION_VIEW intent for that
        // address to the system instead of opening the in-app web view used in the first test.
        assertEquals(Intent.ACTION_VIEW, receipt.getAction());
        assertEquals("https://receipts.example.org/P999", receipt.getDataString());
    }

    /** Signs in, opens the tickets tab and taps the seeded ticket's purchase row; the screen it starts. */
    private static Intent openFromTicket() throws Exception {
        MainActivity main = AppTestSupport.openHome().get();
        // Switching to the products tab starts loading the rows, which appear only after the load,
        // hence the runUntil below.
        main.findViewById(R.id.menu_products).performClick();
        RecyclerView rows = main.findViewById(R.id.product_display_list);
        AppTestSupport.runUntil("the ticket's rows", () -> rows.getChildCount() > 0);
        // The purchase row is the adapter's last item; with 5 items, last is 4. Scrolling first
        // makes RecyclerView lay out that row, because findViewHolderForAdapterPosition returns
        // null for positions that are not laid out.
        int last = rows.getAdapter().getItemCount() - 1;
        rows.scrollToPosition(last);
        AppTestSupport.runUntil("the purchase row", () -> rows.findViewHolderForAdapterPosition(last) != null);
        rows.findViewHolderForAdapterPosition(last).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Fails here if the tap opened any other screen, so callers can rely on the returned
        // intent targeting RePurchaseActivity.
        assertEquals(RePurchaseActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    private static String download(String url) throws Exception {
        // Reads the whole response body as UTF-8; try-with-resources closes the stream even when
        // reading throws.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
