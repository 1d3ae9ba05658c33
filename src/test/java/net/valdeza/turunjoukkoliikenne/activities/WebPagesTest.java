/*
 * Checks that the help, terms of use, about and single web page screens point their WebView at
 * addresses built from the app.api_url base, and that the local server serves the expected text
 * there. The test first signs in and waits for a forced server and shop info load, so login and
 * session details are in place before any screen is built. loadedPage polls each screen until its
 * WebView reports a loaded URL, and fetch downloads that URL over HTTP to check its content.
 * freshInstall runs after each test, so signed-in state does not carry into other classes' tests
 * run in the same process.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.AppTestSupport;
import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import core.AppSession;
import server.StandInServer;

/**
 * The help, terms of use, about and single web page screens load their pages from the stand-in's
 * URL template ({command}/{shop}/{login}/ plus the page's parameters).
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void forget() {
        AppTestSupport.freshInstall();
    }

    @Test
    public void helpTermsAboutAndWebPageLoadTheStandInsPages() throws Exception {
        // Also reset at the start, so the test does not depend on what ran before it.
        AppTestSupport.freshInstall();
        AppTestSupport.signIn();
        // A one-element array lets the callback lambda set a flag the wait can poll. A local
        // boolean cannot be reassigned from inside a lambda.
        boolean[] loaded = {false};
        AppSession.getInstance().loadServerAndShopInfo(response -> loaded[0] = true, "force_skip_cache");
        AppTestSupport.waitFor("the server info", () -> loaded[0]);
        String base = System.getProperty("app.api_url") + "/page/";
        // For example, user id 7 with digest ab gives login/7/ab.
        String login = "login/" + AppSession.getInstance().getUserId() + "/" + AppSession.getInstance().getUserDigest();
        String language = AppSession.getInstance().getCurrentLanguage();

        // as the login page's help button starts it
        Intent help = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra("HELP_TOPIC", "login");
        String helpPage = loadedPage(Robolectric.buildActivity(HelpActivity.class, help).setup());
        // The help topic from the intent becomes a path segment, with the language last; for
        // language en that is base + help/oulu/login/en.
        assertEquals(base + "help/oulu/login/" + language, helpPage);
        assertTrue(fetch(helpPage).contains("Help on login."));

        String termsPage = loadedPage(Robolectric.buildActivity(TermsOfUseActivity.class).setup());
        // Only the prefix is fixed for the terms page, so only the prefix is asserted.
        assertTrue(termsPage, termsPage.startsWith(base + "license/oulu/"));
        assertTrue(fetch(termsPage).contains("Tickets are personal"));

        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        String aboutPage = loadedPage(about);
        // The about page carries the login segment and ends with a slash.
        assertEquals(base + "about/oulu/" + login + "/", aboutPage);
        assertTrue(fetch(aboutPage).contains("Public-transport tickets for the Oulu region."));
        // turned, the screen is made again and loads the page again
        about.recreate();
        assertEquals(aboutPage, loadedPage(about));

        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebFragmentActivity.class)
                .putExtra("url", base + "timetables/oulu/");
        assertEquals(base + "timetables/oulu/", loadedPage(Robolectric.buildActivity(WebFragmentActivity.class, page).setup()));
    }

    /** The address the screen's web view was told to load. */
    private static String loadedPage(ActivityController<? extends FragmentActivity> controller) throws Exception {
        WebView[] web = {null};
        // The view is looked up inside the poll because it may not exist until its fragment is
        // attached. The assignment keeps the found view for the return below.
        AppTestSupport.waitFor("the web page", () -> (web[0] = controller.get().findViewById(R.id.webView)) != null
                && shadowOf(web[0]).getLastLoadedUrl() != null);
        return shadowOf(web[0]).getLastLoadedUrl();
    }

    /** The page's text as the stand-in serves it. */
    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The URL is the assertion message, so a failed status names the page.
        assertEquals(url, 200, connection.getResponseCode());
        // try-with-resources closes the stream even if reading throws.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
