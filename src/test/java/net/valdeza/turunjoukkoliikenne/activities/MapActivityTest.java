/*
 * Robolectric tests check that the map page URL, app.api_url followed by /page/map, is loaded into
 * a WebView by two hosts: the main screen's map tab, and MapActivity when given that URL as its
 * url extra. The map-tab test turns on the region's SHOW_MAP_WARNING property to check that the
 * warning dialog appears on the first visit only. It removes the property afterwards, because
 * RegionConfig is a shared singleton. The last test reports a renderer killed by the system and
 * checks that a live, configured WebView is back in place. mapView locates the view through
 * whichever MapWebFragment currently has one.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.AppTestSupport;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.journey.MapWebFragment;
import server.StandInServer;
import util.RegionConfig;

/** The map: the main screen's map tab and MapActivity load the map page from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    /**
     * One server for the whole class, started before the first test and stopped after the last.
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

    /** The map tab's id in the bottom navigation (MainActivity.MENU_MAP). */
    private static final int MAP_TAB = 42004;

    private static String mapPage() {
        // Reads the property on each call, so the URL follows whatever API address is current.
        return System.getProperty("app.api_url") + "/page/map";
    }

    private static WebView mapView(FragmentActivity activity) {
        // Only a MapWebFragment that has a view counts; one without a view is skipped. The
        // AssertionError makes a missing map fail the test instead of throwing a null pointer
        // error.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MapWebFragment && fragment.getView() != null) {
                return fragment.requireView().findViewById(R.id.webView);
            }
        }
        throw new AssertionError("no map page");
    }

    @Test
    public void mapTabLoadsTheMapPageAndWarnsOnceWhereTheRegionAsks() throws Exception {
        // A signed-in session is set up before the main screen is opened.
        AppTestSupport.signIn();
        MainActivity main = AppTestSupport.openMain();
        // Set on the live region configuration; the finally block removes it, so later tests see
        // no warning.
        RegionConfig.getInstance().getCurrent().setProperty("SHOW_MAP_WARNING", "true");
        try {
            main.findViewById(MAP_TAB).performClick();
            // Idling runs the fragment transaction and page load queued by the tab click.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(mapPage(), shadowOf(mapView(main)).getLastLoadedUrl());
            assertEquals(View.VISIBLE, mapView(main).getVisibility());
            assertTrue(AppTestSupport.dialogTexts(main).contains(main.getString(R.string.moving_to_route_quide_service)));
            // The dialog is dismissed before switching tabs, so the second check sees only dialogs
            // opened by the second visit.
            AppTestSupport.clickInDialog(main, R.id.buttonOk);

            // Leaving for the shop tab and returning must not show the warning again.
            main.findViewById(R.id.menu_shop).performClick();
            main.findViewById(MAP_TAB).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(AppTestSupport.dialogTexts(main).contains(main.getString(R.string.moving_to_route_quide_service)));
        } finally {
            RegionConfig.getInstance().getCurrent().remove("SHOW_MAP_WARNING");
        }
    }

    @Test
    public void mapActivityLoadsThePageItIsGiven() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("url", mapPage());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mapPage(), shadowOf(mapView(map)).getLastLoadedUrl());
        // Given a url, MapActivity keeps its toolbar GONE.
        assertEquals(View.GONE, map.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void aGoneRendererLeavesALiveWebViewInItsPlace() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("url", mapPage());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Held so that the page can be compared against the view looked up after the renderer is
        // gone.
        WebView gone = mapView(map);
        // the system killed the page's renderer to reclaim memory
        assertTrue(shadowOf(gone).getWebViewClient().onRenderProcessGone(gone, new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                // false means the renderer was killed rather than crashed, which is the path this
                // test covers.
                return false;
            }

            @Override
            public int rendererPriorityAtExit() {
                return WebView.RENDERER_PRIORITY_BOUND;
            }
        }));
        // Looked up again because the handler must put a WebView in place that is not destroyed
        // and has JavaScript enabled, set up like the first one.
        WebView web = mapView(map);
        assertFalse(shadowOf(web).wasDestroyCalled());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
