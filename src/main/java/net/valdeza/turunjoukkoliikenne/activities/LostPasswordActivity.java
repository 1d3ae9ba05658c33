package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.NetworkPolicy;

import network.ApiResponse;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.milafen.oulunjoukkoliikenne.R;

import databinding.ActivityLostPasswordBinding;

import validation.EmailValidator;
import validation.NotEmptyValidator;
import validation.ValidatorGroup;

import utils.BackgroundImageHelper;
import utils.ContextHelper;
import utils.ErrorReporter;
import utils.StatusBarHelper;

import callbacks.ResponseCallback;

import manager.AppManager;

public class LostPasswordActivity extends AppCompatActivity {
    private String initialEmail = "";
    private Boolean gotoLogin = false;
    private String submittedEmail = "";
    private ActivityLostPasswordBinding binding;
    private ValidatorGroup validators;

    /**
     * The callback touches the binding only after the request returns, so this activity must still
     * be alive when it does.
     */
    private ResponseCallback createCallback() {
        return new ResponseCallback() {
            // Replaces cancel() once the request has succeeded. With gotoLogin, AppStart is opened
            // and no result is set here. Otherwise the submitted address is returned with
            // RESULT_OK.
            private void onFinishClick(View v) {
                if (gotoLogin) {
                    openAppStart();
                } else {
                    Intent i = new Intent();
                    i.putExtra("email", submittedEmail);
                    setResult(RESULT_OK, i);
                }
                finish();
            }

            @Override
            public boolean onSuccess(ApiResponse response) {
                binding.spinnerBinding.progressLayout.setVisibility(View.GONE);
                if (response.isSuccess()) {
                    String message = getResources().getString(R.string.lost_password_dlg_success_message);
                    showResultMessage(message);
                    binding.cancelButton.setOnClickListener(v -> onFinishClick(v));
                    return true;
                }
                // A response that arrives here but is not a success still goes through the failure
                // path. The cancel button then keeps calling cancel().
                return onFailure(response);
            }

            @Override
            public boolean onFailure(ApiResponse response) {
                binding.spinnerBinding.progressLayout.setVisibility(View.GONE);
                String message;
                int code = response.getErrorCode();
                // Only codes other than 5 and 1 are passed to ErrorReporter. Those two get a fixed
                // message.
                if (code == 5)
                    message = getResources().getString(R.string.dlg_account_not_found_message);
                else if (code == 1)
                    message = getResources().getString(R.string.dlg_bad_connection_message);
                else {
                    ErrorReporter.showError(getSupportFragmentManager(), LostPasswordActivity.this, response);
                    message = getResources().getString(R.string.lost_password_dlg_failed_message);
                }
                showResultMessage(message);
                // The email field stays hidden after a failure, so the user can only leave with
                // the relabelled button, which still reports RESULT_CANCELED.
                return true;
            }
        };
    }

    private void onCancelClick(View v) {
        cancel();
    }

    private void onSubmitClick(View v) {
        submit();
    }

    private void requestPasswordReset(String email) {
        // Hides the input and both buttons while the request runs, so a second submit cannot be
        // started.
        binding.spinnerBinding.progressLayout.setVisibility(View.VISIBLE);
        binding.cancelButton.setVisibility(View.GONE);
        binding.okButton.setVisibility(View.GONE);
        binding.emailInputLayout.setVisibility(View.GONE);
        binding.lostPasswordDesc.setVisibility(View.GONE);
        showMessage(getResources().getString(R.string.app_loading));
        // Kept so the finish handler can return exactly the address that was sent.
        submittedEmail = email;
        AppManager.getInstance().resetPassword(createCallback(), email, null);
    }

    private void showMessage(String message) {
        binding.messageText.setText(message);
        binding.messageText.setVisibility(View.VISIBLE);
    }

    private void showResultMessage(String message) {
        showMessage(message);
        // The cancel button is reused as the single OK button for every outcome.
        binding.cancelButton.setText(R.string.dlg_common_button_ok);
        binding.cancelButton.setVisibility(View.VISIBLE);
        binding.okButton.setVisibility(View.GONE);
        binding.emailInputLayout.setVisibility(View.GONE);
        binding.lostPasswordDesc.setVisibility(View.GONE);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(ContextHelper.wrap(context));
    }

    public synchronized void openAppStart() {
        Intent intent = new Intent(this, AppStartActivity.class);
        // The stage value and flag are read by AppStartActivity. They are passed as they are.
        intent.putExtra("appStartActivityNextStage", 13);
        intent.putExtra("loginLostPasswordUsed", true);
        startActivity(intent);
    }

    public void cancel() {
        // Set before closing so the caller sees RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    public void submit() {
        if (validators.validate(binding.emailInputLayout)) {
            // Without an edit text, nothing is sent even if validation passed.
            if (binding.emailInputLayout.getEditText() != null) {
                String email = binding.emailInputLayout.getEditText().getText().toString();
                requestPasswordReset(email);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityLostPasswordBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);
        StatusBarHelper.setColor(this, R.color.statusBarColor);

        validators = new ValidatorGroup();
        validators.add(new EmailValidator(getResources().getString(R.string.text_validator_invalid_email)));
        validators.add(new NotEmptyValidator(getResources().getString(R.string.text_validator_field_empty)));

        BackgroundImageHelper.init(this);
        // OFFLINE makes Picasso use only a cached image and never fetch one.
        BackgroundImageHelper.load(this, binding.backgroundImage, "background_login", NetworkPolicy.OFFLINE);

        binding.spinnerBinding.progressLayout.setVisibility(View.GONE);
        binding.messageText.setVisibility(View.GONE);
        binding.cancelButton.setOnClickListener(v -> onCancelClick(v));
        binding.okButton.setOnClickListener(v -> onSubmitClick(v));

        try {
            // getExtras() returns null when no extras were given. The exception is caught and both
            // defaults stay. If the first read throws, gotoLogin is not read at all.
            initialEmail = getIntent().getExtras().getString("email", "");
            gotoLogin = getIntent().getExtras().getBoolean("goto_login", false);
        } catch (Exception e) {
            // no extras given: keep the defaults
        }
        if (binding.emailInputLayout.getEditText() != null) {
            binding.emailInputLayout.getEditText().setText(initialEmail);
        }
        // In this mode the prefilled address cannot be edited, so it is the one submitted.
        if (gotoLogin) {
            binding.okButton.setText(R.string.relogin);
            binding.emailInputLayout.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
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
