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

import app.ui.binding.EnterPinBinding;
import app.ui.binding.FragmentChangePinOldPinBinding;

import core.AppSession;

import util.KeyboardUtils;
import util.LocaleContextWrapper;
import util.StatusBarHelper;

/**
 * Sets a new app PIN: the user types four digits, then the same four again. A match stores the
 * PIN, clears the failed attempts and closes with RESULT_OK; back closes with RESULT_CANCELED.
 */
public class ChangePinActivity extends AppCompatActivity {

    private FragmentChangePinOldPinBinding pinBinding;
    private View[] pinDots;

    /**
     * The first entry while the user repeats it; null while the first entry is typed.
     */
    private String firstPin = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EnterPinBinding binding = EnterPinBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.setStatusBarColor(this, R.color.statusBarColor);
        ((Toolbar) findViewById(R.id.app_bar_toolbar)).setTitle(R.string.settings_change_pin);
        pinBinding = FragmentChangePinOldPinBinding.inflate(getLayoutInflater(), binding.container, true);
        pinDots = new View[]{pinBinding.pinDot1, pinBinding.pinDot2, pinBinding.pinDot3, pinBinding.pinDot4};

        // Only the PIN is used here; the fingerprint cannot replace a forgotten PIN.
        pinBinding.fingerPrintConfirmArea.setVisibility(View.GONE);
        pinBinding.fingerprintButton.setVisibility(View.GONE);
        pinBinding.txtMessage.setText(R.string.change_pin_new);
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
                if (s.length() >= 4) {
                    onPinEntered(s.toString());
                }
            }
        });
        showDots(0);
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new Handler(Looper.getMainLooper()).postDelayed(() -> KeyboardUtils.showKeyboard(this, pinBinding.pinEdit), 300L);
    }

    private void showDots(int count) {
        for (int i = 0; i < pinDots.length; i++) {
            pinDots[i].setBackgroundResource(i < count ? R.drawable.dot_active : R.drawable.dot_disable);
        }
    }

    private void onPinEntered(String pin) {
        if (firstPin == null) {
            firstPin = pin;
            pinBinding.txtWarning.setText("");
            pinBinding.txtMessage.setText(R.string.change_pin_repeat);
        } else if (firstPin.equals(pin)) {
            AppSession.getInstance().setUserName(pin);
            AppSession.getInstance().getPreferences().resetPinAttempts();
            KeyboardUtils.hideKeyboard(this, pinBinding.pinEdit);
            setResult(RESULT_OK);
            finish();
            return;
        } else {
            firstPin = null;
            pinBinding.txtWarning.setText(R.string.change_pin_mismatch);
            pinBinding.txtMessage.setText(R.string.change_pin_new);
        }
        pinBinding.pinEdit.setText("");
    }
}
