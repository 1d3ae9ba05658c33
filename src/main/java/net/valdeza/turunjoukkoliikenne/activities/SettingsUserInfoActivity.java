/*
 * Shows the signed-in user's login, phone number and consumer number from the session preferences,
 * and opens either the phone-change screen or the delete-account dialog. onCreate inflates the
 * layout, makes the phone field read-only and hides the consumer-number row. onResume calls
 * refreshUserInfo, which reads the preferences again each time the screen comes back, so a number
 * changed on the phone-change screen shows on return. A flag is set before the phone-change screen
 * is launched and cleared in its result callback, so a second tap opens nothing while that screen
 * is open.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.binding.SettingsUserInfoBinding;

import dialogs.DeleteAccountDialogFragment;

import net.valdeza.turunjoukkoliikenne.activities.ui.phonechange.PhoneChangeActivity;
import net.milafen.oulunjoukkoliikenne.R;

import core.AppSession;

import util.LocaleContextWrapper;
import util.StatusBarHelper;

public class SettingsUserInfoActivity extends AppCompatActivity {

    private SettingsUserInfoBinding binding;
    /**
     * True from the moment the phone-change screen is launched until its result arrives; while
     * true, taps on the change button do nothing.
     */
    private boolean phoneChangeLaunched = false;

    /**
     * Registered in a field initializer, so registration happens before the activity reaches
     * STARTED, as the activity result API requires.
     */
    private final ActivityResultLauncher<Intent> phoneChangeLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onPhoneChangeResult);

    private void showConsumerNumber() {
        String consumerNumber = AppSession.getInstance()
                .getPreferences()
                .getConsumerNumber();

        // The heading and number become visible only for a non-empty number; nothing hides them
        // again if the number later becomes empty.
        if (consumerNumber != null && consumerNumber.length() > 0) {
            binding.consumerNumber.setText(consumerNumber);
            binding.consumerNumberHeading.setVisibility(View.VISIBLE);
            binding.consumerNumber.setVisibility(View.VISIBLE);
        }
    }

    private void onPhoneChangeResult(ActivityResult result) {
        // Clears the guard for every result code, including a cancelled screen.
        phoneChangeLaunched = false;
    }

    private void onDeleteAccountClick(View v) {
        showDeleteAccountDialog();
    }

    private void onChangePhoneClick(View v) {
        // Guards against launching the phone change screen twice
        if (!phoneChangeLaunched) {
            phoneChangeLaunched = true;

            Intent intent =
                    new Intent(this, PhoneChangeActivity.class);

            phoneChangeLauncher.launch(intent);
        }
    }

    private void showDeleteAccountDialog() {
        DeleteAccountDialogFragment dialog = new DeleteAccountDialogFragment();
        dialog.show(
                getSupportFragmentManager(),
                null);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    public void refreshUserInfo() {
        // The click listener is attached here rather than in onCreate, and only when the label
        // text is non-null. The label reads "add" when the stored phone number is empty and
        // "change" otherwise.
        if (binding.phoneEditIcon.getText() != null) {
            binding.phoneEditIcon.setText(
                    AppSession.getInstance().getPreferences().getConsumer().getPhoneNumber().isEmpty()
                            ? R.string.add_button_text
                            : R.string.button_change);
            binding.phoneEditIcon.setOnClickListener(this::onChangePhoneClick);
        }
        binding.settingsUserLoginEdit.setText(AppSession.getInstance().getPreferences()
                .getUserLogin());
        binding.settingsPhoneNumberEdit.setText(AppSession.getInstance().getPreferences()
                .getConsumer().getPhoneNumber());
        showConsumerNumber();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SettingsUserInfoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.setStatusBarColor(
                this,
                R.color.statusBarColor);

        findViewById(R.id.btnDeleteAccount).setOnClickListener(this::onDeleteAccountClick);


        // The phone number cannot be edited in place; changes go through the phone-change screen.
        binding.settingsPhoneNumberEdit.setEnabled(false);
        binding.consumerNumberHeading.setVisibility(View.GONE);
        binding.consumerNumber.setVisibility(View.GONE);

        binding.phoneEditIcon.setText(
                AppSession.getInstance().getPreferences().getConsumer().getPhoneNumber().isEmpty()
                        ? R.string.add_button_text
                        : R.string.button_change);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refilling on every resume picks up values the phone-change screen may have stored.
        refreshUserInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
