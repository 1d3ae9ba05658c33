package app.ticket.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.AppTestSupport;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import core.AppSession;
import server.StandInServer;

/**
 * Validating the shown ticket by drawing the vehicle's pattern: the tickets tab's title row opens
 * the pattern, the stand-in stamps the ticket and the outcome dialog shows; or the app tells why
 * not: no connection, a ticket that has ended, an e-mail address not yet confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternDialogFragmentTest {
    /**
     * Started once for the class; the clock-offset test changes it and then resets it.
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
    public void drawnPatternStampsTheTicketOrTellsWhyNot() throws Exception {
        MainActivity activity = AppTestSupport.openHome().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        activity.findViewById(R.id.menu_products).performClick();
        RecyclerView rows = activity.findViewById(R.id.product_display_list);
        // Only needs one row, because every test clicks the child at index 0.
        AppTestSupport.runUntil("the ticket's rows", () -> rows.getChildCount() > 0);

        rows.getChildAt(0).performClick();
        // patternView waits until the grid is laid out, because draw computes cell positions from
        // its width and height.
        View pattern = patternView(fragments);
        // One or two cells are no pattern: nothing is sent and the grid stays.
        draw(pattern, 1, 2);
        // A condition that always holds still runs one 100 ms looper step, so any answer or dialog
        // change would have happened before the assertions below.
        AppTestSupport.runUntil("a moment", () -> true);
        assertNull(fragments.findFragmentByTag("validationComplete"));
        // The pattern dialog is still showing after the short draw.
        assertTrue(dialog(fragments, "PatternDialogFragment").getDialog().isShowing());

        // Cells 1, 5 and 9 form the diagonal from top-left to bottom-right.
        draw(pattern, 1, 5, 9);
        // The result fragment is added before its Dialog exists, so both are polled.
        AppTestSupport.runUntil("the validation result", () -> dialog(fragments, "validationComplete") != null
                && dialog(fragments, "validationComplete").getDialog() != null);
        DialogFragment result = dialog(fragments, "validationComplete");
        assertTrue(result instanceof ValidationSuccessDialog);
        List<String> texts = AppTestSupport.texts(result.getDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Day ticket"));
        // Matches a two-digit hour and minute followed by a full stop.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("Ticket validated at \\d\\d:\\d\\d\\.")));
        // The pattern fragment is removed once the result shows.
        assertNull(fragments.findFragmentByTag("PatternDialogFragment"));
        // Closing the result lets the next click open a fresh pattern dialog.
        result.getDialog().findViewById(R.id.validation_result_ok).performClick();

        // Without a connection the app says so.
        AppTestSupport.pointApiAt(AppTestSupport.closedAddress());
        rows.getChildAt(0).performClick();
        // Cells 3, 5 and 7 form the other diagonal, drawn on a newly opened grid.
        draw(patternView(fragments), 3, 5, 7);
        AppTestSupport.runUntil("the connection message", () -> AppTestSupport.dialogTexts(activity)
                .contains(activity.getString(R.string.dlg_bad_connection_message)));
        // Points the client back at the class's server for the tests that follow.
        AppTestSupport.pointApiAt("http://127.0.0.1:" + server.port());
    }

    @Test
    public void endedTicketIsRefused() throws Exception {
        MainActivity activity = AppTestSupport.openHome().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        activity.findViewById(R.id.menu_products).performClick();
        RecyclerView rows = activity.findViewById(R.id.product_display_list);
        AppTestSupport.runUntil("the ticket's rows", () -> rows.getChildCount() > 0);

        // A day later by the server's clock the day ticket has ended: it refuses the stamp and says why.
        server.setClockOffset(Duration.ofHours(25).toMillis());
        try {
            rows.getChildAt(0).performClick();
            draw(patternView(fragments), 1, 5, 9);
            AppTestSupport.runUntil("the validation result", () -> dialog(fragments, "validationComplete") != null
                    && dialog(fragments, "validationComplete").getDialog() != null);
            DialogFragment result = dialog(fragments, "validationComplete");
            assertTrue(result instanceof ValidationFailureDialog);
            List<String> texts = AppTestSupport.texts(result.getDialog().getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("Day ticket"));
            assertTrue(texts.toString(), texts.contains("The ticket is not valid now."));
            assertNull(fragments.findFragmentByTag("PatternDialogFragment"));
        } finally {
            server.setClockOffset(0);
        }
    }

    @Test
    public void unverifiedEmailIsAskedFirst() throws Exception {
        // A new account whose e-mail address is not yet confirmed, with a day ticket from a share code.
        AppTestSupport.freshInstall();
        HashMap<String, Object> params = new HashMap<>();
        params.put("consumer_str_email", "unconfirmed@example.com");
        params.put("consumer_str_password", "ride2work");
        // One flag per asynchronous call: registration first, then the share code.
        boolean[] answered = {false, false};
        AppSession.getInstance().getPreferences().register(response -> answered[0] = true, params, "force_skip_cache");
        AppTestSupport.waitFor("the registration answer", () -> answered[0]);
        AppSession.getInstance().getPreferences().redeemShareCode("DAYPASS", response -> answered[1] = true);
        AppTestSupport.waitFor("the share code answer", () -> answered[1]);
        // openMain is used instead of openHome, because openHome would wipe this session and sign
        // in the seeded user.
        MainActivity activity = AppTestSupport.openMain();
        FragmentManager fragments = activity.getSupportFragmentManager();
        activity.findViewById(R.id.menu_products).performClick();
        RecyclerView rows = activity.findViewById(R.id.product_display_list);
        // Waits for the ticket's title, which only appears after the redeemed ticket has loaded.
        AppTestSupport.runUntil("the ticket's rows", () -> AppTestSupport.texts(rows).contains("Day ticket"));

        rows.getChildAt(0).performClick();
        draw(patternView(fragments), 1, 5, 9);
        AppTestSupport.runUntil("the e-mail message", () -> AppTestSupport.dialogTexts(activity)
                .contains(activity.getString(R.string.dlg_need_verify_email_message)));
        assertTrue(AppTestSupport.dialogTexts(activity).contains(activity.getString(R.string.dlg_need_verify_email_title)));
        // The pattern dialog is gone once the e-mail message shows.
        assertNull(fragments.findFragmentByTag("PatternDialogFragment"));
    }

    private static DialogFragment dialog(FragmentManager fragments, String tag) {
        return (DialogFragment) fragments.findFragmentByTag(tag);
    }

    private static View patternView(FragmentManager fragments) throws InterruptedException {
        // Waits until the dialog exists, has a Dialog, and its grid has a non-zero width after
        // layout.
        AppTestSupport.runUntil("the pattern grid", () -> dialog(fragments, "PatternDialogFragment") != null
                && dialog(fragments, "PatternDialogFragment").getDialog() != null
                && dialog(fragments, "PatternDialogFragment").getDialog().findViewById(R.id.patternView).getWidth() > 0);
        return dialog(fragments, "PatternDialogFragment").getDialog().findViewById(R.id.patternView);
    }

    /** Drags a finger over the grid's cells (1 to 9, row by row). */
    private static void draw(View grid, int... cells) {
        // The cell size is one third of the smaller content side, so the cells are square. For
        // example, 600 by 900 px of content gives cells of 200 px.
        float size = Math.min(grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight(),
                grid.getHeight() - grid.getPaddingTop() - grid.getPaddingBottom()) / 3f;
        // Centres the 3 × size square inside the padding. With 600 by 900 px of content and 200 px
        // cells, left gets no offset and top gets (900 − 600) / 2 = 150 px.
        float left = grid.getPaddingLeft() + (grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight() - 3 * size) / 2;
        float top = grid.getPaddingTop() + (grid.getHeight() - grid.getPaddingTop() - grid.getPaddingBottom() - 3 * size) / 2;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cell numbers count from 1, row by row. For cell 5, (4 % 3 + 0.5) × 200 = 300 px
            // across, and y is 150 + (4 / 3 + 0.5) × 200 = 450 px.
            float x = left + ((cells[i] - 1) % 3 + 0.5f) * size;
            float y = top + ((cells[i] - 1) / 3 + 0.5f) * size;
            // All events share one down time. The first is ACTION_DOWN and the rest are
            // ACTION_MOVE, each 1 ms apart, so the view sees a single continuous drag.
            grid.dispatchTouchEvent(MotionEvent.obtain(time, time + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                // The gesture ends with ACTION_UP at the last cell, 1 ms after the last move. With
                // one cell, the gesture is just DOWN then UP.
                grid.dispatchTouchEvent(MotionEvent.obtain(time, time + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }
}
