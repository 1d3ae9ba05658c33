package app.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import net.valdeza.turunjoukkoliikenne.AppTestSupport;
import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.SelectPaymentPrePurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelOrderWizardActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.folix.FolixOrderWizardActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import auth.AuthManager;
import core.AppSession;
import purchase.PurchaseObject;
import server.StandInServer;

/**
 * The shop tab: the shop page from the stand-in, its buy and account links handled by the
 * WebViewClient the tab installs, and the external shops it loads.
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

        // buy-two-101 is the n-product link: product 101, quantity 2
        Map<String, Class<?>> routes = Map.of("buy-101", PurchaseActivity.class, "buy-two-101", PurchaseActivity.class,
                "buy-201", TravelOrderWizardActivity.class, "buy-301", FolixOrderWizardActivity.class);
        for (Map.Entry<String, Class<?>> route : routes.entrySet()) {
            Intent started = AppTestSupport.openFromShop(path(href(page, route.getKey())));
            assertEquals(route.getKey(), route.getValue().getName(), started.getComponent().getClassName());
            PurchaseObject purchase = (PurchaseObject) started.getSerializableExtra("PURCHASEOBJECT");
            assertEquals(route.getKey().replaceAll("\\D", ""), purchase.getSelection().getId());
        }
    }

    @Test
    public void anExternalShopLoadsInTheShopTabAndTheUserGoesBackToTheMainShop() throws Exception {
        AppTestSupport.signIn();
        MainActivity main = AppTestSupport.openMain();
        WebView webView = shop(main).webView;
        String mainShop = shadowOf(webView).getLastLoadedUrl();
        View shopsButton = main.findViewById(R.id.external_shops_button);
        assertEquals(View.VISIBLE, shopsButton.getVisibility());

        shopsButton.performClick();
        shopButton("Airport bus").performClick();
        assertTrue(download(shadowOf(webView).getLastLoadedUrl()).contains("Airport bus ticket"));
        // its buy link sells what that shop sells
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                request(System.getProperty("app.api_url") + "/shop/n-buy/103")));
        Intent[] started = {null};
        AppTestSupport.waitFor("the purchase screen", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals("103", ((PurchaseObject) started[0].getSerializableExtra("PURCHASEOBJECT")).getSelection().getId());

        shopsButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonBackMainShop).performClick();
        assertEquals(mainShop, shadowOf(webView).getLastLoadedUrl());

        // a shop with its own web address: its outside links open outside the app, not in the tab
        shopsButton.performClick();
        shopButton("Event tickets").performClick();
        String eventShop = shadowOf(webView).getLastLoadedUrl();
        assertTrue(download(eventShop).contains("Tickets for concerts and matches"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                request("https://www.example.org/events")));
        Intent outside = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.example.org/events", outside.getDataString());
        assertEquals(eventShop, shadowOf(webView).getLastLoadedUrl());
        // a mail link, with no server part, stays out of the tab too
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                request("mailto:tickets@example.org")));
        assertEquals(eventShop, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theAccountLinksLogOutOrGoToTheUserSelection() throws Exception {
        AppTestSupport.signIn();
        Intent start = AppTestSupport.openFromShop("/page/n-logout");
        assertEquals(AppStartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(13, start.getIntExtra("appStartActivityNextStage", 0));
        assertFalse(AuthManager.getInstance().isLoggedIn());

        // with a valid ticket the user is asked first
        AppTestSupport.signIn();
        boolean[] loaded = {false};
        AppSession.getInstance().getPreferences().requestTransactions(response -> loaded[0] = true, null, "force_skip_cache");
        AppTestSupport.waitFor("the tickets", () -> loaded[0]);
        MainActivity main = AppTestSupport.openMain();
        WebView webView = shop(main).webView;
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                request(System.getProperty("app.api_url") + "/page/n-goto-userselect")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppTestSupport.dialogTexts(main).contains(main.getString(R.string.you_have_valid_tickets_message)));
        AppTestSupport.clickInDialog(main, R.id.buttonOk);
        Intent[] started = {null};
        AppTestSupport.waitFor("the start screen", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(AppStartActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(7, started[0].getIntExtra("appStartActivityNextStage", 0));
        assertFalse(AuthManager.getInstance().isLoggedIn());
    }

    /** The button of that shop in the external shops dialog. */
    private static Button shopButton(String name) {
        LinearLayout buttons = ShadowDialog.getLatestDialog().findViewById(R.id.dialogExternalShopButtons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i) instanceof Button && name.equals(((Button) buttons.getChildAt(i)).getText().toString())) {
                return (Button) buttons.getChildAt(i);
            }
        }
        throw new AssertionError("no shop " + name);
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
