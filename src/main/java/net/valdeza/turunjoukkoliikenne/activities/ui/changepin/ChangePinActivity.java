/*
 * The text watcher drives the flow: each fourth digit calls onPinEntered, which routes to
 * checkOldPin until oldPinChecked is set. After that, firstPin tells the first new entry from its
 * repeat. The field is cleared after every step except the final success, so each stage starts
 * again with four empty dots.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import net.milafen.oulunjoukkoliikenne.R;

import app.ticket.dialog.AlertDialogs;
import app.ui.binding.EnterPinBinding;
import app.ui.binding.FragmentChangePinOldPinBinding;

import core.AppSession;

import pin.AppPinDialog;

import util.KeyboardUtils;
import util.LocaleContextWrapper;
import util.StatusBarHelper;

/**
 * Changes the app PIN: the user types the current PIN, then four new digits and the same four
 * again. A wrong current PIN shows the count of failed attempts; once the PIN locks, the login is
 * dropped and the app starts over, as in AppPinDialog. A match stores the new PIN, clears the
 * failed attempts and closes with RESULT_OK; back closes with RESULT_CANCELED. The purchase PIN
 * screen opens this for a locked PIN ("FromAcceptPurchase"), so it starts at the new PIN, and
 * without back ("EnableBackButton" false).
 */
public class ChangePinActivity extends AppCompatActivity {

    private FragmentChangePinOldPinBinding pinBinding;
    /**
     * The four dot views in order; showDots lights the first count of them.
     */
    private View[] pinDots;

    /**
     * The first entry while the user repeats it; null while the first entry is typed.
     */
    private String firstPin = null;

    /**
     * True once the current PIN was entered right, or from the start when it need not be asked.
     */
    private boolean oldPinChecked;
    /**
     * Read once from the extra; when it is false, onBackPressed ignores back.
     */
    private boolean backEnabled;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backEnabled = getIntent().getBooleanExtra("EnableBackButton", true);
        // FromAcceptPurchase true marks the current PIN as already checked, so the first four
        // digits go straight to the new-PIN stage.
        oldPinChecked = getIntent().getBooleanExtra("FromAcceptPurchase", false);
        EnterPinBinding binding = EnterPinBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.setStatusBarColor(this, R.color.statusBarColor);
        ((Toolbar) findViewById(R.id.app_bar_toolbar)).setTitle(R.string.settings_change_pin);
        pinBinding = FragmentChangePinOldPinBinding.inflate(getLayoutInflater(), binding.container, true);
        pinDots = new View[]{pinBinding.pinDot1, pinBinding.pinDot2, pinBinding.pinDot3, pinBinding.pinDot4};

        // Only the PIN is used here; the fingerprint cannot replace a forgotten PIN.
        pinBinding.fingerPrintConfirmArea.setVisibility(View.GONE);
        pinBinding.fingerprintButton.setVisibility(View.GONE);
        pinBinding.txtMessage.setText(oldPinChecked ? R.string.change_pin_new : R.string.change_pin_old);
        pinBinding.txtWarning.setText("");
        pinBinding.mainPinTableArea.setOnClickListener(v -> KeyboardUtils.showKeyboard(this, pinBinding.pinEdit));
        pinBinding.pinEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showDots(s.length());
                // The test is >= 4, not == 4, so a longer text that arrives at once is passed on
                // whole. The setText("") calls in the handlers fire this watcher again with length
                // 0, which only resets the dots.
                if (s.length() >= 4) {
                    onPinEntered(s.toString());
                }
            }
        });
        showDots(0);
        // Set before any input, so leaving in any way other than a stored new PIN reports
        // cancellation to the caller.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asked on every resume, not only on creation, so the keyboard comes back when the user
        // returns to the screen.
        new Handler(Looper.getMainLooper()).postDelayed(() -> KeyboardUtils.showKeyboard(this, pinBinding.pinEdit), 300L);
    }

    @Override
    public void onBackPressed() {
        if (backEnabled) {
            super.onBackPressed();
        }
    }

    private void showDots(int count) {
        for (int i = 0; i < pinDots.length; i++) {
            pinDots[i].setBackgroundResource(i < count ? R.drawable.dot_active : R.drawable.dot_disable);
        }
    }

    private void onPinEntered(String pin) {
        if (!oldPinChecked) {
            checkOldPin(pin);
            return;
        }
        // Example: 1234 then 1234 stores 1234. 1234 then 1243 clears firstPin, warns of the
        // mismatch and starts the new PIN over from its first entry.
        if (firstPin == null) {
            firstPin = pin;
            pinBinding.txtWarning.setText("");
            pinBinding.txtMessage.setText(R.string.change_pin_repeat);
        } else if (firstPin.equals(pin)) {
            // The PIN is stored and the failed attempts reset before finishing, so both are in
            // place once the caller gets RESULT_OK.
            AppSession.getInstance().setPin(pin);
            AppSession.getInstance().getPreferences().resetPinAttempts();
            KeyboardUtils.hideKeyboard(this, pinBinding.pinEdit);
            setResult(RESULT_OK);
            finish();
            // Returns before the field clearing below, since the activity is closing.
            return;
        } else {
            firstPin = null;
            pinBinding.txtWarning.setText(R.string.change_pin_mismatch);
            pinBinding.txtMessage.setText(R.string.change_pin_new);
        }
        // Clearing fires the text watcher with an empty text, which resets the dots for the next
        // entry.
        pinBinding.pinEdit.setText("");
    }

    private void checkOldPin(String pin) {
        // 0: the PIN is right; otherwise the count of wrong PINs in a row.
        int failures = AppSession.getInstance().checkPin(pin);
        // Cleared before branching, so every outcome waits for four fresh digits.
        pinBinding.pinEdit.setText("");
        if (failures == 0) {
            AppSession.getInstance().getPreferences().commitPinSuccess();
            oldPinChecked = true;
            pinBinding.txtWarning.setText("");
            pinBinding.txtMessage.setText(R.string.change_pin_new);
        } else if (AppSession.getInstance().getPreferences().isPinLocked()) {
            pinBinding.pinEdit.setEnabled(false);
            AlertDialogs.showMessage(getSupportFragmentManager(), 0, R.string.dlg_pin_logout_message)
                    .setOnConfirm(dialog -> AppPinDialog.logOut(this));
        } else {
            // Example: with 2 failures, "{attempt}" in the message becomes "2".
            pinBinding.txtWarning.setText(getString(R.string.dlg_pin_invalid_message).replace("{attempt}", String.valueOf(failures)));
        }
    }
}
