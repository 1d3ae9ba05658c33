/*
 * Keeps the purchase in a few fields: purchaseObject as received, product as an editable JSON copy
 * of its selection, the paying account, and pendingPurchaseId once the server holds an unpaid
 * purchase. readExtras fills these fields from the intent, and showProduct draws the screen from
 * them. Option picks edit product and redraw the option rows; currentPurchase writes product back
 * into purchaseObject whenever another screen is started. Purchase answers and payment status
 * answers both arrive in onPurchaseAnswer, which moves between buying, waiting for payment and
 * done. The loading dialog is shared and shown at most once at a time.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.milafen.oulunjoukkoliikenne.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.journey.OptionPickerDialog;
import app.ticket.dialog.AlertDialogs;
import app.ticket.dialog.LoadingDialogFactory;
import app.ui.binding.PurchaseBinding;
import app.ui.binding.ShopDetailItemBinding;

import config.FeatureFlags;

import core.AppSession;

import model.Account;
import model.ApiResponse;
import model.ProductSelection;

import products.ProductUtils;

import purchase.PurchaseObject;

import util.ActionHandler;
import util.ErrorDialogHandler;
import util.FormatUtils;
import util.LocaleContextWrapper;
import util.PaymentMethodIcons;
import util.StatusBarHelper;

/**
 * Shows the product to buy with its variants, price and payment method. Buy asks for the PIN
 * (AcceptPurchaseActivity) and then makes the purchase, whose payment page opens in
 * ProcessingPaymentActivity; once that page is left, the payment status is asked. A paid purchase
 * reloads the tickets and closes with RESULT_OK, an unpaid one says so and lets the user check the
 * payment again.
 *
 * The product comes from "PURCHASEOBJECT", else "PRODUCTS" (a product JSON object or array),
 * else "SELECTED_PRODUCTS". The paying account is "SELECTED_ACCOUNT", else the purchase's stored
 * payment method, else the user's first account. A product's variants are its "options"
 * ([{name, key, values: [{name, description, value}]}], limited by "option_filters"); the chosen
 * values go with the product as "selected_options" ({key: value}).
 */
public class PurchaseActivity extends AppCompatActivity {

    private PurchaseBinding binding;
    /**
     * Its selection is replaced with the edited product by currentPurchase before it is passed to
     * another screen.
     */
    private PurchaseObject purchaseObject;
    /**
     * A copy from toJson, so option choices change only this object until currentPurchase stores
     * it.
     */
    private JSONObject product;
    /**
     * Its account type picks the price shown and its id goes with the purchase; null shows the
     * choose-payment title.
     */
    private Account account;
    /**
     * Null leaves the partner logo hidden; also passed on to AcceptPurchaseActivity.
     */
    private String shopLogo;
    /**
     * Shared by every request here; showLoading and dismissLoading keep at most one on screen.
     */
    private DialogFragment loadingDialog = null;

    /**
     * The purchase waiting for payment; null when none.
     */
    private String pendingPurchaseId = null;

