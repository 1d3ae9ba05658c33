/*
 * Builds its validators in onCreate and its views in onCreateView. onNextClick validates both
 * fields, stores them in the activity's view model, and calls the CompletionListener that
 * RegistrationActivity sets, which moves on or submits. Nothing is stored unless both fields pass.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import net.milafen.oulunjoukkoliikenne.R;

import app.ui.binding.RegistrationEmailBinding;

import validation.EmailValidator;
import validation.EmptyFieldValidator;
import validation.ValidatorGroup;

/**
 * The first registration page: e-mail address and password. Next checks both fields and hands
 * them to the view model, then tells the listener.
 */
public class RegistrationEmailFragment extends BaseRegistrationFragment {
    /**
     * Set from the activity's lifecycle callback once the view exists; while it is null, Next only
     * stores the values.
     */
    private RegisteringFragment.CompletionListener listener;
    private RegistrationEmailBinding binding;
    private RegistrationViewModel viewModel;
    /**
     * The empty check runs first, then the format check, each with its own message.
     */
    private final ValidatorGroup emailValidator = new ValidatorGroup();
    private EmptyFieldValidator passwordValidator;

    void setListener(RegisteringFragment.CompletionListener completionListener) {
        this.listener = completionListener;
    }

    private void onNextClick(View view) {
        // both fields show their message at once
        boolean emailValid = emailValidator.validate(binding.edRegistrationEmail);
        boolean passwordValid = passwordValidator.validate(binding.edRegistrationPassword);
        // The e-mail is trimmed; the password is stored exactly as typed.
        if (emailValid && passwordValid) {
            viewModel.getEmail().setValue(binding.edRegistrationEmail.getEditText().getText().toString().trim());
            viewModel.getPassword().setValue(binding.edRegistrationPassword.getEditText().getText().toString());
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoped to the activity, so the values reach the same view model that submits the
            // registration. Without an activity it stays null.
            this.viewModel = new ViewModelProvider(activity).get(RegistrationViewModel.class);
        }
        emailValidator.add(new EmptyFieldValidator(getString(R.string.text_validator_field_empty)));
        emailValidator.add(new EmailValidator(getString(R.string.text_validator_invalid_email)));
        passwordValidator = new EmptyFieldValidator(getString(R.string.text_validator_field_empty));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.binding = RegistrationEmailBinding.inflate(layoutInflater, viewGroup, false);
        this.binding.loginText.setText(R.string.login_btn_registration);
        this.binding.helpImage.setVisibility(View.GONE);
        this.binding.edRegistrationEmail.setHint(getString(R.string.registration_hint_email));
        this.binding.edRegistrationPassword.setHint(getString(R.string.login_title_password));
        this.binding.btnNext.setText(R.string.registration_btn_next);
        this.binding.btnNext.setOnClickListener(view -> onNextClick(view));
        return this.binding.getRoot();
    }
}
