package net.valdeza.turunjoukkoliikenne.activities.ui.shareable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputLayout;

import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.AppTestSupport;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import core.AppSession;
import model.CacheRule;
import model.ProfileInfo;
import server.StandInServer;

/** Redeeming a share code for a shared ticket (ShareableActivity). */
@RunWith(RobolectricTestRunner.class)
public class ShareableActivityTest {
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

    private static EditText field(Activity activity) {
        return ((TextInputLayout) activity.findViewById(R.id.coupon_textlayout)).getEditText();
    }

    private static Button submit(Activity activity) {
        return activity.findViewById(R.id.submit_code_button);
    }

    /** Whether the user's tickets, as the app last loaded them, hold one from that purchase or share. */
    private static boolean inMyTickets(String originalId) {
        ProfileInfo profile = AppSession.getInstance().getPreferences().getProfileInfo();
        if (profile != null) {
            for (CacheRule ticket : profile.getTickets()) {
                if (originalId.equals(ticket.getOriginalId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theStoredShareCodeOpensTheScreenAndGivesTheTicket() throws Exception {
        List<Intent> completed = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.add(intent);
            }
        }, new IntentFilter("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED"));
        // A share code kept from a link: the home screen opens the screen with it.
        AppSession.getInstance().getPreferences().setShareCode("share1");
        MainActivity main = AppTestSupport.openMain();
        Intent intent = null;
        for (Intent started = shadowOf(main).getNextStartedActivity(); started != null; started = shadowOf(main).getNextStartedActivity()) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(ShareableActivity.class.getName())) {
                intent = started;
            }
        }
        assertNotNull(intent);
        Activity activity = Robolectric.buildActivity(ShareableActivity.class, intent).setup().get();

        assertEquals("SHARE1", field(activity).getText().toString());
        assertTrue(submit(activity).isEnabled());
        submit(activity).performClick();
        TextView success = activity.findViewById(R.id.code_success_textview);
        AppTestSupport.waitFor("the shared ticket", () -> success.getVisibility() == View.VISIBLE);

        assertEquals(activity.getString(R.string.show_ticket), submit(activity).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, completed.size());
        assertTrue(inMyTickets("SHARE-SHARE1"));
        assertEquals("", AppSession.getInstance().getPreferences().getShareCode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aShortCodeIsRefusedAnUnknownCodeShowsTheServersMessageAndOfflineShowsThePageError() throws Exception {
        Intent fromShop = AppTestSupport.openFromShop("/page/n-sharecode");
        assertEquals(ShareableActivity.class.getName(), fromShop.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(ShareableActivity.class, fromShop).setup().get();
        Button submit = submit(activity);
        TextView failed = activity.findViewById(R.id.code_failed_textview);

        field(activity).setText("ab");
        assertFalse(submit.isEnabled());
        assertEquals(activity.getString(R.string.invalid_share_code),
                String.valueOf(((TextInputLayout) activity.findViewById(R.id.coupon_textlayout)).getError()));

        field(activity).setText("nosuch");
        assertTrue(submit.isEnabled());
        submit.performClick();
        AppTestSupport.waitFor("the refusal", () -> failed.getVisibility() == View.VISIBLE);

        assertEquals("The share code NOSUCH is unknown or already used.", failed.getText().toString());
        assertEquals(activity.getString(R.string.dlg_exit_title), submit.getText().toString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        AppTestSupport.pointApiAt(AppTestSupport.closedAddress());
        try {
            field(activity).setText("daypass");
            assertEquals(activity.getString(R.string.share_code_fetch_ticket), submit.getText().toString());
            submit.performClick();
            AppTestSupport.waitFor("the connection error", () -> failed.getText().toString().equals(activity.getString(R.string.web_page_error)));
            assertEquals(activity.getString(R.string.share_code_fetch_ticket), submit.getText().toString());
            assertTrue(field(activity).isEnabled());
        } finally {
            AppTestSupport.pointApiAt("http://127.0.0.1:" + server.port());
        }
    }
}
