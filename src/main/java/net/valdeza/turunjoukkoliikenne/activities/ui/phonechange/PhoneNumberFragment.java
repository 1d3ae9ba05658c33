/*
 * Runs the phone entry step. Each resume fills the field with PhoneNumberHelper's initial number
 * and shows the keyboard, and Enter or Next hands the number to the PhoneNumberListener set by the
 * activity, which posts it through the view model. The fragment also watches the shared
 * PhoneChangeViewModel: its state opens error dialogs and its error data puts the server message
 * on the input layout.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.phonechange;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.squareup.picasso.NetworkPolicy;

import net.milafen.oulunjoukkoliikenne.R;

import app.ticket.dialog.AlertDialogs;

import app.ui.binding.PhoneChangeBinding;

import model.ApiResponse;

import errors.ErrorParser;

import util.ErrorDialogHandler;
import util.ImageBackgroundHelper;
import util.KeyboardUtils;
import util.PhoneNumberHelper;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PhoneNumberFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PhoneNumberFragment extends Fragment {
    /**
     * The number last handed to the listener.
     */
    private String phoneNumber = "";
    private EditText phoneField;
    private PhoneNumberFragment.PhoneNumberListener listener;
    private PhoneNumberHelper phoneFormatter;
    private PhoneChangeBinding binding;
    private PhoneChangeViewModel viewModel;

    // Display result dialog when operation complete
    //
    private void showResultDialog() {
        // Only STATE_ERROR with a saved response that carries error info opens a dialog; any other
        // state does nothing here.
        Integer status = viewModel.getStateData().getValue();
        if (status==null)
            return;
        if (status == PhoneChangeViewModel.STATE_ERROR) {
            ApiResponse apiResponse = viewModel.getLastResult();
            if (apiResponse!=null) {
                ErrorParser.ErrorInfo errorInfo = apiResponse.getError();
                // Error code 31 gets a plain text dialog that gives focus back to the phone field
                // when dismissed, and any other code uses the standard error dialog.
                if (errorInfo!=null) {
                    // Special error code
                    if (errorInfo.getCode()==31) {
                        String message = ErrorDialogHandler.getErrorMessage(errorInfo, getActivity());
                        AlertDialogs.showTextMessage(getParentFragmentManager(),
                                message, this::focusPhoneField);
                    } else
                        ErrorDialogHandler.show(getParentFragmentManager(), getActivity(), apiResponse);
                }
            }
        }
    }

    // Give focus to the phone number field
    //
    private void focusPhoneField(DialogInterface dialog, int id) {
        EditText field = binding.phoneValidatorInputLayout.getEditText();
        if (field !=null)
            field.requestFocus();
    }

    // Observe state
    //
    private void onStateChanged(Integer state) {
        showResultDialog();
    }

    // Submit the formatted phone number when Enter is released and the number is valid
    //
    private boolean onEnterKey(final View view, final int keyCode, final KeyEvent event) {
        // Only the Enter key release is handled; other keys and the Enter press return false and
        // reach the field's normal handling.
        if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
            // Enter submits only a number the helper accepts as valid, and sends it in normalized
            // form.
            if((binding.phoneValidatorInputLayout != null) &&
                    phoneFormatter.isValid(binding.phoneValidatorInputLayout)) {
                if (binding.phoneValidatorInputLayout.getEditText()==null)
                    return false;
                String number = binding.phoneValidatorInputLayout.getEditText().getText().toString();
                phoneNumber = phoneFormatter.normalize(number);
                notifyListener();
                return true;
            }
        }
        return false;
    }

    // Callback for Next clicked in PhoneNumberFragment
    //
    private void onNextClicked(View view) {
        if (phoneField !=null) {
            String number = phoneField.getText().toString();
            // Next passes the raw text without validating or normalizing it; an empty field
            // reaches setPhoneNumber, which stores it but sends nothing.
            phoneNumber = number;
            notifyListener();
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment PhoneNumberFragment.
     */
    public static PhoneNumberFragment newInstance() {
        return new PhoneNumberFragment();
    }

    private void notifyListener() {
        // Without a listener the number is kept, but nothing is notified.
        if (listener!=null) {
            listener.onPhoneNumberEntered(phoneNumber);
        }
    }

    // Display the error message set from the server side, if any
    //
    private void showError(ErrorParser.ErrorInfo errorInfo) {
        if (errorInfo != null) {
            String description = errorInfo.getMessage();
            // An empty message leaves the layout's current error text in place.
            if (!description.isEmpty()) {
                String errorMessage = errorInfo.getMessage();
                binding.phoneValidatorInputLayout.setError(errorMessage);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Activity scope gives this fragment the same view model that the activity observes
            // and EnterCodeFragment uses.
            viewModel = new ViewModelProvider(getActivity()).get(PhoneChangeViewModel.class);
        }
        phoneFormatter = new PhoneNumberHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = PhoneChangeBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        phoneField = binding.phoneValidatorInputLayout.getEditText();

        ImageBackgroundHelper.load(getContext(), binding.phoneChangeBackgroundImage,
                "background_main", NetworkPolicy.OFFLINE);

        // Observe view model events
        viewModel.getStateData().observe(getViewLifecycleOwner(), this::onStateChanged);
        // Observers follow the view lifecycle, so they are removed with the view and added again
        // when it is recreated.
        viewModel.getErrorData().observe(getViewLifecycleOwner(), this::showError);

        // Event handlers
        phoneField.setOnKeyListener(this::onEnterKey);
        binding.btnNext.setOnClickListener(this::onNextClicked);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        String initialNumber = phoneFormatter.getInitialNumber();
        // Every resume resets the field to the initial number, replacing any text typed before the
        // pause.
        binding.btnNext.setText(R.string.registration_btn_next);
        // Set initial phone number
        phoneField.setText(initialNumber);
        // The cursor goes to the end of the number so typing appends to it.
        phoneField.setSelection(phoneField.getText().length());
        phoneField.requestFocus();
        KeyboardUtils.showKeyboard(getActivity(), phoneField);
    }

    /**
     * Must be set before the user submits; the activity sets it when it creates the fragment.
     */
    public void setListener(PhoneNumberFragment.PhoneNumberListener listener) {
        this.listener = listener;
    }

    public interface PhoneNumberListener {
        void onPhoneNumberEntered(String phoneNumber);
    }
}
