/*
 * Fills the field with PhoneNumberHelper's initial number. onNextClick stores the number only when
 * the helper accepts the field, then calls the listener, which RegistrationActivity wires to
 * submitRegistration. An invalid number leaves the page as it is, and nothing is sent.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import net.milafen.oulunjoukkoliikenne.R;

import app.ui.binding.PhoneChangeBinding;

import util.PhoneNumberHelper;

/**
 * The registration page for the phone number (RegistrationActivity's "askPhone"). Next hands the
 * number, in international form, to the view model and tells the listener.
 */
public class RegistrationPhoneFragment extends BaseRegistrationFragment {
    /**
     * Set by RegistrationActivity once the view exists; without it the number is stored but
     * nothing is sent.
     */
    private RegisteringFragment.CompletionListener listener;
    private PhoneChangeBinding binding;
    private RegistrationViewModel viewModel;
    private final PhoneNumberHelper phoneNumberHelper = new PhoneNumberHelper();

    void setListener(RegisteringFragment.CompletionListener completionListener) {
        this.listener = completionListener;
    }

    private void onNextClick(View view) {
        if (phoneNumberHelper.isValid(binding.phoneValidatorInputLayout)) {
            EditText field = binding.phoneValidatorInputLayout.getEditText();
            viewModel.getTelephone().setValue(phoneNumberHelper.normalize(field.getText().toString()));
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
            // The activity's instance, so the number joins the e-mail and password stored by the
            // e-mail page.
            this.viewModel = new ViewModelProvider(activity).get(RegistrationViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.binding = PhoneChangeBinding.inflate(layoutInflater, viewGroup, false);
        this.binding.textView.setText(R.string.phone_dialog_message);
        this.binding.phoneValidatorInputLayout.setHint(getString(R.string.phone_dialog_title));
        this.binding.phoneValidatorInputLayout.getEditText().setText(phoneNumberHelper.getInitialNumber());
        this.binding.btnNext.setText(R.string.registration_btn_next);
        this.binding.btnNext.setOnClickListener(view -> onNextClick(view));
        return this.binding.getRoot();
    }
}
