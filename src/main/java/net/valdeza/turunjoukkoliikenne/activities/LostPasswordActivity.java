/*
 * Lets the user ask for a password reset for an email address and then shows the outcome on the
 * same screen. onCreate builds the screen, fills the email field from the "email" extra and reads
 * the "goto_login" flag. The submit button validates the field, and requestPasswordReset then
 * hides the form, shows a loading message and passes a new callback to AppSession.resetPassword.
 * That callback hides the spinner and shows a result message. On success it rewires the cancel
 * button so that closing either opens the app start screen or returns the submitted email with
 * RESULT_OK.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.NetworkPolicy;

import model.ApiResponse;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.milafen.oulunjoukkoliikenne.R;

import app.ui.binding.LostPasswordBinding;

import validation.EmailValidator;
import validation.EmptyFieldValidator;
import validation.ValidatorGroup;

import util.ImageBackgroundHelper;
import util.LocaleContextWrapper;
import util.ErrorDialogHandler;
import util.StatusBarHelper;

import callbacks.ResponseCallback;

import core.AppSession;

public class LostPasswordActivity extends AppCompatActivity {
    private String initialEmail = "";
    /**
     * Set from the "goto_login" extra. When true, the email field is disabled and the submit
     * button relabelled, and a successful reset opens the app start screen instead of returning a
     * result.
     */
    private Boolean gotoLogin = false;
    /**
     * Recorded just before the request is sent, so the success path can hand back exactly the
     * address that was used.
     */
    private String submittedEmail = "";
    private LostPasswordBinding binding;
    private ValidatorGroup validators;

    /**
     * Each request gets a new anonymous callback, which reads the activity's binding and fields
     * when the response arrives.
     */
    private ResponseCallback createCallback() {
        return new ResponseCallback() {
            // Installed only after a successful reset. Both branches end in finish(), but only the
            // non-login branch sets a result.
            private void onFinishClick(View v) {
                if (gotoLogin) {
                    openAppStart();
                } else {
                    Intent data = new Intent();
                    data.putExtra("email", submittedEmail);
                    setResult(RESULT_OK, data);
                }
                finish();
            }

            @Override
            public boolean onSuccess(ApiResponse response) {
                binding.spinner.getRoot().setVisibility(View.GONE);
                if (response.isSuccess()) {
                    String message = getResources().getString(R.string.lost_password_dlg_success_message);
                    showResultMessage(message);
                    // Replaces the cancel listener, so the button now labelled OK finishes through
                    // the success path instead of cancelling.
                    binding.buttonCancel.setOnClickListener(v -> onFinishClick(v));
                    return true;
                }
                // A response delivered to onSuccess but not marked successful goes through the
                // failure handling, so the user still gets a message.
                return onFailure(response);
            }

            @Override
            public boolean onFailure(ApiResponse response) {
                binding.spinner.getRoot().setVisibility(View.GONE);
                String message;
                int code = response.getErrorCode();
                // Only codes other than 5 and 1 are passed to ErrorDialogHandler. Those two get a fixed
                // message.
                if (code == 5)
                    message = getResources().getString(R.string.dlg_account_not_found_message);
                else if (code == 1)
                    message = getResources().getString(R.string.dlg_bad_connection_message);
                else {
                    ErrorDialogHandler.show(getSupportFragmentManager(), LostPasswordActivity.this, response);
                    // After the error dialog, the screen also shows the generic failure text.
                    message = getResources().getString(R.string.lost_password_dlg_failed_message);
                }
                // After a failure the cancel button keeps its original listener, so pressing OK
                // closes with RESULT_CANCELED.
                showResultMessage(message);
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

    /**
     * Hides both buttons and the form while the request runs. showResultMessage later restores
     * only the cancel button.
     */
    private void requestPasswordReset(String email) {
        binding.spinner.getRoot().setVisibility(View.VISIBLE);
        binding.buttonCancel.setVisibility(View.GONE);
        binding.buttonOk.setVisibility(View.GONE);
        binding.edEmailInput.setVisibility(View.GONE);
        binding.lostPasswordDesc.setVisibility(View.GONE);
        showMessage(getResources().getString(R.string.app_loading));
        submittedEmail = email;
        AppSession.getInstance().resetPassword(createCallback(), email, null);
    }

    private void showMessage(String message) {
        binding.messageText.setText(message);
        binding.messageText.setVisibility(View.VISIBLE);
    }

    private void showResultMessage(String message) {
        showMessage(message);
        binding.buttonCancel.setText(R.string.dlg_common_button_ok);
        binding.buttonCancel.setVisibility(View.VISIBLE);
        binding.buttonOk.setVisibility(View.GONE);
        binding.edEmailInput.setVisibility(View.GONE);
        binding.lostPasswordDesc.setVisibility(View.GONE);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }

    public synchronized void openAppStart() {
        Intent intent = new Intent(this, AppStartActivity.class);
        // Sends stage value 13 and the lost-password flag as extras. onFinishClick then finishes
        // this activity.
        intent.putExtra("appStartActivityNextStage", 13);
        intent.putExtra("loginLostPasswordUsed", true);
        startActivity(intent);
    }

    public void cancel() {
        setResult(RESULT_CANCELED);
        // The result is set first so that the finish triggered by the back handling carries
        // RESULT_CANCELED.
        super.onBackPressed();
    }

    public void submit() {
        // The request is sent only when both validators accept the field: a well-formed email that
        // is not empty.
        if (validators.validate(binding.edEmailInput)) {
            // If the input layout has no EditText, submit silently does nothing.
            if (binding.edEmailInput.getEditText() != null) {
                String email = binding.edEmailInput.getEditText().getText().toString();
                requestPasswordReset(email);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = LostPasswordBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);
        StatusBarHelper.setStatusBarColor(this, R.color.statusBarColor);

        validators = new ValidatorGroup();
        validators.add(new EmailValidator(getResources().getString(R.string.text_validator_invalid_email)));
        validators.add(new EmptyFieldValidator(getResources().getString(R.string.text_validator_field_empty)));

        ImageBackgroundHelper.prepare(this);
        // Picasso's OFFLINE policy serves the background from cache instead of the network.
        ImageBackgroundHelper.load(this, binding.appStartBackgroundImage, "background_login", NetworkPolicy.OFFLINE);

        // Spinner and message stay hidden until a request starts.
        binding.spinner.getRoot().setVisibility(View.GONE);
        binding.messageText.setVisibility(View.GONE);
        binding.buttonCancel.setOnClickListener(v -> onCancelClick(v));
        binding.buttonOk.setOnClickListener(v -> onSubmitClick(v));

        try {
            // getExtras() is null when the activity is started without extras, and the catch then
            // keeps both defaults. A failure on the first read also skips reading goto_login.
            initialEmail = getIntent().getExtras().getString("email", "");
            gotoLogin = getIntent().getExtras().getBoolean("goto_login", false);
        } catch (Exception e) {
            // no extras given: keep the defaults
        }
        if (binding.edEmailInput.getEditText() != null) {
            binding.edEmailInput.getEditText().setText(initialEmail);
        }
        // In login mode the email is fixed to the value passed in.
        if (gotoLogin) {
            binding.buttonOk.setText(R.string.relogin);
            binding.edEmailInput.setEnabled(false);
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
