package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.AppTestSupport;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import storage.AppDataStore;
import server.StandInServer;

/** Service info interests: the tag groups of the served alerts (ServiceInfoManageSubjectsActivity) and ticking subjects (ServiceInfoSearchActivity). */
@RunWith(RobolectricTestRunner.class)
public class ServiceInfoTest {
    /** The traffic tab's id in the bottom navigation (MainActivity.MENU_TRAFFIC). */
    private static final int TRAFFIC_TAB = 42003;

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
    public void signIn() throws InterruptedException {
        AppTestSupport.freshInstall();
        AppTestSupport.signIn();
    }

    /** The traffic tab of the home screen loads the stand-in's alerts; its button opens the interests screen. */
    private static ActivityController<ServiceInfoManageSubjectsActivity> openInterestsFromTrafficTab() throws InterruptedException {
        MainActivity main = AppTestSupport.openMain();
        main.findViewById(TRAFFIC_TAB).performClick();
        AppTestSupport.waitFor("the alerts", () -> AppDataStore.getInstance().getFile("alerts.json").isFile()
                && main.findViewById(R.id.manage_subjects_button) != null);

        main.findViewById(R.id.manage_subjects_button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ServiceInfoManageSubjectsActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ServiceInfoManageSubjectsActivity.class, started).setup();
    }

    private static ActivityController<ServiceInfoSearchActivity> follow(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(ServiceInfoSearchActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ServiceInfoSearchActivity.class, started).setup();
    }

    /** The visible rows of the search list: the check box labels (or the no-content text). */
    private static List<String> rows(Activity search) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = search.findViewById(R.id.si_list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.addAll(AppTestSupport.texts(list.getChildAt(i)));
        }
        return rows;
    }

    private static void tick(Activity search, String label) {
        RecyclerView list = search.findViewById(R.id.si_list_view);
        rows(search);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.title);
            if (box.getText().toString().equals(label)) {
                box.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void theServedTagGroupsAreListedAndTickedSubjectsAreKept() throws Exception {
        ServiceInfoManageSubjectsActivity interests = openInterestsFromTrafficTab().get();
        List<String> buttons = new ArrayList<>();
        for (int id : new int[] {R.id.subj_button1, R.id.subj_button2, R.id.subj_button3, R.id.subj_button4, R.id.subj_button5}) {
            Button button = interests.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) {
                buttons.add(button.getText().toString());
            }
        }
        assertEquals(List.of("Areas", "Lines", "Stops", "Subjects"), buttons);
        assertEquals(interests.getString(R.string.edit_interests_explanation),
                ((TextView) interests.findViewById(R.id.textViewForBtns)).getText().toString());

        interests.findViewById(R.id.subj_button2).performClick();
        ActivityController<ServiceInfoSearchActivity> lines = follow(interests);
        assertEquals(interests.getString(R.string.select) + " Lines",
                String.valueOf(((SearchView) lines.get().findViewById(R.id.siSearchWidget)).getQueryHint()));
        assertEquals(List.of("Line 1", "Line 2", "Line 3"), rows(lines.get()));
        tick(lines.get(), "Line 2");
        lines.pause().stop().destroy();

        interests.findViewById(R.id.subj_button1).performClick();
        ActivityController<ServiceInfoSearchActivity> areas = follow(interests);
        ((SearchView) areas.get().findViewById(R.id.siSearchWidget)).setQuery("LINNA", false);
        AppTestSupport.waitFor("the filtered list", () -> rows(areas.get()).equals(List.of("Linnanmaa")));
        tick(areas.get(), "Linnanmaa");
        areas.pause().stop().destroy();

        // The select/delete screen lists the ticked subjects of every group, ticked.
        interests.findViewById(R.id.select_delete).performClick();
        ActivityController<ServiceInfoSearchActivity> chosen = follow(interests);
        assertEquals(interests.getString(R.string.select_interests),
                String.valueOf(((SearchView) chosen.get().findViewById(R.id.siSearchWidget)).getQueryHint()));
        assertEquals(List.of("Line 2", "Linnanmaa"), rows(chosen.get()));
        RecyclerView list = chosen.get().findViewById(R.id.si_list_view);
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.title)).isChecked());
        assertEquals(new ArrayList<>(List.of("line_2", "area_linnanmaa")), AppDataStore.getInstance().get("srvInfoSelections"));

        // alerts stored again from a reply without tag groups; turned, the screen lists nothing
        AppDataStore store = AppDataStore.getInstance();
        store.writeJson(store.getFile("alerts.json"), new JSONObject().put("alerts", new JSONArray()));
        chosen.recreate();
        assertEquals(List.of(interests.getString(R.string.no_content)), rows(chosen.get()));
    }

    @Test
    public void clearAllEmptiesTheSelections() throws Exception {
        AppDataStore.getInstance().put("srvInfoSelections", new ArrayList<>(List.of("line_1", "stop_yliopisto")));
        ServiceInfoManageSubjectsActivity interests = openInterestsFromTrafficTab().get();
        interests.findViewById(R.id.select_delete).performClick();
        ActivityController<ServiceInfoSearchActivity> chosen = follow(interests);
        assertEquals(List.of("Line 1", "Yliopisto"), rows(chosen.get()));

        chosen.get().findViewById(R.id.delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ((DialogFragment) chosen.get().getSupportFragmentManager().findFragmentByTag("AlertDialogs")).getDialog();
        assertTrue(AppTestSupport.texts(confirm.getWindow().getDecorView()).contains(interests.getString(R.string.clear_all_selections)));
        confirm.findViewById(R.id.buttonOk).performClick();

        rows(chosen.get());
        RecyclerView list = chosen.get().findViewById(R.id.si_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertFalse(((CheckBox) list.getChildAt(i).findViewById(R.id.title)).isChecked());
        }
        chosen.pause().stop().destroy();
        assertEquals(new ArrayList<>(), AppDataStore.getInstance().get("srvInfoSelections"));
    }
}
