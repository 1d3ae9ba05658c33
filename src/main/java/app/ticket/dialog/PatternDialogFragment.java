/*
 * Shows a full-screen dialog on which the user draws a pattern. A pattern longer than two points
 * is sent as a "self_" code, with the ticket's account id and stamp type, through
 * ApiClient.sendConsumerPayment. A successful response opens a success or failure dialog with the
 * ticket's title, subtitle and details. An error may open an alert, and in every case this dialog
 * then dismisses. setTicketData has to be called before a pattern is drawn, since both validation
 * and the callback read the ticket.
 */
package app.ticket.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import api.ApiClient;
import callbacks.RequestCallback;
import errors.ErrorParser;
import model.ApiResponse;
import model.CacheRule;

import app.ui.binding.DrawAreaDialogBinding;

import java.util.HashMap;

import net.milafen.oulunjoukkoliikenne.R;

public class PatternDialogFragment extends DialogFragment {
    private DrawAreaDialogBinding binding;

    // pattern swipe direction map
    public static final HashMap<String, String> DIRECTION_MAP = new HashMap<>();
    private boolean validating = false;
    /**
     * Sent as the stamp type unless setStampType changes it before validation.
     */
    private String stampType = "stamp";
    private CacheRule ticketData;

    public PatternDialogFragment() {
        DIRECTION_MAP.put("123", "horizontal from left");
        DIRECTION_MAP.put("456", "horizontal from left");
        DIRECTION_MAP.put("789", "horizontal from left");
        DIRECTION_MAP.put("321", "horizontal from right");
        DIRECTION_MAP.put("654", "horizontal from right");
        DIRECTION_MAP.put("987", "horizontal from right");
        DIRECTION_MAP.put("147", "vertical downward");
        DIRECTION_MAP.put("258", "vertical downward");
        DIRECTION_MAP.put("369", "vertical downward");
        DIRECTION_MAP.put("741", "vertical upward");
        DIRECTION_MAP.put("852", "vertical upward");
        DIRECTION_MAP.put("963", "vertical upward");
        DIRECTION_MAP.put("159", "diagonal downward");
        DIRECTION_MAP.put("357", "diagonal downward");
        DIRECTION_MAP.put("753", "diagonal upward");
        DIRECTION_MAP.put("951", "diagonal upward");
    }

    public void setStampType(String type) {
        this.stampType = type;
    }