    /**
     * Registered while the activity is being constructed, because registerForActivityResult must
     * be called before the activity is started.
     */
    private final ActivityResultLauncher<Intent> acceptLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onAcceptResult);

    private final ActivityResultLauncher<Intent> paymentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onPaymentSelected);

    private final ActivityResultLauncher<Intent> paymentPageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onPaymentPageClosed);

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PurchaseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.setStatusBarColor(this, R.color.statusBarColor);
        binding.appBar.toolbarTitle.setText(R.string.purchase_title);
        binding.purchaseButton.setOnClickListener(this::onPurchaseClick);
        binding.purchaseDetails.paymentView.setOnClickListener(this::onPaymentClick);
        readExtras(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as onPaymentClick copying the extras, see
        // the new intent.
        setIntent(intent);
        readExtras(intent);
    }

    private void readExtras(Intent intent) {
        purchaseObject = (PurchaseObject) intent.getSerializableExtra("PURCHASEOBJECT");
        if (purchaseObject == null) {
            purchaseObject = new PurchaseObject(productData(intent));
        }
        ProductSelection selection = purchaseObject.getSelection();
        // With no selection the product is {}, which showProduct treats as not buyable.
        product = selection != null ? selection.toJson() : new JSONObject();
        account = (Account) intent.getSerializableExtra("SELECTED_ACCOUNT");
        if (account == null) {
            account = purchaseObject.getPaymentMethod();
        }
        if (account == null) {
            account = AppSession.getInstance().getCurrentAccount();
        }
        shopLogo = intent.getStringExtra("ExternalShopLogo");
        // A new intent forgets any pending purchase, so the button starts a new purchase again.
        pendingPurchaseId = null;
        showProduct();
    }

    /**
     * {"product": [...]} from "PRODUCTS" or "SELECTED_PRODUCTS".
     */
    private static JSONObject productData(Intent intent) {
        // PRODUCTS text that starts with "[" after trimming is parsed as an array, and any other
        // PRODUCTS text as one object; SELECTED_PRODUCTS is used only when PRODUCTS is absent. If
        // parsing fails, the error is logged and the object comes back without "product".
        JSONObject data = new JSONObject();
        try {
            JSONArray products = new JSONArray();
            String text = intent.getStringExtra("PRODUCTS");
            ProductSelection selection = (ProductSelection) intent.getSerializableExtra("SELECTED_PRODUCTS");
            if (text != null && text.trim().startsWith("[")) {
                products = new JSONArray(text);
            } else if (text != null) {
                products.put(new JSONObject(text));
            } else if (selection != null) {
                products.put(selection.toJson());
            }
            data.put("product", products);
        } catch (JSONException e) {
            Log.e("PurchaseActivity", "error when parsing products", e);
        }
        return data;
    }

    private void showProduct() {
        binding.productName.shopDetailName.setText(product.optString("name", ""));
        binding.productName.leftIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tickets_tab_icon));
        binding.productInfo.productDescription.productDesc.setText(
                HtmlCompat.fromHtml(product.optString("description", ""), HtmlCompat.FROM_HTML_MODE_LEGACY));
        long validity = ProductUtils.getValiditySeconds(product);
        // A negative validity from ProductUtils hides the duration row.
        if (validity >= 0) {
            binding.productInfo.productDescription.durationText.setText(FormatUtils.formatValidity(this, validity));
            binding.productInfo.productDescription.durationLayout.setVisibility(View.VISIBLE);
        } else {
            binding.productInfo.productDescription.durationLayout.setVisibility(View.GONE);
        }
        binding.productInfo.productDescription.usesLayout.setVisibility(View.GONE);
        binding.productInfo.productDescription.validityLayout.setVisibility(View.GONE);

        binding.secondaryProductLogo.setVisibility(View.GONE);
        // A bitmap returned at once is shown directly; the callback also makes the logo area
        // visible when it runs.
        if (shopLogo != null) {
            Bitmap logo = ActionHandler.getInstance(this).loadImage(shopLogo, binding.partnerLogo, 0L,
                    () -> binding.secondaryProductLogo.setVisibility(View.VISIBLE));
            if (logo != null) {
                binding.partnerLogo.setImageBitmap(logo);
                binding.secondaryProductLogo.setVisibility(View.VISIBLE);
            }
        }

        showOptions();
        showPaymentMethod();
        showPrice();

        // Unlike ProductSelection.getSelectedProducts, a missing "buyable" counts as true here.
        // Only an empty product or buyable false disables the button; e.g. {"name": "Day"} stays
        // buyable.
        boolean buyable = product.length() > 0 && product.optBoolean("buyable", true);
        binding.notBuyableMessage.setText(buyable ? "" : getString(R.string.not_buyable_now));
        binding.notBuyableMessage.setVisibility(buyable ? View.GONE : View.VISIBLE);
        binding.purchaseButton.setEnabled(buyable);
        // The buy label, because showProduct runs only from readExtras, which has just cleared any
        // pending purchase.
        binding.purchaseButton.setText(R.string.purchase_buy);
    }

    /**
     * One row per option: its name and the chosen value's name. A tap opens OptionPickerDialog.
     */
    private void showOptions() {
        JSONArray options = product.optJSONArray("options");
        // Rows are rebuilt from scratch, so calling this again after a choice does not duplicate
        // them.
        binding.productVariantLayout.variantOptionsLayout.removeAllViews();
        // The section shows only when there is at least one option.
        binding.productVariantLayout.getRoot().setVisibility(options != null && options.length() > 0 ? View.VISIBLE : View.GONE);
        if (options == null) {
            return;
        }
        JSONObject chosen = product.optJSONObject("selected_options");
        for (int i = 0; i < options.length(); i++) {
            JSONObject option = options.optJSONObject(i);
            if (option == null) {
                continue;
            }
            // optString with a null default gives null for an option with no stored choice, so
            // findValue falls back to the first value. That first value is only displayed;
            // selected_options gains the key only after a pick.
            JSONObject value = findValue(option, chosen != null ? chosen.optString(option.optString("key"), null) : null);
            View view = LayoutInflater.from(this).inflate(R.layout.shop_detail_item,
                    binding.productVariantLayout.variantOptionsLayout, false);
            ShopDetailItemBinding row = ShopDetailItemBinding.bind(view);
            String text = option.optString("name", "");
            if (value != null) {
                // E.g. option name "Zone" with value name "AB" shows "Zone: AB".
                text = text + ": " + value.optString("name", "");
            }
            row.shopDetailName.setText(text);
            row.leftIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_info_black_24dp));
            // The row passes the displayed value so the picker opens with it preselected.
            view.setOnClickListener(v -> openOptionPicker(option, value));
            binding.productVariantLayout.variantOptionsLayout.addView(view);
        }
    }

    /**
     * The value with that value string, else the option's first value; null when it has none.
     */
    private static JSONObject findValue(JSONObject option, String value) {
        JSONArray values = option.optJSONArray("values");
        if (values == null || values.length() == 0) {
            return null;
        }
        for (int i = 0; i < values.length(); i++) {
            JSONObject candidate = values.optJSONObject(i);
            // Matching is on the "value" string, and a null value never matches; the fallback
            // entry is null when the first entry is not a JSON object.
            if (candidate != null && candidate.optString("value").equals(value)) {
                return candidate;
            }
        }
        return values.optJSONObject(0);
    }

    private void openOptionPicker(JSONObject option, JSONObject preselected) {
        OptionPickerDialog dialog = new OptionPickerDialog();
        JSONArray filters = product.optJSONArray("option_filters");
        // An absent option_filters is passed as an empty array, so the dialog never receives null.
        dialog.setOptions(option, preselected, filters != null ? filters : new JSONArray());
        dialog.setOnOptionSelectedListener(this::onOptionSelected);
        dialog.show(getSupportFragmentManager(), "OptionPickerDialog");
    }

    private void onOptionSelected(JSONObject option, JSONObject value) {
        try {
            JSONObject chosen = product.optJSONObject("selected_options");
            if (chosen == null) {
                // Created on the first pick and stored in product, so later picks and
                // currentPurchase see it.
                chosen = new JSONObject();
                product.put("selected_options", chosen);
            }
            // Stored as {option key: value string}, replacing an earlier pick for the same key.
            chosen.put(option.optString("key"), value.optString("value"));
        } catch (JSONException e) {
            Log.e("PurchaseActivity", "option not stored", e);
        }
        // Redraws the rows so the new value name appears and its row opens with it preselected.
        showOptions();
    }

    private void showPaymentMethod() {
        if (account != null) {
            int icon = PaymentMethodIcons.getInstance().getIconResId(account.getId());
            // Zero means PaymentMethodIcons has no icon for the id, so the icon is cleared.
            binding.purchaseDetails.paymentMethodIcon.setImageDrawable(icon != 0 ? ContextCompat.getDrawable(this, icon) : null);
            binding.purchaseDetails.paymentMethodTitle.setText(PaymentMethodIcons.getInstance().getDisplayName(account.getId(), this));
        } else {
            binding.purchaseDetails.paymentMethodIcon.setImageDrawable(null);
            binding.purchaseDetails.paymentMethodTitle.setText(R.string.pay_type_choice_title);
        }
        binding.purchaseDetails.paymentMethodDescription.setVisibility(View.GONE);
    }

    private void showPrice() {
        TextView price = binding.purchaseTotalView.shopDetailPrice;
        TextView vatView = binding.purchaseTotalView.shopDetailVat;
        // A product whose ProductUtils.getPrice result is empty shows no price at all.
        if (ProductUtils.getPrice(product).length() > 0) {
            // With no account, the empty account type is used for the price lookup.
            String accountType = account != null ? account.getAccountType() : "";
            price.setText(FormatUtils.formatPrice(ProductUtils.getPrice(product, accountType), ProductUtils.getCurrency(product)));
        } else {
            price.setText("");
        }
        String vat = ProductUtils.getVat(product);
        // The VAT line stays empty when there is no VAT or the HIDE_VAT_ELEMENTS flag is on.
        if (vat.length() > 0 && !FeatureFlags.getInstance().isEnabled("HIDE_VAT_ELEMENTS")) {
            // The "{vat}" placeholder in the string resource is replaced by the value; e.g. "24"
            // puts 24 where {vat} stood.
            vatView.setText(getString(R.string.vat_string).replace("{vat}", vat));
        } else {
            vatView.setText("");
        }
    }

    private void onPaymentClick(View view) {
        Intent intent = new Intent(this, SelectPaymentPrePurchaseActivity.class);
        // All extras are copied, then PURCHASEOBJECT is replaced with the current product and its
        // chosen options.
        intent.putExtras(getIntent());
        intent.putExtra("PURCHASEOBJECT", currentPurchase());
        paymentLauncher.launch(intent);
    }

    private void onPaymentSelected(ActivityResult result) {
        // RESULT_OK from the payment-method screen closes this screen with RESULT_OK as well; any
        // other result keeps it open.
        if (result.getResultCode() == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The purchase object with the product as shown here (with the chosen variants).
     */
    private PurchaseObject currentPurchase() {
        // Mutates and returns the same PurchaseObject, so every screen started from here gets the
        // product with its current options.
        purchaseObject.setSelection(ProductSelection.fromProduct(product));
        return purchaseObject;
    }

    private void onPurchaseClick(View view) {
        // While a purchase is waiting for payment, the button asks for its status instead of
        // starting another purchase.
        if (pendingPurchaseId != null) {
            showLoading();
            AppSession.getInstance().getPreferences().getPaymentStatus(pendingPurchaseId, this::onPurchaseAnswer);
            return;
        }
        Intent intent = new Intent(this, AcceptPurchaseActivity.class);
        intent.putExtra("PURCHASEOBJECT", currentPurchase());
        intent.putExtra("selected_account", account);
        intent.putExtra("ExternalShopLogo", shopLogo);
        acceptLauncher.launch(intent);
    }

    /**
     * RESULT_OK means the PIN or fingerprint confirmed the purchase.
     */
    private void onAcceptResult(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK) {
            return;
        }
        // A separate copy gets "count" 1, so product itself never carries the count.
        JSONObject item = ProductSelection.fromProduct(product).toJson();
        try {
            item.put("count", 1);
        } catch (JSONException e) {
            Log.e("PurchaseActivity", "count not set", e);
        }
        Account method = purchaseObject.getPaymentMethod();
        showLoading();
        // Sends the paying account id (or "" without one) and the stored payment method's id (or
        // null) with the single item and the original id; the answer comes to onPurchaseAnswer.
        AppSession.getInstance().getPreferences().purchase(account != null ? account.getId() : "",
                new JSONArray().put(item), method != null ? method.getId() : null, null,
                purchaseObject.getOriginalId(), this::onPurchaseAnswer);
    }

    /**
     * The payment page was left or cancelled, whatever its result: the status tells.
     */
    private void onPaymentPageClosed(ActivityResult result) {
        showLoading();
        // onPurchaseAnswer sets pendingPurchaseId before it launches this page, so the status
        // asked is for that purchase.
        AppSession.getInstance().getPreferences().getPaymentStatus(pendingPurchaseId, this::onPurchaseAnswer);
    }

    /**
     * The purchase or payment status answer: {"purchase_id", "status": "paid" | "unpaid" |
     * "cancelled"}; the purchase's answer also has its "payment_url".
     */
    private boolean onPurchaseAnswer(ApiResponse response) {
        // Dismissed first, so every outcome, error included, leaves no loading dialog.
        dismissLoading();
        if (!response.isSuccess()) {
            ErrorDialogHandler.show(getSupportFragmentManager(), this, response);
            return false;
        }
        JSONObject data = response.getJson();
        String status = data.optString("status", "");
        if (status.equals("paid")) {
            pendingPurchaseId = null;
            onPaid();
        } else if (status.equals("cancelled")) {
            pendingPurchaseId = null;
            binding.purchaseButton.setText(R.string.purchase_buy);
            AlertDialogs.showMessage(getSupportFragmentManager(), 0, R.string.purchase_payment_cancelled);
        } else {
            // A missing purchase_id keeps the current id.
            pendingPurchaseId = data.optString("purchase_id", pendingPurchaseId);
            binding.purchaseButton.setText(R.string.purchase_check_payment);
            String paymentUrl = data.optString("payment_url", "");
            // Example: a purchase answer {"purchase_id": "p1", "status": "unpaid", "payment_url":
            // ...} stores p1, relabels the button and opens the payment page. When that page
            // closes, the status answer comes back here and "paid" leads to onPaid. A waiting
            // answer without a URL only shows the pending message.
            if (!paymentUrl.isEmpty()) {
                Intent intent = new Intent(this, ProcessingPaymentActivity.class);
                intent.putExtra("PAYMENT_URL", paymentUrl);
                paymentPageLauncher.launch(intent);
            } else {
                AlertDialogs.showMessage(getSupportFragmentManager(), 0, R.string.purchase_payment_pending);
            }
        }
        return true;
    }

    /**
     * Loads the tickets again, tells the main screen the purchase is done, and closes after the
     * thank-you message.
     */
    private void onPaid() {
        // The broadcast is sent once the transactions answer arrives, whatever that answer is,
        // because the callback does not check it.
        AppSession.getInstance().getPreferences().requestTransactions(response -> {
            Intent done = new Intent("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED");
            LocalBroadcastManager.getInstance(this).sendBroadcast(done);
            return true;
        }, null, "force_skip_cache");
        // The thank-you message is shown at once, without waiting for the tickets; RESULT_OK and
        // closing follow its dismissal.
        AlertDialogs.showMessage(getSupportFragmentManager(), 0, R.string.purchase_done)
                .setDismissListener(dialog -> {
                    setResult(RESULT_OK);
                    finish();
                });
    }

    private void showLoading() {
        // A dialog already showing is kept, so consecutive requests do not stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogFactory.show(getSupportFragmentManager());
        }
    }

    private void dismissLoading() {
        // Does nothing when no dialog is showing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
