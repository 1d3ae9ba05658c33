/*
 * Maps the error code of a server answer to a message text, picks a dialog title for codes 1 and
 * 5, and shows both through AlertDialogs. show handles any unsuccessful answer, while handleError
 * passes on only connection and login failures. Both use getErrorMessage, which callers can also
 * use alone for texts shown in place.
 */
package util;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import app.ticket.dialog.AlertDialogs;

import errors.ErrorParser;

import model.ApiResponse;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * Turns failed server answers into texts and dialogs.
 */
public class ErrorDialogHandler {

    /**
     * The text to show for an error: fixed texts for no connection (1), failed login or invalid
     * session (5), unverified e-mail (18) and a wrong code (30); otherwise the server's message,
     * or a general text when there is none. "" for no error.
     */
    public static String getErrorMessage(ErrorParser.ErrorInfo error, Context context) {
        if (error == null || context == null) {
            return "";
        }
        switch (error.getCode()) {
            case 1:
                return context.getString(R.string.dlg_bad_connection_message);
            case 5:
                return context.getString(R.string.wrong_credentials);
            case 18:
                return context.getString(R.string.dlg_need_verify_email_message);
            case 30:
                return context.getString(R.string.err_wrong_code);
            default:
                if (!error.getMessage().isEmpty()) {
                    return error.getMessage();
                }
                // Code 0 without a message counts as no error and gives ""; any other code without
                // a message gets the general failure text.
                return error.getCode() == 0 ? "" : context.getString(R.string.err_request_failed);
        }
    }

    /**
     * Shows a dialog for an answer that is not a plain success. A null answer (nothing received
     * yet) shows nothing.
     */
    public static void show(FragmentManager manager, Context context, ApiResponse response) {
        // Successful answers and missing arguments show nothing.
        if (manager == null || context == null || response == null || response.isSuccess()) {
            return;
        }
        ErrorParser.ErrorInfo error = response.getError();
        String message = getErrorMessage(error, context);
        // An empty text means there is nothing to report, so no empty dialog is opened.
        if (message.isEmpty()) {
            return;
        }
        // 0 means no title, and every code other than 1 and 5 gets a dialog with the message only.
        int titleRes = 0;
        if (error.getCode() == 1) {
            titleRes = R.string.dlg_bad_connection_title;
        } else if (error.getCode() == 5) {
            titleRes = R.string.dlg_login_failed_title;
        }
        try {
            AlertDialogs.showTextMessage(manager, titleRes != 0 ? context.getString(titleRes) : null, message);
        } catch (IllegalStateException e) {
            // The screen is being saved or closed; there is nothing to show the dialog on.
            Log.e("ErrorDialogHandler", "dialog not shown: " + message);
        }
    }

    /**
     * Shows the dialog only for no connection (1) and a failed login or invalid session (5);
     * callers show other errors their own way.
     */
    public static void handleError(FragmentManager manager, Context context, ApiResponse response) {
        // A null answer is treated as code 1 here, and show then returns at its null check.
        int code = response != null ? response.getErrorCode() : 1;
        // E.g. code 30 is left to the caller, even though getErrorMessage has a text for it.
        if (code == 1 || code == 5) {
            show(manager, context, response);
        }
    }
}
