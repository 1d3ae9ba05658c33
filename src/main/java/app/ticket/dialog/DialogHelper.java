/*
 * Shows a non-cancelable dialog whose title, message and button labels are fixed string resources,
 * and hands each button press to a single listener that decides what happens next.
 * showTimeSettingsDialog stores the listener and shows the fragment, onCreateDialog builds the
 * content and the window, and onButton routes each press.
 */
package app.ticket.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.ui.binding.TimeSyncDialogBinding;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * Asks the user to correct the phone's clock. The buttons only report to the listener
 * (BUTTON_POSITIVE for the date settings, BUTTON_NEGATIVE otherwise); the listener closes the
 * dialog when it is done with it. Back does not close it.
 */
public class DialogHelper extends DialogFragment {
    private DialogInterface.OnClickListener listener;

    public DialogHelper() {
    }

    public static DialogHelper showTimeSettingsDialog(FragmentManager manager, DialogInterface.OnClickListener listener) {
        DialogHelper dialog = new DialogHelper();
        dialog.listener = listener;
        // Turns off both Back and touches outside, so a button press handled by the listener is
        // the only way out.
        dialog.setCancelable(false);
        dialog.show(manager, "TimeSettingsDialog");
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The content is built and wired before the Dialog exists; the button lambdas only call
        // onButton, which reads getDialog() at click time.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.time_sync_dialog, null, false);
        TimeSyncDialogBinding binding = TimeSyncDialogBinding.bind(root);
        binding.textTitle.setText(R.string.time_sync_title);
        binding.textMessage.setText(R.string.time_sync_message);
        binding.buttonOk.setText(R.string.time_sync_settings);
        binding.buttonCancel.setText(R.string.dlg_common_button_cancel);
        binding.buttonOk.setOnClickListener(v -> onButton(DialogInterface.BUTTON_POSITIVE));
        binding.buttonCancel.setOnClickListener(v -> onButton(DialogInterface.BUTTON_NEGATIVE));

        Dialog dialog = new Dialog(requireActivity(), R.style.AppCompatDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowHelper.prepare(dialog);
        // The dialog layouts have no background of their own.
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_back_color);
        dialog.setContentView(root);
        WindowHelper.finish(dialog);
        return dialog;
    }

    /**
     * With no listener, either button just closes the dialog. With a listener, nothing is closed
     * here, so a listener that never dismisses leaves the dialog open.
     */
    private void onButton(int which) {
        if (listener != null) {
            listener.onClick(getDialog(), which);
        } else {
            dismissAllowingStateLoss();
        }
    }
}
