package net.valdeza.turunjoukkoliikenne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import core.AppSession;
import server.StandInServer;

/**
 * The start: the stand-in server, then the app as the launcher opens it (MainApp, AppStartActivity).
 * Saves a screenshot of the first start page to target/ and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunchTest {
    /**
     * Its address is set in app.api_url before the activity is built.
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
    public void launcherLoadsFromServerAndOpensTheNextStartPage() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        // waitFor runs the main looper between checks. currentPage is null until some visible
        // fragment has a tag.
        AppTestSupport.waitFor("a start page after the splash", () -> {
            String page = AppTestSupport.currentPage(activity);
            return page != null && !page.equals("splash");
        });
        // The path is relative to the working directory, so the target directory must already
        // exist there.
        AppTestSupport.screenshot(activity, "target/start-screen.png");
        List<String> texts = AppTestSupport.texts(activity.getWindow().getDecorView());
        String page = AppTestSupport.currentPage(activity);
        System.out.println("Start page \"" + page + "\": " + texts);
        assertTrue(AppSession.getInstance().hasServerAndShopInfo());
        assertEquals("permission", page);
        assertTrue(texts.contains(activity.getString(R.string.permissions_welcome_text)));
    }
}
