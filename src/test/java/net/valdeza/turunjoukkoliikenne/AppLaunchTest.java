package net.valdeza.turunjoukkoliikenne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import core.AppSession;
import server.StandInServer;

/**
 * The start: the stand-in server, then the app as the launcher opens it (MainApp, AppStartActivity).
 * Saves a screenshot of the first screens to target/ and prints the texts on them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunchTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start(0);
        System.setProperty("app.api_url", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void launcherLoadsFromServerAndOpensTheNextStartPage() throws Exception {
        Activity activity = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        String after = waitForPageAfter("splash", activity);
        screenshot(activity, "target/start-screen.png");
        List<String> texts = texts(activity.getWindow().getDecorView());
        System.out.println("Start page \"" + after + "\": " + texts);
        assertTrue(AppSession.getInstance().hasServerAndShopInfo());
        assertEquals("permission", after);
        assertTrue(texts.contains(activity.getString(R.string.permissions_welcome_text)));
    }

    /** Runs the main looper while the app's HTTP calls answer, until a page other than the given one shows. */
    static String waitForPageAfter(String page, Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String shown = currentPage((FragmentActivity) activity);
            if (shown != null && !shown.equals(page)) {
                return shown;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the start stayed on " + page);
    }

    /** The tag (page name) of the visible start page. */
    static String currentPage(FragmentActivity activity) {
        String shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && fragment.getTag() != null) {
                shown = fragment.getTag();
            }
        }
        return shown;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
