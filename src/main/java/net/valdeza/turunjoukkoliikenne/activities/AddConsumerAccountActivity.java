/*
 * Sends an account_add request of type CARD when the add row is tapped. On success it reloads the
 * consumer details with force_skip_cache before closing. The loading dialog doubles as a busy
 * flag: it is set before the request and cleared only when the flow fails or finishes, so taps
 * during a request do nothing. A failure from either request ends in onFailed, which clears the
 * dialog so the user can try again.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import net.milafen.oulunjoukkoliikenne.R;

import org.json.JSONObject;

import api.ApiClient;

import app.ticket.dialog.LoadingDialogFactory;
import app.ui.binding.AddConsumerAccountsBinding;

import callbacks.RequestCallback;

import core.AppSession;

import model.ApiResponse;

import util.ErrorDialogHandler;
import util.LocaleContextWrapper;
import util.StatusBarHelper;

/**
 * Adds a payment card to the user's accounts on the server ("account_add"), then loads the
 * consumer's details again so the new account is known here. Closes with RESULT_OK once added.
 */
public class AddConsumerAccountActivity extends AppCompatActivity {

    private AddConsumerAccountsBinding binding;
    /**
     * Non-null while a request is in flight; onAddClick relies on this to ignore repeated taps.
     */
    private DialogFragment loadingDialog = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by LocaleContextWrapper's wrapper before the activity uses
        // it.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AddConsumerAccountsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.setStatusBarColor(this, R.color.statusBarColor);
        binding.addPaymentMethodText.setText(R.string.add_payment_card);
        binding.addPaymentMethodLayout.setOnClickListener(this::onAddClick);
    }

    private void onAddClick(View view) {
        if (loadingDialog != null) {
            return;
        }
        loadingDialog = LoadingDialogFactory.show(getSupportFragmentManager());
        JSONObject body = new JSONObject();
        ApiClient.put(body, "type", "CARD");
        ApiClient.getInstance().call("account_add", body, this::onAccountAdded);
    }

    private void onAccountAdded(ApiResponse response) {
        if (!response.isSuccess()) {
            onFailed(response);
            return;
        }
        // The loading dialog stays up through this second request; RESULT_OK is set only after the
        // consumer details have also loaded.
        AppSession.getInstance().getPreferences().queryConsumerDetails(new RequestCallback() {
            @Override
            public boolean onSuccess(ApiResponse answer) {
                dismissLoading();
                setResult(RESULT_OK);
                finish();
                return true;
            }

            @Override
            public boolean onError(ApiResponse answer) {
                onFailed(answer);
                return true;
            }
        }, null, "force_skip_cache", false);
    }

    /**
     * Clears the busy state before showing the error, so the add row works again afterwards.
     */
    private void onFailed(ApiResponse response) {
        dismissLoading();
        ErrorDialogHandler.show(getSupportFragmentManager(), this, response);
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
