/*
 * Answers an NFC reader with the current ticket's barcode value. The app hands in a TicketProvider
 * through setProvider. Each command from the reader is checked for a SELECT of this service's AID
 * before the provider is asked for a ticket.
 */
package net.valdeza.turunjoukkoliikenne.services;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import model.CacheRule;

/**
 * Presents the shown ticket to an NFC reader (host card emulation). A SELECT of the app's AID
 * (res/xml/ticket_nfc_aid.xml) answers with the ticket's barcode value in UTF-8 followed by 90 00;
 * with no ticket it answers 6A 82, and any other command 6D 00.
 */
public class TicketNfcCardService extends HostApduService {
    /**
     * 8 bytes; a SELECT must carry exactly this length and content to match.
     */
    private static final byte[] AID = {(byte) 0xF0, 0x54, 0x49, 0x43, 0x4B, 0x45, 0x54, 0x01};
    private static final byte[] OK = {(byte) 0x90, 0x00};
    private static final byte[] NOT_FOUND = {0x6A, (byte) 0x82};
    private static final byte[] UNKNOWN_COMMAND = {0x6D, 0x00};

    /**
     * Shared by the app, which sets it, and the service, which reads it; both go through the
     * synchronized methods.
     */
    private static TicketProvider provider;

    /**
     * Says which ticket to present; the app sets it while the main screen is up.
     */
    public abstract static class TicketProvider {
        public abstract CacheRule getTicket();
    }

    public static synchronized void setProvider(TicketProvider ticketProvider) {
        provider = ticketProvider;
    }

    private static synchronized CacheRule currentTicket() {
        // Null when no provider is set. The provider's own getTicket call runs under the same
        // class lock.
        return provider != null ? provider.getTicket() : null;
    }

    @Override
    public byte[] processCommandApdu(byte[] apdu, Bundle extras) {
        if (!isSelectAid(apdu)) {
            return UNKNOWN_COMMAND;
        }
        CacheRule ticket = currentTicket();
        // An empty barcode value counts as no ticket.
        if (ticket == null || ticket.getValue().isEmpty()) {
            return NOT_FOUND;
        }
        byte[] value = ticket.getValue().getBytes(StandardCharsets.UTF_8);
        // Leaves room for the value plus the two status bytes: a 4-byte value gives a 6-byte
        // answer.
        byte[] answer = Arrays.copyOf(value, value.length + OK.length);
        System.arraycopy(OK, 0, answer, value.length, OK.length);
        return answer;
    }

    /**
     * 00 A4 04 00, the length, then the AID.
     */
    private static boolean isSelectAid(byte[] apdu) {
        // A command shorter than the header plus the AID cannot match; with this 8-byte AID the
        // minimum is 13 bytes. Extra trailing bytes, such as an Le byte, are allowed.
        if (apdu == null || apdu.length < 5 + AID.length) {
            return false;
        }
        // P2 at index 3 is accepted with any value; index 4 is the data length and must equal the
        // AID length.
        return apdu[0] == 0x00 && apdu[1] == (byte) 0xA4 && apdu[2] == 0x04 && apdu[4] == AID.length
                && Arrays.equals(Arrays.copyOfRange(apdu, 5, 5 + AID.length), AID);
    }

    @Override
    public void onDeactivated(int reason) {
        // Only logs the event, since the service keeps no per-session state to reset.
        Log.d("TicketNfcCardService", "Reader gone, reason " + reason);
    }
}
