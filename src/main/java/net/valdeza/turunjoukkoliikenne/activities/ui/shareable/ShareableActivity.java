/*
 * Shows a screen where the user enters a share code to fetch a shared ticket, then shows the
 * outcome. onCreate wires the input, the validator, the submit button and a ShareableViewModel
 * whose state LiveData drives updateUiFromState. Submitting calls fetchSharedTicket. State 3 shows
 * progress, states -1 and -2 show errors, and state 4 shows success, sends a purchase-completed
 * broadcast and finishes 1.5 s later. The submit button's text also works as a mode: it decides
 * whether a click fetches, finishes or goes back. A code passed in the "SHARECODE" extra fills the
 * input and is cleared from preferences on back and after results.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.shareable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ui.binding.ShareableBinding;

import errors.ErrorParser;

import com.squareup.picasso.NetworkPolicy;

import model.ApiResponse;

import net.milafen.oulunjoukkoliikenne.R;

import core.AppSession;

import validation.TextInputValidator;

import util.ErrorDialogHandler;
import util.ImageBackgroundHelper;
import util.LocaleContextWrapper;
import util.MessageHelper;
import util.StatusBarHelper;

import viewmodel.ShareableViewModel;

public class ShareableActivity extends AppCompatActivity {

    private TextInputValidator shareCodeValidator;
    private EditText shareCodeInput;
    private ShareableBinding binding;
    private ShareableViewModel viewModel;

    /**
     * Marks that this instance has already shown the email-verification notice.
     */
    private boolean emailVerifyShown = false;

    /**
     * Replaced by the launching intent's extra and becomes null when that extra is absent, which
     * the checks below allow for.
     */
    private String initialShareCode = "";

    private void updateUiFromState() {
        // Every state starts with progress hidden; only state 3 shows it again.
        hideProgress();

        Integer state = viewModel.getState().getValue();
        if (state == null) return;

        switch (state) {
            // State 3 means a fetch is running. The input is locked so the code can't change
            // mid-request.
            case 3:
                binding.codeFailedText.setVisibility(View.GONE);
                if (shareCodeInput != null) {
                    shareCodeInput.setEnabled(false);
                }
                showProgress();
                break;

            case -1: {
                ApiResponse response = viewModel.getResponse();
                hideProgress();
                shareCodeInput.setEnabled(true);
                if (response != null) {
                    // Error code 1 is logged as no network. The button returns to its fetch label
                    // so the user can retry, and a code passed in by intent is cleared.
                    if (response.getErrorCode() == 1) {
                        Log.e("ShareableAct", "onComplete. no net");
                        String error = getResources().getString(R.string.web_page_error);
                        binding.submitCodeButton.setEnabled(true);
                        binding.submitCodeButton.setText(R.string.share_code_fetch_ticket);
                        showError(error);
                        if ( initialShareCode != null && !initialShareCode.isEmpty() ) {
                            AppSession.getInstance().getPreferences().setShareCode("");
                        }
                    } else {
                        // For other errors, the mapped message is shown inline, with showError
                        // falling back to the generic invalid-code text, and the error dialog also
                        // opens.
                        String msg = ErrorDialogHandler.getErrorMessage(response.getError(), this);
                        if ( msg != null && !msg.isEmpty() ) {
                            showError(msg);
                        } else {
                            showError("");
                        }
                        ErrorDialogHandler.show(getSupportFragmentManager(), this, response);
                    }
                }
                break;
            }

            // State -2 is a rejected code. The label passes through invalid_share_code and ends as
            // dlg_exit_title, which the click handler turns into a back press.
            case -2:
                binding.submitCodeButton.setText(R.string.invalid_share_code);

                ApiResponse res = viewModel.getResponse();
                ErrorParser.ErrorInfo err = res.getError();

                String msg = "";

                hideProgress();

                // For error code 2118, the error's own message is shown instead of the mapped one.
                if ( res.getErrorCode() == 2118 ){
                    msg = err.getMessage();
                }else{
                    msg = ErrorDialogHandler.getErrorMessage(err, this);
                }
                if ( msg != null && !msg.isEmpty() ) {
                    showError(msg);
                } else {
                    showError("");
                }

                if ( initialShareCode != null && !initialShareCode.isEmpty() ) {
                    AppSession.getInstance().getPreferences().setShareCode("");
                }

                shareCodeInput.setEnabled(true);
                binding.submitCodeButton.setEnabled(true);
                binding.submitCodeButton.setText(R.string.dlg_exit_title);

                break;

            // State 4 is success.
            case 4:
                hideProgress();

                showTicketView();
                setResult(RESULT_OK);

                binding.submitCodeButton.setEnabled(true);
                binding.submitCodeButton.setText(R.string.show_ticket);

                // A code from the intent is cleared and the texts are hidden. A typed code leaves
                // the texts visible.
                if ( initialShareCode != null ) {
                    if ( !initialShareCode.isEmpty() ) {
                        AppSession.getInstance().getPreferences().setShareCode("");
                        binding.textsLayout.setVisibility(View.GONE);
                    }
                    else {
                        binding.textsLayout.setVisibility(View.VISIBLE);
                    }
                }

                // The broadcast is local to the app process and is sent through the app-wide
                // context rather than this activity.
                Intent actionIntent = new Intent("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED");
                actionIntent.putExtra( "WebShopFragment.PURCHASE_INTENT_ID", "WebShopFragment.PURCHASE_ID" );
                LocalBroadcastManager
                    .getInstance( AppSession.getInstance().getContext() )
                    .sendBroadcast( actionIntent );

                shareCodeInput.setEnabled(true);
                // Finishes 1.5 s later on the main thread, so the success text stays visible
                // briefly; the result is already RESULT_OK.
                new Handler(Looper.getMainLooper()).postDelayed(this::finish, 1500);

                break;
        }
    }

    private void showTicketView() {
        binding.codeFailedText.setVisibility(View.GONE);
        binding.codeSuccessText.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        binding.progressBar.progressBar.setVisibility(View.GONE);
        binding.waitForLoading.setVisibility(View.GONE);
    }

    private void onStateChanged(Integer state) {
        updateUiFromState();
    }

    /**
     * A null or empty msg falls back to the invalid_share_code text, and the success text is
     * always hidden.
     */
    private void showError(String msg) {
        if ( msg != null && !msg.isEmpty() ) {
            binding.codeFailedText.setText(msg);
        }
        else {
            binding.codeFailedText.setText(R.string.invalid_share_code);
        }
        binding.codeFailedText.setVisibility(View.VISIBLE);
        binding.codeSuccessText.setVisibility(View.GONE);
    }

    private void showProgress() {
        binding.progressBar.progressBar.setVisibility(View.VISIBLE);
        binding.waitForLoading.setVisibility(View.VISIBLE);
    }


    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before anything is inflated, so resources resolve through
        // LocaleContextWrapper.
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    public void showMessage(String message) {
        MessageHelper.getInstance().show(this, message,-1,-1);
    }

    @Override
    public void onBackPressed() {
        // Clears the stored share code so a code passed in is not kept after leaving.
        AppSession.getInstance().getPreferences().setShareCode("");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ShareableBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.setStatusBarColor(this, R.color.statusBarColor);

        ImageBackgroundHelper.load(this, binding.ticketCodeBackgroundImage,
                "background_main", NetworkPolicy.OFFLINE);

        Intent shareIntent = getIntent();
        if ( shareIntent != null )
            initialShareCode = shareIntent.getStringExtra("SHARECODE");

        // The same validator gates the button in the prefill, the text watcher and the click
        // handler.
        shareCodeValidator = new TextInputValidator(getString(R.string.invalid_share_code), 3);

        if (binding.couponTextLayout.getEditText() != null) {
            shareCodeInput = binding.couponTextLayout.getEditText();
        }

        binding.progressBar.progressBar.setVisibility(View.GONE);
        // AllCaps uppercases typed and pasted letters, and the prefilled code set below.
        shareCodeInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        binding.waitForLoading.setVisibility(View.GONE);

        // Submit starts disabled, and only a passing validation enables it.
        binding.submitCodeButton.setEnabled(false);

        if ( emailVerifyShown == false ) {
            String accId = AppSession.getInstance().getSelectedAccount();
            // An account id containing "emailverify" locks the input and shows the pending notice
            // both as a message and inline.
            if ( !accId.isEmpty() &&
                    accId.contains("emailverify") ) {
                shareCodeInput.setEnabled(false);
                String message = getString(R.string.common_emailverify_pending);
                showMessage(message);
                showError(message);
                emailVerifyShown = true;
            }
        }
        else {
            shareCodeInput.setEnabled(true);
        }

        if ( initialShareCode != null &&
                !initialShareCode.isEmpty() ) {
            if ( shareCodeInput != null ) {
                shareCodeInput.setText(initialShareCode);
                // A valid prefilled code only enables submit; it is not fetched until the user
                // taps.
                if ( shareCodeValidator.isValid(binding.couponTextLayout) ) {
                    binding.codeFailedText.setVisibility(View.GONE);
                    binding.submitCodeButton.setEnabled(true);
                }
            }
        }

        binding.submitCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                // check if Button shows Error state
                String showTicketText = getResources().getString(R.string.show_ticket);
                // The button's text is the mode: show_ticket finishes, dlg_exit_title goes back,
                // and any other text fetches.
                if ( binding.submitCodeButton.getText().equals(showTicketText) ) {
                    // this means that ticket has already been received
                    finish();
                }
                else if ( binding.submitCodeButton.getText().equals( getResources().getString(R.string.dlg_exit_title) ) ) {
                    onBackPressed();
                }
                else {
                    if (shareCodeValidator.isValid(binding.couponTextLayout)) {
                        binding.codeFailedText.setVisibility(View.GONE);
                        showProgress();
                        viewModel.fetchSharedTicket(shareCodeInput.getText().toString());
                    }
                }
            }
        });

        shareCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit revalidates. Valid text also resets the label to fetch, leaving the
                // exit or invalid mode set after a failure.
                if (shareCodeValidator.isValid(binding.couponTextLayout)) {
                    binding.submitCodeButton.setEnabled(true);
                    binding.submitCodeButton.setText(R.string.share_code_fetch_ticket);
                }
                else {
                    binding.submitCodeButton.setEnabled(false);
                    binding.codeSuccessText.setVisibility(View.GONE);
                }
            }
        });

        // Observing with this activity as lifecycle owner delivers state only while it is active,
        // and it re-delivers the current state after recreation.
        viewModel = new androidx.lifecycle.ViewModelProvider(this).get(ShareableViewModel.class);

        viewModel.getState().observe(this, state -> onStateChanged(state));

        // The default result, which state 4 changes to RESULT_OK.
        setResult(RESULT_CANCELED); // Default result, may be updated later
    }
}
