/*
 * Shows a blocking progress dialog and returns the fragment so the caller can close it later. show
 * marks it non-cancelable and commits it; onCreateDialog fills in the fixed logo, name and loading
 * text and sizes the window.
 */
package app.ticket.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.ui.binding.ProgressDialogBinding;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * "Loading…" dialog with the app logo and a progress spinner. Back does not close it; the caller
 * dismisses it when the work is done.
 */
public class LoadingDialogFactory extends DialogFragment {

    /**
     * Shows a new loading dialog and returns it for the later dismiss().
     */
    public static LoadingDialogFactory show(FragmentManager manager) {
        LoadingDialogFactory dialog = new LoadingDialogFactory();
        // Blocks Back; touches outside the dialog are blocked separately in onCreateDialog.
        dialog.setCancelable(false);
        dialog.show(manager, "LoadingDialog");
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.progress_dialog, null, false);
        ProgressDialogBinding binding = ProgressDialogBinding.bind(root);
        binding.imageLayout.setImageResource(R.drawable.logo_compact);
        binding.textHeader.setText(R.string.app_name);
        binding.text.setText(R.string.dlg_loading_message);

        Dialog dialog = new Dialog(requireActivity(), R.style.AppCompatDialogStyle);
        WindowHelper.prepare(dialog);
        // The dialog layouts have no background of their own.
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_back_color);
        dialog.setContentView(root);
        WindowHelper.finish(dialog);
        // Set on the Dialog itself, after WindowHelper.finish. Together with setCancelable(false),
        // this means only a dismiss() from code closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
