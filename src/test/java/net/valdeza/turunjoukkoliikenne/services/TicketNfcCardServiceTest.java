package net.valdeza.turunjoukkoliikenne.services;

import static org.junit.Assert.assertArrayEquals;

import android.content.res.XmlResourceParser;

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
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import server.StandInServer;

/**
 * A ticket reader selects the app's AID (the aid-filter the service registers) while the home
 * screen is up: the service answers with the ticket the tickets tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketNfcCardServiceTest {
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
    public void selectOfTheAidAnswersTheShownTicket() throws Exception {
        MainActivity activity = AppTestSupport.openHome().get();
        String shown = ((BaseFragment) activity.getSupportFragmentManager().findFragmentByTag("fragmentProducts"))
                .getSelectedTicket().getValue();
        TicketNfcCardService service = Robolectric.setupService(TicketNfcCardService.class);

        byte[] aid = registeredAid(activity);
        ByteArrayOutputStream select = new ByteArrayOutputStream();
        select.write(new byte[] {0x00, (byte) 0xA4, 0x04, 0x00, (byte) aid.length});
        select.write(aid);
        select.write(0x00);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(shown.getBytes(StandardCharsets.UTF_8));
        expected.write(new byte[] {(byte) 0x90, 0x00});
        assertArrayEquals(expected.toByteArray(), service.processCommandApdu(select.toByteArray(), null));

        // Any other command (here a READ BINARY) is refused as unknown.
        assertArrayEquals(new byte[] {0x6D, 0x00}, service.processCommandApdu(new byte[] {0x00, (byte) 0xB0, 0x00, 0x00, 0x00}, null));
    }

    /** The AID of the service's aid-filter in its host-apdu-service XML. */
    private static byte[] registeredAid(MainActivity activity) throws Exception {
        XmlResourceParser xml = activity.getResources().getXml(R.xml.ticket_nfc_aid);
        while (xml.next() != XmlPullParser.END_DOCUMENT) {
            if (xml.getEventType() == XmlPullParser.START_TAG && xml.getName().equals("aid-filter")) {
                String hex = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                byte[] aid = new byte[hex.length() / 2];
                for (int i = 0; i < aid.length; i++) {
                    aid[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
                return aid;
            }
        }
        throw new AssertionError("no aid-filter");
    }
}
