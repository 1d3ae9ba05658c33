package app.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import net.valdeza.turunjoukkoliikenne.AppTestSupport;
import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.SelectPaymentPrePurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelOrderWizardActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.folix.FolixOrderWizardActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import core.AppSession;
import purchase.PurchaseObject;
import server.StandInServer;

/**
 * The shop tab: the shop page from the stand-in, and its buy links handled by the WebViewClient the
 * tab installs.
 */
@RunWith(RobolectricTestRunner.class)
public class WebShopFragmentTest {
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
    }

    @Test
    public void shopLinksFetchTheProductAndOpenItsPurchaseScreen() throws Exception {
        AppTestSupport.signIn();
        String page = download(shadowOf(shop(AppTestSupport.openMain()).webView).getLastLoadedUrl());
        assertTrue(page, page.contains("Logged in as " + AppTestSupport.EMAIL));

        Map<String, Class<?>> routes = Map.of("buy-101", PurchaseActivity.class,
                "buy-201", TravelOrderWizardActivity.class, "buy-301", FolixOrderWizardActivity.class);
        for (Map.Entry<String, Class<?>> route : routes.entrySet()) {
            Intent started = AppTestSupport.openFromShop(path(href(page, route.getKey())));
            assertEquals(route.getKey(), route.getValue().getName(), started.getComponent().getClassName());
            PurchaseObject purchase = (PurchaseObject) started.getSerializableExtra("PURCHASEOBJECT");
            assertEquals(route.getKey().substring(4), purchase.getSelection().getId());
        }
    }

    @Test
    public void withoutAPaymentMethodTheBuyGoesToPaymentSelectionAndAProductNotSoldIsRefused() throws Exception {
        boolean[] answered = {false};
        AppSession.getInstance().getPreferences().login("new@example.com", "password1", response -> answered[0] = true);
        AppTestSupport.waitFor("the login answer", () -> answered[0]);
        Intent started = AppTestSupport.openFromShop("/shop/n-buy/101");
        assertEquals(SelectPaymentPrePurchaseActivity.class.getName(), started.getComponent().getClassName());

        // 103 is sold only in the airport shop
        MainActivity main = AppTestSupport.openMain();
        WebView webView = shop(main).webView;
        String notSold = System.getProperty("app.api_url") + "/shop/n-buy/103";
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request(notSold)));
        AppTestSupport.waitFor("the refusal", () -> AppTestSupport.dialogTexts(main)
                .contains(main.getString(R.string.not_buyable_now)));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static WebShopFragment shop(MainActivity main) {
        return (WebShopFragment) main.getSupportFragmentManager().findFragmentByTag("fragmentWebShop");
    }

    private static String path(String link) {
        return link.substring(System.getProperty("app.api_url").length());
    }

    private static String href(String page, String id) {
        Matcher matcher = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(id, matcher.find());
        return matcher.group(1);
    }

    private static String download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A tap on a link, as the WebView hands it to its client. */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }
}
