package app.ticket.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.AppTestSupport;
import net.valdeza.turunjoukkoliikenne.activities.ui.BaseFragment;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import clock.ServerClock;
import core.AppSession;
import model.CacheRule;
import server.StandInServer;

/**
 * The ticket's barcode full screen: the tickets tab's barcode row opens it, and it closes once the
 * ticket's validity has ended.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeDialogTest {
    /**
     * 8000 ms of remaining validity. runUntil sleeps 50 ms in each of its 200 rounds, so one wait
     * spans at least 10 s of real time, which is enough for the ticket to end during the closing
     * wait.
     */
    private static final long ENDS_IN_MS = 8000;

    /**
     * Shared by both tests: it is started once before any activity is built and stopped after the
     * last test.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        // Sets app.api_url before any activity of the class is built, so every screen the tests
        // open calls this server.
        server = AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void barcodeShowsTheTicketUntilItEnds() throws Exception {
        // A day ticket shared to the user a day ago, less a few seconds: it ends in a moment.
        AppTestSupport.signIn();
        // Duration.ofDays(1) is 86,400,000 ms, so the offset is −86,392,000 ms: the server's clock
        // runs that far behind while the share code is redeemed.
        server.setClockOffset(-(Duration.ofDays(1).toMillis() - ENDS_IN_MS));
        // A one-element array, because the callback lambda can only capture an effectively final
        // local.
        boolean[] answered = {false};
        AppSession.getInstance().getPreferences().redeemShareCode("DAYPASS", response -> answered[0] = true);
        AppTestSupport.waitFor("the share code answer", () -> answered[0]);
        // Back to real time, so the ticket's end and all later server answers are judged by the
        // same clock as System.currentTimeMillis().
        server.setClockOffset(0);

        // openHome wipes the local session and signs in again, so the shared ticket seen below has
        // to come back from the server's answers after that sign-in.
        MainActivity activity = AppTestSupport.openHome().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        activity.findViewById(R.id.menu_products).performClick();
        RecyclerView rows = activity.findViewById(R.id.product_display_list);
        // The click below targets adapter position 1, so the test waits until a view holder exists
        // there.
        AppTestSupport.runUntil("the ticket's rows", () -> rows.findViewHolderForAdapterPosition(1) != null);
        // The shared ticket is the second one: the arrow down shows it.
        activity.findViewById(R.id.down_fab).performClick();
        // Read after the down arrow, so this is the newly selected ticket. Its original id shows
        // it came from the DAYPASS share code.
        CacheRule ticket = ((BaseFragment) fragments.findFragmentByTag("fragmentProducts")).getSelectedTicket();
        assertEquals("SHARE-DAYPASS", ticket.getOriginalId());
        // Waits for the list to show the shared ticket's subtitle, so the rows clicked next belong
        // to that ticket and not the first one.
        AppTestSupport.runUntil("the shared ticket's rows", () -> AppTestSupport.texts(rows).contains(ticket.getSubtitle()));

        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The DialogFragment is found by tag first, but its Dialog is only created and shown on
        // later looper turns, so all three conditions are polled.
        AppTestSupport.runUntil("the barcode", () -> barcode(fragments) != null && barcode(fragments).getDialog() != null
                && barcode(fragments).getDialog().isShowing());
        Dialog dialog = barcode(fragments).getDialog();
        assertEquals("Day ticket", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        ImageView image = dialog.findViewById(R.id.displayBarcodeImage);
        // The image's drawable is a BitmapDrawable holding the rendered QR code, and its decoded
        // text must equal the ticket's value.
        assertEquals(ticket.getValue(), decode(((BitmapDrawable) image.getDrawable()).getBitmap()));

        // The app reloads the tickets when this one ends, and the barcode closes.
        AppTestSupport.runUntil("the barcode closed", () -> barcode(fragments) == null);
        // The Dialog kept from before is checked, since the fragment lookup now returns null.
        assertFalse(dialog.isShowing());
        // The dialog must not have closed before the ticket's validity time.
        assertTrue(System.currentTimeMillis() >= ticket.getValidTime());
    }

    @Test
    public void theBarcodeStillShowsItsTicketAfterTheHomeScreenIsRecreatedOrRestored() throws Exception {
        // The controller is kept, not just the activity, because the test drives recreate and the
        // save and destroy cycle through it.
        ActivityController<MainActivity> home = AppTestSupport.openHome();
        MainActivity activity = home.get();
        activity.findViewById(R.id.menu_products).performClick();
        RecyclerView rows = activity.findViewById(R.id.product_display_list);
        AppTestSupport.runUntil("the ticket's rows", () -> rows.findViewHolderForAdapterPosition(1) != null);
        CacheRule ticket = ((BaseFragment) activity.getSupportFragmentManager().findFragmentByTag("fragmentProducts"))
                .getSelectedTicket();
        // Copied out now, because later lookups happen on new activity instances.
        String title = ticket.getTitle();
        // The app knows the server's time to the second, so the ticket it just got is valid by it a moment later.
        AppTestSupport.waitFor("the ticket valid", () -> ticket.isValidAt(ServerClock.getInstance().now()));
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // shownTitle returns null until a barcode is showing, so calling equals on the non-null
        // title handles the null case.
        AppTestSupport.runUntil("the barcode", () -> title.equals(shownTitle(home.get())));

        // a change of configuration makes the home screen again
        home.recreate();
        // home.get() is called inside the lambda, because after recreate the controller holds a
        // new MainActivity with its own fragment manager.
        AppTestSupport.runUntil("the barcode again", () -> title.equals(shownTitle(home.get())));

        // the app's process ended in the background, and the user comes back to it
        Bundle state = new Bundle();
        // saveInstanceState between stop and destroy writes the fragments' state into the bundle,
        // as the system does before ending a process.
        home.pause().stop().saveInstanceState(state).destroy();
        // A new controller with the same intent, set up from the saved bundle, must rebuild the
        // barcode dialog from the restored fragment state alone.
        ActivityController<MainActivity> restored = Robolectric.buildActivity(MainActivity.class, home.getIntent()).setup(state);
        AppTestSupport.runUntil("the restored barcode", () -> title.equals(shownTitle(restored.get())));
    }

    /** The title on the barcode showing over the activity; null when none shows. */
    private static String shownTitle(FragmentActivity activity) {
        // Returns null in three cases: no fragment with the tag, no Dialog yet, or a Dialog that
        // is not showing.
        DialogFragment shown = barcode(activity.getSupportFragmentManager());
        if (shown == null || shown.getDialog() == null || !shown.getDialog().isShowing()) {
            return null;
        }
        return ((TextView) shown.getDialog().findViewById(R.id.title)).getText().toString();
    }

    private static DialogFragment barcode(FragmentManager fragments) {
        // Returns null when no fragment with this tag has been added.
        return (DialogFragment) fragments.findFragmentByTag("BarcodeDialog");
    }

    /**
     * Copies the ARGB pixels row by row (the stride is the width) into a luminance source, turns
     * it into black and white with HybridBinarizer, and reads it as a QR code. The reader throws
     * when it finds no code, which fails the test.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
