/*
 * Runs the code entry step of the phone change. It shows the number being verified and passes a
 * code to the activity-scoped PhoneChangeViewModel through submitActivationCode, whether the code
 * was typed and sent with Enter or Next or read from an SMS through the SMS Retriever. The view
 * model's state and error LiveData control the visibility and text of the error message. The SMS
 * receiver is registered when the view is built, unregistered in onPause and registered again in
 * onResume, and a null smsReceiver field means no receiver is held.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.phonechange;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import net.valdeza.turunjoukkoliikenne.utils.SmsReceiver;

import com.google.android.gms.tasks.Task;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import app.ui.binding.PhoneActivationBinding;

import core.AppSession;

import errors.ErrorParser;

import util.EnterKeyListener;

public class EnterCodeFragment extends Fragment {

    /**
     * Taken from the activity's ViewModelProvider, so it is the same instance the activity and
     * PhoneNumberFragment use.
     */
    private PhoneChangeViewModel viewModel;
    private EditText codeInput;
    /**
     * Set by startSmsListener and cleared in onPause after unregistering; onResume registers a new
     * one only when this is null.
     */
    private SmsReceiver smsReceiver;
    private PhoneActivationBinding binding;

    private String getPhoneNumber() {
        return viewModel.getPhoneNumber();
    }

    // Update error message visibility from the state information
    //
    private void updateStatusVisibility() {
        // Calling getStateData also starts the consumer details query in the view model if no
        // state has been set yet.
        Integer status = viewModel.getStateData().getValue();
        if (status==null)
            return;
        // Error and enter-code states show the message, changed and OK states hide it, and loading
        // or any other state leaves it as it is.
        switch(status) {
            case PhoneChangeViewModel.STATE_ERROR:
            case PhoneChangeViewModel.STATE_ENTER_CODE:
                binding.phoneErrorMessage.setVisibility(View.VISIBLE);
                break;
            case PhoneChangeViewModel.STATE_PHONE_CHANGED:
            case PhoneChangeViewModel.STATE_OK:
                binding.phoneErrorMessage.setVisibility(View.GONE);
                break;
            case PhoneChangeViewModel.STATE_LOADING:
                break;
        }
    }

    // Observe state notifications from view model
    //
    private void onStateChanged(Integer state) {
        updateStatusVisibility();
    }

    // Observe the Next button click
    //
    private void onSubmitClicked(View view) {
        if (binding.edActivationCode.getEditText()==null)
            return;
        String code = binding.edActivationCode.getEditText().getText().toString();
        // An empty field sends nothing, so no request and no loading state follow.
        if (code.isEmpty())
            return;
        viewModel.submitActivationCode(code);
    }

    /**
     * The outcome of starting the retriever is ignored; a received code arrives only through the
     * receiver's listener.
     */
    private static void onSmsRetrieverStarted(Void result) {}
    private static void onSmsRetrieverFailed(Exception e) {}

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment EnterCodeFragment.
     */
    public static EnterCodeFragment newInstance() {
        EnterCodeFragment fragment = new EnterCodeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        if (getActivity()==null)
            return;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity()==null)
            return;

        // Reading the view model from the activity, not from this fragment, lets a submitted code
        // change the state the activity observes.
        viewModel = new ViewModelProvider(getActivity()).get(PhoneChangeViewModel.class);
    }

    // Display the error message set from the server side, if any
    //
    private void showError(ErrorParser.ErrorInfo errorInfo) {
        if (errorInfo != null) {
            String description = errorInfo.getMessage();
            // An empty message leaves whatever text the field already holds.
            if (!description.isEmpty()) {
                String errorMessage = errorInfo.getMessage();
                binding.phoneErrorMessage.setText(errorMessage);
            }
        }
    }

    // Display new phone number in the message
    //
    private void displayPhoneNumber(String phoneNumber) {
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            binding.phoneNumberDisplay.setText(phoneNumber);
        }
    }

    // Start listening for auto verification SMS messages
    private void startSmsListener() {
        try {
            smsReceiver = new SmsReceiver();
            // A received code is put into the code field and submitted at once, so no button press
            // is needed; timeouts and errors are ignored.
            smsReceiver.setListener(new SmsReceiver.Listener() {
                @Override
                public void onCodeReceived(String code) {
                    if (binding.editTextCode != null) {
                        binding.editTextCode.setText(code);
                    }
                    if (viewModel != null) {
                        viewModel.submitActivationCode(code);
                    }
                }

                @Override
                public void onTimeout() { }

                @Override
                public void onError(String error) { }
            });

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);

            if (getActivity()!=null) {
                // The receiver is registered in onCreateView, removed in onPause and registered
                // again in onResume. Only a sender that holds the SMS Retriever's permission (Play
                // services) is accepted, so from Android 13 it is registered as exported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    getActivity().registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
                else
                    getActivity().registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);

                // The retriever waits for a matching SMS and delivers it as an
                // SMS_RETRIEVED_ACTION broadcast to the receiver registered above.
                Task<Void> task = SmsRetriever.getClient(getActivity()).startSmsRetriever();
                task.addOnSuccessListener(EnterCodeFragment::onSmsRetrieverStarted);
                task.addOnFailureListener(EnterCodeFragment::onSmsRetrieverFailed);
            }
        } catch(Exception e) {
        }
    }

    // UI for this fragment
    //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PhoneActivationBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        // Both observers follow the view lifecycle, so they stop with the view and are added again
        // each time it is recreated.
        viewModel.getStateData().observe(getViewLifecycleOwner(), this::onStateChanged);
        viewModel.getErrorData().observe(getViewLifecycleOwner(), this::showError);

        startSmsListener();

        // Phone number
        String phoneNumber = getPhoneNumber();
        // The view model's number stays empty until a server answer or the phone step sets it, and
        // in that case the consumer number on file is shown instead.
        if (phoneNumber.isEmpty())
            phoneNumber = AppSession.getInstance().getPreferences().getConsumer().getPhoneNumber();
        displayPhoneNumber(phoneNumber);

        binding.phoneErrorMessage.setText("");
        // Starts hidden; the state observer decides visibility once the view lifecycle becomes
        // active.
        binding.phoneErrorMessage.setVisibility(View.GONE);

        // Event handlers
        if (binding.edActivationCode.getEditText()!=null)
            codeInput = binding.edActivationCode.getEditText();
        // Pressing Enter in the code field does the same as the Next button.
        codeInput.setOnKeyListener(new EnterKeyListener(){
            @Override
            public void onEnter(View v) {
                if (binding.edActivationCode.getEditText()==null)
                    return;
                String code = binding.edActivationCode.getEditText().getText().toString();
                if (code.isEmpty())
                    return;
                viewModel.submitActivationCode(code);
            }
        });
        codeInput.requestFocus();

        binding.btnNext.setOnClickListener(this::onSubmitClicked);
        return view;
    }

    // Listen again for SMS messages when the fragment resumes after a pause
    //
    @Override
    public void onResume() {
        super.onResume();
        // After the first onCreateView the receiver is already held, so only a resume that follows
        // a pause registers again.
        if (smsReceiver==null)
            startSmsListener();
    }

    // Stop listening for SMS messages when the fragment is paused
    //
    @Override
    public void onPause() {
        super.onPause();
        if (smsReceiver!=null) {
            try {
                // With no activity the field keeps its receiver, and onResume will not register
                // another.
                if (getActivity() == null)
                    return;
                // unregisterReceiver throws for a receiver that is not registered; the empty catch
                // absorbs that, and the field then stays set.
                getActivity().unregisterReceiver(smsReceiver);
                smsReceiver = null;
            } catch(Exception e) {}
        }
    }
}
