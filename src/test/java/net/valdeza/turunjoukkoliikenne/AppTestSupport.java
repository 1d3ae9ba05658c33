package net.valdeza.turunjoukkoliikenne;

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

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import core.AppSession;
import server.StandInServer;

/** Shared by the app's tests: the stand-in server, the wait for its answers, the signed-in user, the screen's texts. */
public final class AppTestSupport {
    public static final String EMAIL = "test@example.com";
    public static final String PASSWORD = "secret123";
    public static final String PIN = "1234";

    private AppTestSupport() {
    }

    /** Starts a stand-in server on a free port and points the app at it; call before the app is created. */
    public static StandInServer startServer() {
        StandInServer server = StandInServer.start(0);
        System.setProperty("app.api_url", "http://127.0.0.1:" + server.port());
        return server;
    }

    /** Runs the main looper while the app's HTTP calls answer, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Signs the seeded user in through the session, as the login page does, and sets the app PIN. */
    public static void signIn() throws InterruptedException {
        boolean[] answered = {false};
        AppSession.getInstance().getPreferences().login(EMAIL, PASSWORD, response -> answered[0] = true);
        waitFor("the login answer", () -> answered[0]);
        AppSession.getInstance().setUserName(PIN);
    }

    /** The tag (page name) of the last visible fragment. */
    public static String currentPage(FragmentActivity activity) {
        String shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && fragment.getTag() != null) {
                shown = fragment.getTag();
            }
        }
        return shown;
    }

    /** The texts of the visible text views under the view. */
    public static List<String> texts(View view) {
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

    public static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
