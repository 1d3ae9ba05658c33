/*
 * Turns an SMS Retriever broadcast into exactly one listener call. The status extra chooses
 * between code, timeout and error, and on success the code is taken from the message text with the
 * CODE pattern. The listener must be set before the broadcast arrives, because without it the
 * broadcast is dropped with no callback.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever broadcast (registered at run time while a code is awaited) and hands
 * the verification code of the SMS to the listener. The SMS must end with the app's hash for the
 * Retriever to deliver it.
 */
public class SmsReceiver extends BroadcastReceiver {
    /**
     * The code is the first group of 4 to 8 digits in the message.
     */
    private static final Pattern CODE = Pattern.compile("\\b(\\d{4,8})\\b");

    public interface Listener {
        void onCodeReceived(String code);

        /**
         * No SMS arrived within the Retriever's five minutes.
         */
        void onTimeout();

        void onError(String errorMessage);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with another action, and any that arrive before setListener, end here without
        // a callback.
        if (listener == null || !SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        Object status = extras != null ? extras.get(SmsRetriever.EXTRA_STATUS) : null;
        // A missing extras bundle and a status of another type both end here as the "no status"
        // error.
        if (!(status instanceof Status)) {
            listener.onError("no status");
            return;
        }
        switch (((Status) status).getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                // A missing message falls back to an empty text, which leads to the "no code in
                // the message" error.
                String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, "");
                Matcher matcher = CODE.matcher(message);
                // find takes the first match, so "Code 123456, valid 10 min" gives "123456". The
                // \b boundaries mean a run of 12 digits matches nothing, rather than giving part
                // of the run.
                if (matcher.find()) {
                    listener.onCodeReceived(matcher.group(1));
                } else {
                    listener.onError("no code in the message");
                }
                break;
            case CommonStatusCodes.TIMEOUT:
                listener.onTimeout();
                break;
            default:
                // For any other status the listener gets the status message, or "status <code>"
                // when there is no message.
                String error = ((Status) status).getStatusMessage();
                listener.onError(error != null ? error : "status " + ((Status) status).getStatusCode());
                break;
        }
    }
}
