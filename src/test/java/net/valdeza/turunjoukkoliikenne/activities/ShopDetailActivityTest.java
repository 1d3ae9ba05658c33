/*
 * Builds the product page from a product JSON passed as the Product extra, and checks what the
 * page shows and what its Buy button does. Each test starts from a fresh install and sign-in. The
 * JSON is the selection that PurchaseFlowTest.offer puts in a purchase intent, so the page sees
 * the same fields as the shop's product. A buyable product leads to PurchaseActivity, and the page
 * finishes once that returns RESULT_OK; a product marked not buyable shows a refusal dialog and
 * starts nothing.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.AppTestSupport;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import purchase.PurchaseObject;
import server.StandInServer;

/** The product page: name, price, VAT and details, and its Buy button. */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailActivityTest {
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
        // Runs before each test, so neither test depends on what the other left signed in or
        // cached.
        AppTestSupport.freshInstall();
        AppTestSupport.signIn();
    }

    @Test
    public void theProductPageShowsTheProductAndBuysIt() throws Exception {
        ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, page(product("101"))).setup().get();
        List<String> texts = AppTestSupport.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Single ticket"));
        // Either decimal separator is accepted, since the shown price depends on the number format
        // in use.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("3,30") || t.contains("3.30")));
        // vat_string holds a {vat} placeholder; replacing it with 10 gives the exact line the page
        // should show.
        assertTrue(texts.toString(), texts.contains(detail.getString(R.string.vat_string).replace("{vat}", "10")));
        assertTrue(texts.toString(), texts.contains("One trip, transfers within 90 minutes."));
        // The validity is given in seconds: 90 * 60 = 5400 for the 90-minute ticket.
        assertTrue(texts.toString(), texts.contains(util.FormatUtils.formatValidity(detail, 90 * 60)));

        detail.findViewById(R.id.shop_detail_buy_button).performClick();
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), buy.getComponent().getClassName());
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, buy).setup().get();
        assertTrue(AppTestSupport.texts(purchase.getWindow().getDecorView()).contains("Single ticket"));
        // Returning RESULT_OK for the buy intent is what makes the product page finish.
        shadowOf(detail).receiveResult(buy, Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aProductNoLongerSoldIsRefused() throws Exception {
        // Copies product 101 and overrides its id, its name and buyable=false, so only those
        // fields differ from the first test.
        JSONObject airport = product("101").put("id", "103").put("name", "Airport bus ticket").put("buyable", false);
        ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, page(airport)).setup().get();
        detail.findViewById(R.id.shop_detail_buy_button).performClick();
        AppTestSupport.waitFor("the refusal", () -> AppTestSupport.dialogTexts(detail)
                .contains(detail.getString(R.string.not_buyable_now)));
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(detail.isFinishing());
    }

    /** The product as the shop's products answer gives it. */
    private static JSONObject product(String id) throws Exception {
        Intent offer = PurchaseFlowTest.offer(id);
        // The selection's JSON form is the product exactly as the purchase flow carries it.
        return ((PurchaseObject) offer.getSerializableExtra("PURCHASEOBJECT")).getSelection().toJson();
    }

    private static Intent page(JSONObject product) {
        // The product is passed as a JSON string, not as a serialized object.
        return new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class)
                .putExtra("Product", product.toString());
    }
}