    public void setTicketData(CacheRule cacheRule) {
        this.ticketData = cacheRule;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        binding = DrawAreaDialogBinding.inflate(LayoutInflater.from(getContext()));

        Dialog dialog = new Dialog(getActivity(), R.style.AppCompatDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowHelper.prepare(dialog);

        // Each new dialog starts with keys allowed, whatever an earlier dialog left.
        validating = false;
        dialog.setContentView(binding.getRoot());
        WindowHelper.finish(dialog);
        binding.dialogLayout.setOnClickListener(PatternDialogFragment:: onCancelClick);
        // Returning true consumes the key, so while a request runs even Back cannot close the
        // dialog.
        dialog.setOnKeyListener(this::onKey);

        // The attributes are copied first so that only width and height change, making the window
        // fill the screen.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);

        binding.patternView.setOnPatternDetectedListener(this::validatePattern);
        return dialog;
    }
    // swallows key events while a validation is running
    private boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return validating;
    }
    private static void onCancelClick(View view) {
    }
    public void showWarningBorder() {
        binding.container.setBackgroundResource(R.drawable.pattern_warn_border);
    }
    private void validatePattern() {
        String pattern = binding.patternView.getPatternString();
        // A pattern of two points or fewer is ignored; "12" returns here, while "123" sends the
        // code "self_123".
        if (pattern.length() <= 2) return;
        validating = true;
        String companyCode = "self_" + pattern;
        // The warning border and the cleared pattern remain while the request is pending.
        showWarningBorder();
        binding.patternView.clearPattern();
        ApiClient.getInstance()
                .sendConsumerPayment(validationCallback, ticketData.getAccount().getId(), companyCode, stampType, null,null);
    }
    /**
     * A field, so the request keeps a reference to this fragment's callback and reaches it through
     * PatternDialogFragment.this.
     */
    private final RequestCallback validationCallback = new RequestCallback() {
        @Override
        public boolean onSuccess(ApiResponse response) {
            // onSuccess still checks isSuccess; a response that arrives here but is not successful
            // gets the failure dialog.
            if (response.isSuccess()) {
                ValidationSuccessDialog successDialog = new ValidationSuccessDialog();
                // The success dialog's message is parsed from the response in the same way as the
                // failure message.
                successDialog.setDetails(ticketData.getTitle(), ticketData.getSubtitle(), ticketData.getDetails(), ErrorParser.parse(response).getMessage());
                successDialog.show(getActivity().getSupportFragmentManager(), "validationComplete");
            } else {
                String errorMessage = ErrorParser.parse(response).getMessage();
                // If the parser gives no message, the denied-invalid-ticket string is used.
                if (errorMessage == null || errorMessage.isEmpty())
                    errorMessage = getActivity().getString(R.string.dialog_validation_denied_invalid_ticket_message);
                ValidationFailureDialog failureDialog = new ValidationFailureDialog();
                failureDialog.setDetails(ticketData.getTitle(), ticketData.getSubtitle(), ticketData.getDetails(), errorMessage);
                failureDialog.show(getActivity().getSupportFragmentManager(), "validationComplete");
            }

            PatternDialogFragment.this.dismiss();
            return true;
        }
        @Override
        public boolean onError(ApiResponse response) {
            AlertDialogs dialog = null;
            // Only codes 10, 1, 18 and 27 show an alert. Any other code, or 27 with a null or
            // empty message, shows nothing before dismiss() runs.
            switch (response.getErrorCode()) {
                case 10: // invalid pin
                    dialog = AlertDialogs.showMessage(getActivity().getSupportFragmentManager(),
                            0, R.string.dlg_pin_invalid_message);
                    dialog.setDismissListener(dialog_ -> onPinDismissed(dialog_));
                    break;
                case 1: // bad connection
                    dialog = AlertDialogs.showMessage(getActivity().getSupportFragmentManager(),
                            R.string.dlg_bad_connection_title, R.string.dlg_bad_connection_message);
                    // Dismissing the connection alert calls dismiss() on this fragment a second time.
                    dialog.setDismissListener(dialog_ -> onConnectionErrorDismissed(dialog_));
                    break;
                case 18: // e-mail not verified
                    dialog = AlertDialogs.showMessage(getActivity().getSupportFragmentManager(),
                            R.string.dlg_need_verify_email_title, R.string.dlg_need_verify_email_message);
                    dialog.setDismissListener(dialog_ -> onVerifyEmailDismissed(dialog_));
                    break;
                case 27: // server supplied message
                    if (response.getMessage() != null  && !"".equals(response.getMessage())) {
                        dialog = AlertDialogs.showTextMessage(getActivity().getSupportFragmentManager(),
                                null, response.getMessage());
                        dialog.setDismissListener(dialog_ -> onInvalidTicketDismissed(dialog_));
                    }
                    break;
            }
            // Runs after any alert has been shown, so the alert stays up while this dialog closes.
            PatternDialogFragment.this.dismiss();
            return true;
        }
        private void onConnectionErrorDismissed(DialogInterface dialog) {
            // Dismisses this fragment once the connection alert is closed.
            PatternDialogFragment.this.dismiss();
        }
        private static void onInvalidTicketDismissed(DialogInterface dialog) {
        }
        private static void onPinDismissed(DialogInterface dialog) {
        }
        private static void onVerifyEmailDismissed(DialogInterface dialog) {
        }
    };
}
