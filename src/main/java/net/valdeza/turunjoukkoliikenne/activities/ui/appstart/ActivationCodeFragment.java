/*
 * Runs the activation-code step of app start, where the user types a code or has it filled from an
 * SMS. The fragment passes the code to the shared AppStartViewModel and reacts to the activation
 * and phone-number results the view model publishes. An SmsReceiver, started through the SMS
 * Retriever API, writes received codes into both the field and the view model. It is registered
 * when the view is created or the page becomes active, and unregistered when the page goes
 * inactive or the view is destroyed. The number shown comes from the view model, the API client's
 * stored user, or the change dialog once the server accepts it. onAttach must have set the view
 * model before onCreateView attaches its observers.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.utils.SmsReceiver;
import net.milafen.oulunjoukkoliikenne.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.binding.RegistrationCodeBinding;

import app.ticket.dialog.AlertDialogs;
import app.ticket.dialog.LoadingDialogFactory;

import validation.EmptyFieldValidator;
import model.ApiResponse;
import errors.ErrorParser;
import base.BaseFragment;
import api.ApiClient;
import json.JsonHelper;

import util.PhoneNumberHelper;
import util.EnterKeyListener;
import util.ErrorDialogHandler;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;

public class ActivationCodeFragment extends BaseFragment {

    /**
     * Loading dialog shown after submitting with SMS verification on; null when none is open,
     * which is how showLoading avoids opening a second one.
     */
    private androidx.fragment.app.DialogFragment loadingDialog;

    private RegistrationCodeBinding binding;

    private EmptyFieldValidator validator;
    private PhoneNumberHelper phoneUtils;

    /**
     * Number shown on the page. It starts empty, never null, and is only assigned non-empty values
     * from the view model or stored user, or an accepted sentNumber.
     */
    private String phoneNumber = "";
    /**
     * The number sent from the change dialog, as typed, until the server answers; null when none
     * is waiting.
     */
    private String sentNumber = null;
    /**
     * True when the view model's feature list contains "smsverify", refreshed each time the page
     * becomes active. It decides whether an empty code is rejected and whether a loading dialog
     * appears on submit.
     */
    private boolean smsVerifyEnabled;
    /**
     * Set at the end of onCreateView; until then onActiveChanged skips its active branch, which
     * reads binding.
     */
    private boolean viewReady = false;

    private EditText codeInput;
    /**
     * The receiver currently registered, or null once unregistered; onActiveChanged registers a
     * new one only when this is null.
     */
    private SmsReceiver smsReceiver;

    private AppStartViewModel viewModel;

    /**
     * Used by handleActivationResponse to pull the features array out of the response JSON.
     */
    JsonHelper jsonHelper = new JsonHelper();

    public ActivationCodeFragment() { }

    /**
     * Builds the fragment with a "name" argument of "activationCode".
     */
    public static ActivationCodeFragment newInstance() {

        ActivationCodeFragment fragment = new ActivationCodeFragment();
        Bundle args = new Bundle();
        args.putString("name", "activationCode");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        phoneUtils = new PhoneNumberHelper();
        // The validator carries the text shown on the field when it is left empty.
        validator = new EmptyFieldValidator(getResources().getString(R.string.text_validator_field_empty));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = RegistrationCodeBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        binding.phoneHelp.setOnClickListener(this::onToggleClicked);

        // Registered with each new view and unregistered when the page becomes inactive or the
        // view is destroyed; registered again when the page becomes active.
        registerSmsReceiver();

        binding.phoneNumberDisplay.setOnClickListener(this::onEditPhoneClicked);
        binding.phoneEditButton.setOnClickListener(this::onEditPhoneAltClicked);

        // codeInput holds the activation-code field. The SMS listener writes received codes into
        // it.
        if( binding.edActivationCode.getEditText() != null)
            codeInput = binding.edActivationCode.getEditText();
        // Pressing Enter in the code field submits exactly as the Next button does.
        codeInput.setOnKeyListener(new EnterKeyListener() {
            @Override
            public void onEnter(View view) {
                submitActivation();
            }
        });
        codeInput.requestFocus();

        binding.btnNext.setOnClickListener(this::onNextClicked);

        // The help button exists only in some layouts, so it is looked up by id and wired only
        // when found.
        LinearLayout helpButton = view.findViewById(R.id.help_button);
        if( helpButton != null ) {
            helpButton.setVisibility( View.VISIBLE );
            helpButton.setOnClickListener(this::openHelp);
        }

        viewReady = true;

        // Both observers follow the view lifecycle and stop with the view; activation results are
        // further filtered by fragment tag in onActivationResult.
        viewModel.getActivationResult().observe(getViewLifecycleOwner(), this::onActivationResult );
        viewModel.getPhoneNumberResult().observe(getViewLifecycleOwner(), this::onPhoneNumberResult );

        return view;
    }
    private void onNextClicked( View v )
    {
        submitActivation();
    }

    private void openHelp( View view )
    {
        Intent helpIntent = new Intent( getActivity(), HelpActivity.class);
        helpIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        helpIntent.putExtra( "HELP_TOPIC", "registration" );
        startActivity( helpIntent );
    }

    /**
     * Ignores null responses and results whose view-model fragment tag differs from this
     * fragment's tag, so a result meant for another page is not handled here.
     */
    private void onActivationResult( ApiResponse response )
    {
        if( response != null && viewModel.getFragmentTag().equals( getTag() ) )
            handleActivationResponse( response );
    }

    private void onToggleClicked( View v )
    {
        toggleDetails();
    }

    @Override public void onAttach( Context context )
    {
        super.onAttach( context );

        // The view model is scoped to the activity, so all app-start pages share the same instance
        // and its LiveData.
        FragmentActivity activity = getActivity();
        if( activity != null ) {
            viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
        }
    }

    private void onEditPhoneClicked( View v )
    {
        showPhoneDialog();
    }

    private void onEditPhoneAltClicked( View v )
    {
        showPhoneDialog();
    }

    @Override
    public void onActiveChanged( boolean active )
    {
        // When active and the view exists, re-registers the SMS receiver if it was removed,
        // refreshes smsVerifyEnabled, and fills phoneNumber only while it is still empty. The view
        // model's number comes first, then the stored user's. For example, if the view model holds
        // an empty string and the user holds a number, the user's number is shown. A number
        // already set is kept.
        if( active ) {
            if( viewReady ) {
                if( smsReceiver == null )
                    registerSmsReceiver();

                ArrayList<String> featureList = viewModel.getFeatures().getValue();
                // A null feature list leaves smsVerifyEnabled at its previous value.
                if( featureList != null )
                    smsVerifyEnabled = featureList.contains( "smsverify" );

                if( phoneNumber.isEmpty() ) {
                    String updated = viewModel.getPhoneNumber().getValue();
                    if( updated != null && !updated.isEmpty() )
                        phoneNumber = updated;

                    if( phoneNumber.isEmpty() ) {
                        String registered = ApiClient.getInstance().getConfig().getUser().getPhoneNumber();
                        if( registered != null && !registered.isEmpty() )
                            phoneNumber = registered;
                    }
                }
                binding.phoneNumberDisplay.setText( phoneNumber );
            }
        }
        else if( smsReceiver != null ) {
            try {
                if( getContext() != null ) {
                    getContext().unregisterReceiver( smsReceiver );
                    smsReceiver = null;
                }
            }
            catch( Exception e ) {
            }
        }
    }

    @Override public void onDestroyView()
    {
        super.onDestroyView();
        // The receiver goes with the view, as when the page becomes inactive.
        onActiveChanged( false );
    }

    @Override public void onCloseRequested()
    {
        showCloseDialog();
    }

    private void showCloseDialog()
    {
        try {
            // Builds the close-confirmation dialog. Cancel only dismisses it; OK, labelled with
            // the exit title, sets navigation to 17. Any exception while building it is logged and
            // not rethrown.
            final Dialog dialog = new Dialog( getContext(), R.style.AppCompatDialogStyle );
            try {
                if( dialog.getWindow() != null ) {
                    dialog.getWindow().setBackgroundDrawableResource( android.R.color.transparent );
                    // requestFeature has to run before setContentView, which is why the window is
                    // set up first.
                    dialog.getWindow().requestFeature( Window.FEATURE_NO_TITLE );
                }
            }
            catch( Exception e ) {
            }
            dialog.setContentView( R.layout.message_dialog );

            ( (TextView)dialog.findViewById( R.id.text_title ) ).setText( R.string.registration_dlg_activation_close_title );
            ( (TextView)dialog.findViewById( R.id.text_message ) ).setText( R.string.registration_dlg_activation_close_message );

            ( dialog.findViewById( R.id.buttonCancel ) ).setOnClickListener( v -> dismissDialog( dialog, v ) );
            Button ok = dialog.findViewById( R.id.buttonOk );
            ok.setText( getResources().getString( R.string.dlg_exit_title ) );
            ok.setOnClickListener( v -> onExitConfirmed( dialog, v ) );
            dialog.show();
        }
        catch( Exception ex ) {
            Log.e( "ActivationCodeFragment", "Exception " + ex.getMessage() );
        }
    }

    @SuppressWarnings( "WeakerAccess" )
    private static void dismissDialog( Dialog dialog, View view )
    {
        dialog.dismiss();
    }

    @SuppressWarnings( "WeakerAccess" )
    private void onExitConfirmed( Dialog dialog, View v )
    {
        // Navigation is set before the dialog is dismissed.
        viewModel.getNavigation().setValue( 17 );
        dialog.dismiss();
    }

    private void submitActivation()
    {
        // With SMS verification on, an empty field stops submission and the validator marks the
        // field. With it off, any text, including an empty string, is sent. On success the code
        // goes to the view model and navigation is set to 6.
        boolean isValid = true;
        if( smsVerifyEnabled )
            isValid = validator.validate(binding.edActivationCode);

        if( isValid ) {

	        if (smsVerifyEnabled)
                showLoading();

            // a code typed by hand is sent as one filled from an SMS
            viewModel.setActivationCode( codeInput.getText().toString() );
            viewModel.getNavigation().setValue(6);
        }
    }

    private void showPhoneDialog()
    {
        // Opens the number-change dialog prefilled with phoneNumber, falling back to the view
        // model's number when phoneNumber is empty. Without a context nothing is shown.
        final Context context = getContext();
        if( context != null ) {
            final Dialog dialog = new Dialog( context, R.style.AppCompatDialogStyle );
            try {
                if( dialog.getWindow() != null ) {
                    dialog.getWindow().setBackgroundDrawableResource( android.R.color.transparent );
                    dialog.getWindow().requestFeature( Window.FEATURE_NO_TITLE );
                }
            }
            catch( Exception e ) {
            }

            dialog.setContentView( R.layout.dialog_phone_number_change );

            final TextInputLayout phoneNumberLayout = dialog.findViewById( R.id.phoneNumberInput );
            EditText phoneInput = phoneNumberLayout.getEditText();
            if( phoneNumber.isEmpty() ) {
                String updated = viewModel.getPhoneNumber().getValue();
                if( updated != null && !updated.isEmpty() )
                    phoneNumber = updated;
            }
            if( phoneInput != null ) {
                phoneInput.setText( phoneNumber );
                // Places the cursor after the last character so the user can edit from the end.
                phoneInput.setSelection( phoneInput.length() );
                phoneInput.requestFocus();
            }
            ( dialog.findViewById( R.id.buttonSend ) ).setOnClickListener( v -> onPhoneNumberConfirmed( phoneNumberLayout, dialog, v ) );
            ( dialog.findViewById( R.id.buttonCancel ) ).setOnClickListener( v -> cancelDialog( dialog, v ) );
            dialog.show();
        }
    }

    private void onPhoneNumberConfirmed( TextInputLayout phoneNumberLayout, Dialog dialog, View v )
    {
        // Invalid input only closes the dialog. The view model receives the normalized number,
        // while the display shows the text as typed once the server takes the number.
        if( phoneUtils.isValid( phoneNumberLayout ) && phoneNumberLayout.getEditText() != null ) {
            String formattedNumber = phoneNumberLayout.getEditText().getText().toString();
            sentNumber = formattedNumber;
            viewModel.setPhoneNumber( phoneUtils.normalize( formattedNumber ) );
        }
        dialog.dismiss();
    }

    private void onPhoneNumberResult( ApiResponse response )
    {
        // Only the answer to a number sent from this page is handled. A refused number is not
        // shown; the server's reason is, as on the phone change screen.
        if( response == null || sentNumber == null )
            return;
        if( response.isSuccess() ) {
            phoneNumber = sentNumber;
            binding.phoneNumberDisplay.setText( phoneNumber );
        }
        else {
            FragmentActivity activity = getActivity();
            if( activity != null )
                ErrorDialogHandler.show( activity.getSupportFragmentManager(), activity, response );
        }
        // Cleared after either outcome, so a later phone-number result not triggered by this page
        // is ignored.
        sentNumber = null;
    }

    @SuppressWarnings( "WeakerAccess" )
    private static void cancelDialog( Dialog dialog, View view )
    {
        dialog.dismiss();
    }

    /**
     * Opens at most one loading dialog, and none when the fragment has no activity.
     */
    private void showLoading()
    {
        if( loadingDialog == null ) {
            FragmentActivity activity = getActivity();
            if( activity != null )
                loadingDialog = LoadingDialogFactory.show( activity.getSupportFragmentManager() );
        }
    }

    /**
     * Creates a new receiver each call and stores it in smsReceiver. A received code is written to
     * the field and the view model but not submitted. Timeout and error callbacks do nothing, and
     * any exception here is swallowed.
     */
    private void registerSmsReceiver()
    {
        try {
            smsReceiver = new SmsReceiver();
            smsReceiver.setListener(new SmsReceiver.Listener() {
                @Override
                public void onCodeReceived(String otp) {
                    if( codeInput != null ) {
                        codeInput.setText( otp );
                    }
                    if( viewModel != null ) {
                        viewModel.setActivationCode( otp );
                    }
                }

                @Override
                public void onTimeout() {

                }

                @Override
                public void onError(String errorMessage) {

                }
            });

            if( getContext() != null ) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction( SmsRetriever.SMS_RETRIEVED_ACTION );
                // Only accept the broadcast from a sender that holds the SMS retriever permission.
                // It comes from Play services, so from Android 13 the receiver is registered as
                // exported (without the flag, Android 14 refuses it).
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU )
                    getContext().registerReceiver( smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED );
                else
                    getContext().registerReceiver( smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null );

                // startSmsRetriever begins listening for a matching SMS; its success and failure
                // handlers are empty.
                Task<Void> task = SmsRetriever.getClient(getContext()).startSmsRetriever();
                task.addOnSuccessListener( ActivationCodeFragment::onSmsRetrieverStarted );
                task.addOnFailureListener( ActivationCodeFragment::onSmsRetrieverFailed );
            }
        }
        catch( Exception e ) {
        }
    }

    private static void onSmsRetrieverStarted( Void t )
    {

    }

    private static void onSmsRetrieverFailed( Exception e )
    {

    }

    private void toggleDetails()
    {
        // Toggles the phone details section between GONE and VISIBLE; an INVISIBLE section is set
        // to GONE.
        if( binding.expandablePhoneInfo.getVisibility() == View.GONE ) {
            binding.expandablePhoneInfo.setVisibility( View.VISIBLE );
        }
        else {
            binding.expandablePhoneInfo.setVisibility( View.GONE );
        }
    }

    /**
     * Closes the loading dialog first. A response counts as an error only when it is neither
     * success nor accepted. Otherwise features are read from its JSON; a JSONException keeps
     * whatever was added before it failed. If "smsverify" is among them, the activation error
     * message is shown. If not, the sms_verify_ok message is shown, and its button sets navigation
     * to 6.
     */
    private void handleActivationResponse( ApiResponse response )
    {
        dismissLoading();
        boolean isError = !response.isSuccess() && !response.isAccepted();

        if( !isError ) {
            ArrayList<String> featureList = new ArrayList<>();
            try {
                JSONObject jsonObject = response.getJson();
                JSONArray features = jsonHelper.getFeatures(jsonObject);
                for( int i = 0; i < features.length(); i++ ) {
                    featureList.add( features.getString( i ) );
                }
            }
            catch( JSONException e ) {
                e.printStackTrace();
            }

            if( featureList.contains( "smsverify" ) ) {
                final FragmentActivity activity = getActivity();
                if( activity != null )
                    AlertDialogs.showMessage( activity.getSupportFragmentManager(), R.string.registration_dlg_activation_error_title, R.string.registration_dlg_activation_error_message );
            }
            else {
                FragmentActivity activity = getActivity();
                AlertDialogs.showTextMessage( activity.getSupportFragmentManager(), activity.getString( R.string.sms_verify_ok ),
                        (dialog, which) -> onVerifyOk( dialog, which )
                );
            }
        }
        else {
            // Error code 27 with a non-empty message shows that message, and dismissing it opens
            // the close dialog. A null or empty message shows nothing. Any other code shows the
            // generic failure message, which also leads to the close dialog.
            ErrorParser.ErrorInfo error = ErrorParser.parse( response );
            int code = error.getCode();
            if( code == 27 ) {
                String message = error.getMessage();
                if( message == null || "".equals( message ) )
                    return;
                final FragmentActivity activity = getActivity();
                if( activity == null )
                    return;
                AlertDialogs.showTextMessage( activity.getSupportFragmentManager(),
                        getString( R.string.registration_dlg_failure_title ),
                        message ).setDismissListener( this::onFailureDialogDismissed );
                return;
            }

            dismissLoading();
            FragmentActivity activity = getActivity();
            if( activity == null )
                return;
            AlertDialogs.showMessage( activity.getSupportFragmentManager(), R.string.registration_dlg_failure_title, R.string.registration_dlg_failure_message ).setDismissListener( this::onActivationFailureDismissed );
        }
    }

    /**
     * Resets the field to null even if no dialog was open, so showLoading can open a new one.
     */
    private void dismissLoading()
    {
        if( loadingDialog != null ) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    @SuppressWarnings( "UnusedParameters" )
    private void onVerifyOk( DialogInterface dialog, int which )
    {
        viewModel.getNavigation().setValue(6);
    }

    private void onFailureDialogDismissed( DialogInterface dialog )
    {
        showCloseDialog();
    }

    private void onActivationFailureDismissed( DialogInterface dialog )
    {
        showCloseDialog();
    }
}
