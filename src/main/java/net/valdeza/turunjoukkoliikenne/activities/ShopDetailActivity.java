/*
 * Shows one shop product, passed as a JSON string in the "Product" extra, with its name, its price
 * for the current account type, VAT, and rows for description and validity, and runs the purchase
 * when the buy button is tapped. buy wraps the product in a ProductSelection, and startPurchase
 * takes one of three paths. With AuthManager enabled it opens the payment selection screen. With
 * no current account it asks whether to add one. Otherwise it opens PurchaseActivity directly,
 * first reloading the products from the server if the selection carries none. The reload path
 * shows a loading dialog; handlePurchaseResponse closes it and either moves on to PurchaseActivity
 * or passes the response to handleError, which picks a dialog by error code.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import auth.AuthManager;

import api.CacheStore;

import config.FeatureFlags;

import app.ui.binding.ShopDetailBinding;
import app.ui.binding.ShopSingleDetailBinding;

import app.ticket.dialog.AlertDialogs;
import app.ticket.dialog.LoadingDialogFactory;

import errors.ErrorParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import model.Account;
import model.ApiResponse;
import model.ProductSelection;

import net.milafen.oulunjoukkoliikenne.R;

import org.json.JSONArray;
import org.json.JSONObject;

import products.ProductUtils;

import core.AppSession;

import util.ErrorDialogHandler;
import util.FormatUtils;
import util.LocaleContextWrapper;
import util.StatusBarHelper;

/**
 * The Activity presenting product details in the shop
 */

