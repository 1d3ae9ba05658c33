/*
 * Asks for the app PIN or a fingerprint before deleting the account through
 * UserSession.deleteAccount. Typing updates four dots and enables OK at four digits. checkPin or a
 * confirmed fingerprint then leads to deleteAccount, which disables the inputs until the server
 * answers. Success clears the session, cache, PIN and AppDataStore and opens the start screen. A
 * failure enables the inputs again and shows the error. A PIN that becomes locked logs the user
 * out instead of deleting.
 */
package dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import app.ui.binding.DeleteAccountDialogBinding;

import callbacks.ResponseCallback;

import core.AppSession;

import model.ApiResponse;

import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

import storage.AppDataStore;

import util.ErrorDialogHandler;
import util.FingerprintHelper;

/**
 * Deletes the user's account after the user confirms with the four-digit app PIN (or with a
 * fingerprint when the user allowed that). Once the server has deleted the account, the session
 * and the app's stored data are cleared and the app starts again at the start screen.
 */
public class DeleteAccountDialogFragment extends DialogFragment {
    private DeleteAccountDialogBinding binding;
    private final FingerprintHelper fingerprintHelper = new FingerprintHelper();
    private View[] pinDots;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DeleteAccountDialogBinding.inflate(inflater, container, false);
        // Listed in screen order: dot i is shown once the PIN has more than i digits.
        pinDots = new View[] {binding.pinDot1, binding.pinDot2, binding.pinDot3, binding.pinDot4};
        binding.txtTitle.setText(R.string.delete_account_title);
        binding.txtWarning.setText(R.string.delete_account_warning);
        // Starts with every dot hidden and OK disabled, because the field is empty.
        updatePinDots("");
        binding.btnOk.setEnabled(false);

        binding.edtPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                updatePinDots(editable.toString());
                // For example, "123" keeps OK disabled and "1234" enables it. Clearing the field
                // with setText("") also runs this, hiding the dots and disabling OK.
                binding.btnOk.setEnabled(editable.length() == 4);
            }
        });

        // Fingerprint is offered only when the device has one enrolled and the user chose it (1).
        boolean fingerprint = fingerprintHelper.isAvailable(requireActivity())
                && AppSession.getInstance().getFingerprintChoice() == 1;
        binding.btnUseBiometric.setVisibility(fingerprint ? View.VISIBLE : View.GONE);
        binding.btnUseBiometric.setOnClickListener(v -> onBiometricClick());
        binding.btnOk.setOnClickListener(v -> checkPin());
        binding.btnCancel.setOnClickListener(v -> dismiss());
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Stops the fingerprint prompt so it does not keep listening for a view that is gone.
        fingerprintHelper.stopListening();
        super.onDestroyView();
    }

    private void updatePinDots(String pin) {
        for (int i = 0; i < pinDots.length; i++) {
            // INVISIBLE rather than GONE keeps each dot's space, so the row does not shift. For
            // example, "12" shows dots 1 and 2.
            pinDots[i].setVisibility(i < pin.length() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void checkPin() {
        String pin = binding.edtPin.getText().toString();
        // 0: the PIN is right; otherwise the count of wrong PINs in a row.
        int failures = AppSession.getInstance().checkPin(pin);
        if (failures == 0) {
            // The success is recorded (attempts reset, time kept) before the delete request goes
            // out.
            AppSession.getInstance().getPreferences().commitPinSuccess();
            deleteAccount();
            return;
        }
        // Clearing the field runs the watcher, which hides the dots and disables OK.
        binding.edtPin.setText("");
        // The lock comes from the stored failure count reaching UserSession.PIN_ATTEMPTS (3).
        if (AppSession.getInstance().getPreferences().isPinLocked()) {
            // Too many wrong PINs: the user is logged out, as on the purchase PIN screen.
            AppSession.getInstance().setRememberMe(false);
            AppSession.getInstance().clearSession();
            openStartScreen();
            return;
        }
        // For example, failures 2 turns "{attempt}" into "2".
        binding.txtWarning.setText(getString(R.string.dlg_pin_invalid_message)
                .replace("{attempt}", String.valueOf(failures)));
    }

    private void onBiometricClick() {
        fingerprintHelper.authenticate(requireActivity(), getString(R.string.delete_account_title), "",
                getString(R.string.dlg_common_button_cancel), this::onFingerprintResult);
    }

    /**
     * 1: confirmed; -1: finger not recognised (the prompt stays open); -3: the user went back to
     * the PIN; anything else is an error with its message.
     */
    private void onFingerprintResult(int code, String message) {
        // The result can arrive after the view has been destroyed, when binding is null.
        if (binding == null) {
            return;
        }
        if (code == 1) {
            // Resets the attempts but, unlike commitPinSuccess, keeps no success time.
            AppSession.getInstance().getPreferences().resetPinAttempts();
            deleteAccount();
        } else if (code != -1 && code != -3 && !message.isEmpty()) {
            binding.txtWarning.setText(message);
        }
    }

    private void deleteAccount() {
        // Prevents a second request while the first is pending. Nothing here enables OK again;
        // only typing four digits does.
        binding.btnOk.setEnabled(false);
        binding.btnUseBiometric.setEnabled(false);
        binding.edtPin.setEnabled(false);
        AppSession.getInstance().getPreferences().deleteAccount(null, new ResponseCallback() {
            @Override
            public boolean onSuccess(ApiResponse response) {
                if (!response.isSuccess()) {
                    // An answer that is not a success goes down the same path as a failure.
                    return onFailure(response);
                }
                // When the fragment is detached, the local cleanup is skipped, and only what
                // UserSession.deleteAccount cleared is gone.
                if (getActivity() == null) {
                    return true;
                }
                // The login is already forgotten by deleteAccount; the tickets, the app PIN and
                // the stored data (service info choices, files) go too.
                AppSession.getInstance().setRememberMe(false);
                AppSession.getInstance().clearSession();
                AppSession.getInstance().clearCache();
                AppSession.getInstance().setPin("");
                AppDataStore.getInstance().clear();
                openStartScreen();
                return true;
            }

            @Override
            public boolean onFailure(ApiResponse response) {
                // There is nothing to restore when the fragment is detached or its view is gone.
                if (getActivity() == null || binding == null) {
                    return true;
                }
                binding.edtPin.setText("");
                binding.edtPin.setEnabled(true);
                binding.btnUseBiometric.setEnabled(true);
                ErrorDialogHandler.show(getParentFragmentManager(), requireContext(), response);
                return true;
            }
        });
    }

    private void openStartScreen() {
        Intent intent = new Intent(requireActivity(), AppStartActivity.class);
        // A new task without the old screens, so Back cannot return to the deleted account.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        dismiss();
    }
}
