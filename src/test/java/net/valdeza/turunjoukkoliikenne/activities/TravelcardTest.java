/*
 * Drives the travel-card list and detail screens under Robolectric, against one local server
 * shared by the class. The helpers chain together. openList follows the shop link to the list
 * screen and polls until the adapter holds an expected row count. row scrolls a position into view
 * so its holder exists. openDetail clicks a control in a row and builds the detail screen from the
 * intent the list tried to start. save fills both fields and presses save. Nothing is launched by
 * the system here, so each captured intent is handed to a new controller, and the list is paused
 * and resumed so it reloads after a detail screen finishes.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.AppTestSupport;
import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import server.StandInServer;

/** Travel cards: the list from the stand-in (the shop's travel-card link), use, add, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class TravelcardTest {
    /**
     * One instance for the whole class, started before the first test and stopped after the last.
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

    /** The list screen opened by the shop's n-travelcard link, once its cards are in. */
    private static ActivityController<TravelcardListActivity> openList(int rows) throws InterruptedException {
        Intent intent = AppTestSupport.openFromShop("/page/n-travelcard");
        // Fails early if the link leads to some other screen, before an activity is built from the
        // intent.
        assertEquals(TravelcardListActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<TravelcardListActivity> list = Robolectric.buildActivity(TravelcardListActivity.class, intent).setup();
        waitForRows(list.get(), rows);
        return list;
    }

    private static void waitForRows(Activity activity, int rows) throws InterruptedException {
        RecyclerView recycler = activity.findViewById(R.id.travelcard_list);
        // Polls the adapter count instead of sleeping, because the rows arrive from a network
        // response. The count includes the add row, which the tests open at position 1 when the
        // count is 2.
        AppTestSupport.waitFor(rows + " rows", () -> recycler.getAdapter().getItemCount() == rows);
    }

    /** The row at the position, scrolled into view. */
    private static View row(Activity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.travelcard_list);
        // A RecyclerView binds holders only for laid-out positions. Scrolling and then idling the
        // main looper runs layout, so the lookup below does not return null for a row off screen.
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the row's view and opens the detail screen it starts, as the system would. */
    private static ActivityController<TravelcardDetailActivity> openDetail(Activity list, int position, int viewId) {
        row(list, position).findViewById(viewId).performClick();
        // Pops the intent the click asked to start. Robolectric launches nothing, so the test
        // builds the detail screen itself.
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(TravelcardDetailActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(TravelcardDetailActivity.class, started).setup();
    }

    private static void save(Activity detail, String name, String number) {
        ((EditText) detail.findViewById(R.id.travelcard_name_edit)).setText(name);
        ((EditText) detail.findViewById(R.id.travelcard_number_edit)).setText(number);
        detail.findViewById(R.id.button_save).performClick();
    }

    @Test
    public void listsTheUsersCardsAndUsesAddsEditsAndDeletesOne() throws Exception {
        // The list shows the signed-in user's cards, so sign-in comes before the link is opened.
        AppTestSupport.signIn();
        ActivityController<TravelcardListActivity> list = openList(2);
        List<String> card = AppTestSupport.texts(row(list.get(), 0));
        // Row 0 is the card in use, with its number in groups of four and its product and balance
        // texts.
        assertTrue(card.toString(), card.containsAll(List.of("Work card", "In use", "9246 0000 1234 5678",
                "Monthly card", "30-day season", "12.40 €", "Stored value")));
        // Only the shape of the validity range is checked (two texts around " - "), not its dates.
        assertTrue(card.toString(), card.stream().anyMatch(text -> text.matches(".+ - .+")));
        list.get().findViewById(R.id.help_button).performClick();
        Intent help = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("travelcard", help.getStringExtra("HELP_TOPIC"));

        // Add a card from the add row.
        ActivityController<TravelcardDetailActivity> detail = openDetail(list.get(), 1, R.id.add_new_card);
        // A new card has nothing to delete, so the delete button is gone.
        assertEquals(View.GONE, detail.get().findViewById(R.id.button_delete).getVisibility());
        save(detail.get(), "Bus card", "1234 5678 9012");
        // The detail screen finishes only after the save round trip, so the wait is on
        // isFinishing.
        AppTestSupport.waitFor("the saved card", () -> detail.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail.get()).getResultCode());
        // Pausing and resuming makes the list reload; without it, the three-row wait would time
        // out.
        list.pause().resume();
        waitForRows(list.get(), 3);
        // The new card lands at position 1, after the card in use.
        assertTrue(AppTestSupport.texts(row(list.get(), 1)).contains("Bus card"));

        // Use it: it becomes the selected card.
        row(list.get(), 1).findViewById(R.id.use_button).performClick();
        // Using a card moves it to row 0 after a server round trip, so the wait polls row 0's
        // texts.
        AppTestSupport.waitFor("the card in use", () -> AppTestSupport.texts(row(list.get(), 0)).contains("Bus card"));
        assertTrue(AppTestSupport.texts(row(list.get(), 0)).contains("In use"));

        // Edit its name.
        ActivityController<TravelcardDetailActivity> edit = openDetail(list.get(), 0, R.id.edit_details);
        // The edit screen opens pre-filled with the stored number.
        assertEquals("1234 5678 9012", ((EditText) edit.get().findViewById(R.id.travelcard_number_edit)).getText().toString());
        // Same number, new name, so only the rename is tested.
        save(edit.get(), "School card", "1234 5678 9012");
        AppTestSupport.waitFor("the edited card", () -> edit.get().isFinishing());
        list.pause().resume();
        AppTestSupport.waitFor("the new name", () -> AppTestSupport.texts(row(list.get(), 0)).contains("School card"));

        // Delete it after confirming.
        ActivityController<TravelcardDetailActivity> delete = openDetail(list.get(), 0, R.id.edit_details);
        delete.get().findViewById(R.id.button_delete).performClick();
        // Idling lets the confirmation dialog show before its OK button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AppTestSupport.clickInDialog(delete.get(), R.id.buttonOk);
        AppTestSupport.waitFor("the deleted card", () -> delete.get().isFinishing());
        list.pause().resume();
        waitForRows(list.get(), 2);
        assertTrue(AppTestSupport.texts(row(list.get(), 0)).contains("Work card"));
        // Searches the whole window, not just row 0, so the deleted name must be gone from every
        // laid-out row.
        assertFalse(AppTestSupport.texts(list.get().getWindow().getDecorView()).contains("School card"));
    }

    @Test
    public void detailRefusesAMissingNumberAndShowsTheServersReason() throws Exception {
        AppTestSupport.signIn();
        ActivityController<TravelcardListActivity> list = openList(2);
        ActivityController<TravelcardDetailActivity> detail = openDetail(list.get(), 1, R.id.add_new_card);
        save(detail.get(), "Bus card", "");
        TextView invalid = detail.get().findViewById(R.id.travelcard_invalid);
        // Checked right after the click with no wait, so an empty number is refused on the device
        // before any request.
        assertEquals(View.VISIBLE, invalid.getVisibility());
        assertEquals(detail.get().getString(R.string.travelcard_number_missing), invalid.getText().toString());

        // Two digits pass the local check and reach the server. Its refusal text is shown in a
        // dialog, and the screen stays open.
        save(detail.get(), "Bus card", "12");
        AppTestSupport.waitFor("the refusal", () -> AppTestSupport.dialogTexts(detail.get())
                .contains("Check the card number: 8 to 20 digits."));
        assertFalse(detail.get().isFinishing());
    }
}