public class ShopDetailActivity
        extends AppCompatActivity {

    /**
     * Set once in onCreate from the "Product" extra; the buy, price and detail methods all read
     * this field.
     */
    private JSONObject product = null;

    /**
     * Non-null only while a loading dialog is tracked, so ensureProgressDialog never stacks a
     * second one.
     */
    private DialogFragment progressDialog = null;

    private ShopDetailBinding binding;
    /**
     * Overwritten by every createInfoRow call, so it only refers to the most recently inflated
     * row.
     */
    private ShopSingleDetailBinding itemBinding;


    /**
     * Closes this screen only when PurchaseActivity returns RESULT_OK; any other result leaves the
     * user on the details.
     */
    private final ActivityResultLauncher<Intent>
            purchaseLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::finishIfOk);

    /**
     * Closes this screen after the payment selection screen returns, whatever its result code.
     */
    private final ActivityResultLauncher<Intent>
            paymentLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::finishOnResult);

    /**
     * After an account is added with RESULT_OK, buy runs again, and this time the current account
     * can be non-null.
     */
    private final ActivityResultLauncher<Intent>
            addAccountLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onAddAccountResult);

    private void finishOnResult(ActivityResult result) {
        finish();
    }

    private void onAddAccountResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            buy();
        }
    }

    private void onBackButtonClick(View v) {
        onBackPressed();
    }

    private void onBuyClick(View v) {
        buy();
    }

    private void onAddAccountConfirmed(
            ProductSelection selectedProducts,
            DialogInterface dialog,
            int which) {
        // The intent is built for either button but launched only on the positive one.
        Intent intent = new Intent(
                ShopDetailActivity.this, AddConsumerAccountActivity.class);

        // The allowed providers are the keys of the product's account-price map; for example,
        // prices under two account types give a two-element array.
        Set<String> allowedAccountProviders =
                selectedProducts.getAccountPrices().keySet();
        String[] accountsArray =
                allowedAccountProviders.toArray(
                        new String[allowedAccountProviders.size()]);
        intent.putExtra("ALLOWED_ACCOUNTS", accountsArray);

        if (which == DialogInterface.BUTTON_POSITIVE) {
            addAccountLauncher.launch(intent);
        }
    }

    private void loadProductsThenPurchase(
            ArrayList<String> productIds,
            Account account,
            String msg) {
        // Shown before the query; handlePurchaseResponse dismisses it first thing, on every
        // outcome.
        ensureProgressDialog();

        AppSession.getInstance()
                .queryShopProducts(
                        null,
                        productIds,
                        null,
                        (apiResponse) -> {
                            return handlePurchaseResponse(ShopDetailActivity.this, msg, account, apiResponse);
                        });
    }

    /**
     * Runs only with AuthManager enabled. The product counts as buyable if any account name from
     * the cached settings, other than IQ_BONUS, has a price. For example, with accounts IQ_BONUS
     * and X and a price only for IQ_BONUS, the button is disabled and labelled as requiring login
     * or registration. This method only ever disables the button.
     */
    private void updateBuyButtonState(JSONObject product) {
        if (AuthManager.getInstance().isEnabled()) {
            HashMap<String, Number> pricesAccounts =
                    ProductUtils.getAccountPrices(product);
            String[] accounts = CacheStore.getInstance().getSettings().getAccountNames();

            boolean buyable = false;
            for (String account : accounts) {
                if (!account.equals("IQ_BONUS")) {
                    Number price = pricesAccounts.get(account);
                    if (price != null) {
                        buyable = true;
                    }
                }
            }
            if (!buyable) {
                binding.buyButton.setEnabled(false);
                binding.buyButton.setText(getString(R.string.requires_login_registration));
            }
        }
    }

    private synchronized void startPurchase(
            Account consumerAccount,
            ProductSelection selection) {
        String msg = buildPinReason();

        // The authenticated flow hands the account and selection to the payment selection screen
        // instead of buying directly.
        if (AuthManager.getInstance().isEnabled()) {
            Intent intent = new Intent();
            intent.setClass(ShopDetailActivity.this, SelectPaymentPrePurchaseActivity.class);
            intent.putExtra("MessageText", msg);
            intent.putExtra("SELECTED_ACCOUNT", consumerAccount);
            intent.putExtra("SELECTED_PRODUCTS", selection);
            paymentLauncher.launch(intent);
        } else if (consumerAccount == null) {
            // With no account, a yes/cancel dialog leads to onAddAccountConfirmed, which may open
            // the add-account screen.
            AlertDialogs.showConfirmDialog(getSupportFragmentManager(), 0, R.string.details_dlg_buy_no_accounts_message, R.string.dlg_common_button_yes, R.string.dlg_common_button_cancel,
                    (dialog, which) -> onAddAccountConfirmed(selection, dialog, which)
            );
        } else {
            Intent intent = new Intent();
            intent.setClass(ShopDetailActivity.this, PurchaseActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("MessageText", msg);
            intent.putExtra("SELECTED_ACCOUNT", consumerAccount);

            JSONObject selectedProducts = selection.getSelectedProducts();

            // When the selection carries products, they travel as a JSON string; otherwise only
            // the selection id is sent to the server to fetch them.
            if (selectedProducts != null) {
                intent.putExtra(
                        "PRODUCTS", selectedProducts.toString());
                purchaseLauncher.launch(intent);
            } else {
                // without selected products, reload them from remote
                ArrayList<String> productIds = new ArrayList();
                productIds.add(selection.getId());
                loadProductsThenPurchase(
                        productIds, consumerAccount, msg);
            }
        }
    }

    private void buy() {
        ProductSelection productSelection = ProductSelection.fromProduct(product);

        startPurchase(AppSession.getInstance().getCurrentAccount(),
                productSelection);
    }

    /**
     * Adds up to three rows: the description if non-empty, the validity duration if non-negative,
     * and the validity end if the product has one and it is non-negative. If formatting fails, the
     * error is logged and that row is skipped.
     */
    private void addProductDetails(LinearLayout parent, JSONObject product) {

        String description = product.optString("description", "");
        if (description.length() > 0) {
            View row = createInfoRow(description, R.drawable.ic_info_black_24dp);
            parent.addView(row);
        }

        long validity = ProductUtils.getValiditySeconds(this.product);
        if (validity >= 0) {
            try {
                String label = FormatUtils.formatValidity(this, validity);
                parent.addView(createInfoRow(label, R.drawable.validity));
            } catch (Exception ignore) {
                Log.e("ShopDetailActivity", "Exception parsing validitysecs");
            }
        }

        if (ProductUtils.hasValidityEnd(product)) {
            long validityTime = ProductUtils.getValidityEnd(this.product);
            if (validityTime >= 0) {
                try {
                    String label = FormatUtils.formatValidity(this, validityTime);
                    parent.addView(createInfoRow(label, R.drawable.ic_date_range));
                } catch (Exception ignore) {
                    Log.e("ShopDetailActivity", "Exception parsing validitysecs");
                }
            }
        }
    }

    private void showConnectionError() {
        // The connection dialog appears only when the session reports offline; online, a code-1
        // error shows nothing.
        boolean isOnline = AppSession.getInstance().isOnline();
        // if we have a connection we skip this dialog
        if (!isOnline) {
            try {
                AlertDialogs
                        .showMessage(getSupportFragmentManager(),
                                R.string.dlg_bad_connection_title,
                                R.string.dlg_bad_connection_message)
                        .setDismissListener(ShopDetailActivity::onConnectionDialogDismiss);
            } catch (Exception e) {
                Log.e("ShopDetailActivity", e.getMessage());
            }
        }
    }

    /**
     * Each call inflates a fresh row binding, so rows are independent views that the caller adds
     * to its parent.
     */
    private View createInfoRow(String text, int icon) {
        itemBinding = ShopSingleDetailBinding.inflate(getLayoutInflater());
        LinearLayout detailItemRoot = itemBinding.getRootView();

        itemBinding.description.setText(text);

        itemBinding.icon
                .setImageDrawable(
                        ContextCompat
                                .getDrawable(
                                        this, icon));

        return detailItemRoot;
    }

    /**
     * Replaces the "[price]" placeholder in the PIN reason text with the formatted price for the
     * current account type, or for an empty type when there is no account.
     */
    private String buildPinReason() {
        String msg = getString(R.string.pin_reason_purchase);
        Account currentAccount = AppSession.getInstance().getCurrentAccount();
        String selectedAccount = currentAccount != null ? currentAccount.getAccountType() : "";

        String currency = ProductUtils.getCurrency(this.product);
        return msg.replace("[price]",
                FormatUtils.formatPrice(
                        ProductUtils.getPrice(this.product, selectedAccount),
                        currency));
    }

    /**
     * Empty dismiss callbacks given to the dialogs; dismissing them starts nothing more.
     */
    private static void onConnectionDialogDismiss(DialogInterface dialog) {}

    private static void onRejectedDismiss(DialogInterface dialog) {}

    private static void onErrorDismiss(DialogInterface dialog) {}

    private static void onNotBuyableDismiss(DialogInterface dialog) {}

    /**
     * Success needs status 1, non-empty data and a "product" array. Then this screen closes,
     * PurchaseActivity opens and true is returned. An empty "product" array shows the not-buyable
     * dialog and returns false. Any other status, empty data or an exception while reading falls
     * through to handleError and returns false.
     */
    private boolean handlePurchaseResponse(
            Context context,
            String msg,
            Account account,
            ApiResponse response) {
        // Dismissing before any branch means every return path, success or failure, closes the
        // loading dialog.
        dismissProgressDialog();

        if (response.getStatus() == 1) {
            JSONObject json = response.getData();
            if (json.length() > 0) {
                try {
                    JSONArray products = json
                            .getJSONArray("product");

                    // An empty product list sends a RELOAD_WEBSHOP local broadcast to receivers in
                    // this app, then shows the not-buyable dialog.
                    if (products.length() == 0) {
                        try {
                            Intent reloadWebshopIntent = new Intent(
                                    "RELOAD_WEBSHOP");
                            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                            broadcastManager.sendBroadcast(reloadWebshopIntent);

                            AlertDialogs.showMessage(getSupportFragmentManager(), R.string.not_buyable_now, 0)
                                    .setDismissListener(ShopDetailActivity::onNotBuyableDismiss);
                        } catch (Exception ex) {
                            Log.e("ShopDetailActivity", ex.getMessage());
                        }
                        return false;
                    }

                    Intent intent = new Intent();
                    intent.setClass(context, PurchaseActivity.class);
                    intent.putExtra("PRODUCTS", products.toString());
                    intent.putExtra("MessageText", msg);
                    intent.putExtra("SELECTED_ACCOUNT", account);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // This screen finishes before PurchaseActivity starts, so it leaves the back
                    // stack and back from the purchase skips it.
                    finish();
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    Log.e("ShopDetailActivity", e.getMessage());
                }
            }
        }

        handleError(response);
        return false;
    }

    private void finishIfOk(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * If showing the dialog throws, the field stays null and the next call tries again.
     */
    public void ensureProgressDialog() {
        if (this.progressDialog == null) {
            try {
                this.progressDialog = LoadingDialogFactory
                        .show(getSupportFragmentManager());
            } catch (Exception e) {
                Log.e("ShopDetailActivity", e.getMessage());
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ShopDetailBinding.inflate(getLayoutInflater());
        itemBinding = ShopSingleDetailBinding.inflate(getLayoutInflater());
        setContentView(
                binding.getRootView());
        StatusBarHelper.setStatusBarColor(this, R.color.statusBarColor);

        // A missing extra or invalid JSON is only logged, and product keeps its previous value.
        try {
            Bundle bundle = getIntent().getExtras();
            this.product = new JSONObject(
                    bundle.getString("Product", ""));
        } catch (Exception e) {
            Log.e("ShopDetailActivity", "error when parsing product!", e);
        }

        binding.headingLayout
                .setOnClickListener(this::onBackButtonClick);
        String productName = this.product.optString("name", "");
        binding.name.setText(productName);
        binding.heading.setText(productName);
        // priceString only decides whether to show a price; the shown value is the price for the
        // current account type.
        String priceString = ProductUtils.getPrice(this.product);
        String currency = ProductUtils.getCurrency(this.product);
        String vatString = ProductUtils.getVat(this.product);
        if (priceString.length() > 0) {
            Account currentAccount = AppSession.getInstance().getCurrentAccount();
            String selectedAccount = currentAccount != null ? currentAccount.getAccountType() : "";
            String priceStringFormatted = FormatUtils
                    .formatPrice(
                            ProductUtils.getPrice(this.product, selectedAccount),
                            currency);
            binding.price
                    .setText(priceStringFormatted);
        } else {
            binding.price.setText("");
        }

        // The VAT label substitutes the value into "{vat}"; it is blank when there is no VAT or
        // the HIDE_VAT_ELEMENTS flag is on.
        if (vatString.length() > 0) {
            if (!FeatureFlags.getInstance().isEnabled("HIDE_VAT_ELEMENTS")) {
                String vatLabel = getString(R.string.vat_string).replace("{vat}", vatString);
                binding.vat
                        .setText(vatLabel);
            } else {
                binding.vat
                        .setText("");
            }
        } else {
            binding.vat.setText("");
        }

        binding.buyButton
                .setOnClickListener(this::onBuyClick);
        addProductDetails(binding.productDetailsLayout, this.product);

        // Runs last so that its disabled state and label override the defaults set above.
        updateBuyButtonState(this.product);
    }

    /**
     * Also works when no dialog is shown; it then only clears the field.
     */
    public void dismissProgressDialog() {
        if (this.progressDialog != null) {
            progressDialog.dismiss();
        }

        this.progressDialog = null;
    }

    /**
     * Code 1, logged as no connection, shows the connection dialog only when offline. Code 27
     * shows the server message in a not-buyable dialog, and nothing if the message is empty. Any
     * other code shows the generic error dialog, plus a second dialog with the server message when
     * there is one.
     */
    public void handleError(ApiResponse response) {
        ErrorParser.ErrorInfo errorInfo = response.getError();
        int errorCode = response.getErrorCode();
        if (errorCode == 1) {
            Log.e("ShopDetailActivity", "No connection " + errorCode);
            showConnectionError();
        } else if (errorCode == 27) { // 27 is for rejected
            Log.e("ShopDetailActivity", "rejected with message");
            if (errorInfo.getMessage() != null && !"".equals(errorInfo.getMessage())) {
                String msgSource = errorInfo.getMessage();
                try {
                    AlertDialogs.showTextMessage(getSupportFragmentManager(),
                                    getString(R.string.not_buyable_now),
                                    msgSource)
                            .setDismissListener(ShopDetailActivity::onRejectedDismiss);
                } catch (Exception e) {
                    Log.e("ShopDetailActivity", e.getMessage());
                }
            }
        } else {
            Log.e("ShopDetailActivity", "Error code " + errorCode);
            try {
                ErrorDialogHandler.show(getSupportFragmentManager(), this, response);
                if (errorInfo.getMessage() == null || "".equals(errorInfo.getMessage())) {
                    // null msg
                } else {
                    String msgSource = errorInfo.getMessage();
                    AlertDialogs.showTextMessage(getSupportFragmentManager(),
                                    getString(R.string.not_buyable_now),
                                    msgSource)
                            .setDismissListener(ShopDetailActivity::onErrorDismiss);
                }
            } catch (Exception e) {
                Log.e("ShopDetailActivity", e.getMessage());
            }
        }
    }
}
