/*
 * Shows the PIN dialog from a shared lock layout, with its settings parts hidden, and checks the
 * PIN each time the field holds four or more characters. AppSession.checkPin returns a failure
 * count, where zero means a match. After a failed check the preferences decide whether the PIN is
 * locked, which turns the dialog into a logout prompt. The cancelable flag travels in the
 * arguments, so a dialog the fragment manager restores keeps it.
 */
package pin;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.ticket.dialog.WindowHelper;
import app.ui.binding.LockAppPinDialogBinding;
import core.AppSession;
import net.milafen.oulunjoukkoliikenne.R;

/**
 * Asks for the app PIN when the app comes back (shown with the tag "AppPinDialog"). A right PIN
 * is recorded (commitPinSuccess) and closes the dialog. After too many wrong ones the login is
 * dropped and the app starts over from its start screen. Unless cancelable, the dialog stays until
 * the PIN is right.
 */
public class AppPinDialog extends DialogFragment {
    private LockAppPinDialogBinding binding;
    /**
     * Set once the preferences report the PIN locked; from then on typed input is no longer
     * checked.
     */
    private boolean lockedOut = false;

    /**
     * For the fragment manager when it restores the dialog; the flag comes from the arguments.
     */
    public AppPinDialog() {
    }

    /**
     * The dialog shows in the activity it is added to; the given one is that activity.
     */
    public AppPinDialog(FragmentActivity activity, boolean cancelable) {
        // The flag goes into the arguments because they survive recreation of the fragment, while
        // fields do not.
        Bundle arguments = new Bundle();
        arguments.putBoolean("cancelable", cancelable);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, as with the no-argument constructor used directly, the dialog is not
        // cancelable.
        setCancelable(getArguments() != null && getArguments().getBoolean("cancelable"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = requireActivity();
        binding = LockAppPinDialogBinding.inflate(LayoutInflater.from(activity));
        binding.imageView.setImageResource(R.drawable.logo_full);
        binding.txtMessage.setText(R.string.app_pin_message);
        binding.txtWarning.setVisibility(View.GONE);
        binding.fingerPrintConfirmArea.setVisibility(View.GONE);
        binding.settingsLayout.setVisibility(View.GONE);
        binding.saveButton.setVisibility(View.GONE);
        // On a non-cancelable dialog this button stays hidden until lockout, so the only ways out
        // are the right PIN or the logout.
        binding.cancelButton.setVisibility(isCancelable() ? View.VISIBLE : View.GONE);
        binding.cancelButton.setOnClickListener(v -> dismiss());
        binding.pinEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onPinChanged(s.toString());
            }
        });
        // All four dots start hidden.
        showDots(0);

        Dialog dialog = new Dialog(activity, R.style.AppCompatDialogStyle);
        WindowHelper.prepare(dialog);
        dialog.setContentView(binding.getRoot());
        WindowHelper.finish(dialog);
        binding.pinEdit.requestFocus();
        return dialog;
    }

    private void onPinChanged(String pin) {
        showDots(pin.length());
        // Shorter input only updates the dots. Typing 1, 2, 3 shows three dots and checks nothing
        // until the fourth digit.
        if (pin.length() < 4 || lockedOut) {
            return;
        }
        int failures = AppSession.getInstance().checkPin(pin);
        if (failures == 0) {
            AppSession.getInstance().getPreferences().commitPinSuccess();
            dismiss();
            return;
        }
        // Clearing the field runs this method again with an empty text, which hides all dots and
        // returns early at the length check.
        binding.pinEdit.setText("");
        binding.txtWarning.setVisibility(View.VISIBLE);
        if (AppSession.getInstance().getPreferences().isPinLocked()) {
            lockedOut = true;
            binding.txtWarning.setText(R.string.dlg_pin_logout_message);
            // The disabled field and lockedOut together stop further checks. The cancel button
            // becomes an OK button that logs out, even on a non-cancelable dialog.
            binding.pinEdit.setEnabled(false);
            binding.cancelButton.setVisibility(View.VISIBLE);
            binding.cancelButton.setText(R.string.dlg_common_button_ok);
            binding.cancelButton.setOnClickListener(v -> logOut());
        } else {
            // {attempt} is replaced with the failure count that checkPin returned.
            binding.txtWarning.setText(getString(R.string.dlg_pin_invalid_message).replace("{attempt}", String.valueOf(failures)));
        }
    }

    private void showDots(int count) {
        // Dots beyond the typed length are INVISIBLE rather than GONE, so the row keeps its width;
        // five or more characters show all four dots.
        View[] dots = {binding.pinDot1, binding.pinDot2, binding.pinDot3, binding.pinDot4};
        for (int i = 0; i < dots.length; i++) {
            dots[i].setVisibility(i < count ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void logOut() {
        logOut(requireActivity());
        // The dialog is dismissed only after logOut has started the fresh task.
        dismiss();
    }

    /**
     * Drops the login and opens the app's start screen, as after too many wrong PINs.
     */
    public static void logOut(FragmentActivity activity) {
        AppSession.getInstance().setRememberMe(false);
        AppSession.getInstance().clearSession();
        // The session is already cleared at this point; if the package has no launch intent, no
        // screen is started.
        Intent start = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (start != null) {
            // NEW_TASK with CLEAR_TASK replaces the whole task, so no screen of the old session is
            // left on the back stack.
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(start);
        }
    }
}
