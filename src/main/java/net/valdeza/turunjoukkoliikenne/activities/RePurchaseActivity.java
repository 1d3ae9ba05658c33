/*
 * Shows a previously bought product, passed in the PRODUCT intent extra, and lets the user buy it
 * again, open its receipt or send feedback. onCreate fills the views from the CacheRule and its
 * JSON, and onResume loads the merchant logo. A purchase click goes through checkConnection, then
 * startPurchase, which disables the button and shows a progress dialog while fetchProducts runs.
 * Its callback, handlePurchaseResponse, restores both and then calls either openPurchaseActivity
 * or handlePurchaseError. openPurchaseActivity finishes this activity and starts the purchase
 * screen, the payment setup screen or an order wizard, chosen by login state, payment method and
 * the selection's type code. The result is OK unless the user leaves with back.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import errors.ErrorParser;

import purchase.PurchaseObject;

import model.CacheRule;
import model.ProductSelection;
import model.ApiResponse;
import model.ServerInfo;

import androidx.core.text.HtmlCompat;

import auth.AuthManager;

import tracking.LocationProvider;
import products.ProductUtils;

import java.util.ArrayList;
import java.util.HashMap;

import api.CacheStore;

import net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview.ConsumerGetFileWebViewActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.folix.FolixOrderWizardActivity;
import net.milafen.oulunjoukkoliikenne.R;

import config.FeatureFlags;

import org.json.JSONObject;

import app.ui.binding.RepurchaseBinding;

import app.ticket.dialog.AlertDialogs;
import app.ticket.dialog.LoadingDialogFactory;

import util.ErrorDialogHandler;
import util.FormatUtils;
import model.HistoryEntry;
import util.LocaleContextWrapper;
import util.ActionHandler;
import util.StatusBarHelper;

import core.AppSession;

public class RePurchaseActivity extends AppCompatActivity {
    
    private RepurchaseBinding binding;
    
    /**
     * Read from the TRANSACTION_ID extra in onCreate and sent to the feedback screen as its "id"
     * extra. It becomes null if the extra is absent.
     */
    private String transactionId = "";
    
    /**
     * Non-null only while a loading dialog opened by showProgressDialog is up. This keeps a second
     * call from stacking another dialog.
     */
    private DialogFragment progressDialog = null;
    
    /**
     * Both stay null when the PRODUCT extra is missing or unreadable. Every later use checks
     * product, and updatePrice checks productJson.
     */
    private CacheRule product = null;
    private JSONObject productJson = null;
    
    private ActionHandler merchantLogoDownloader = null;
    /**
     * Stays empty unless the product has a merchant. loadLogo treats empty as no logo and shows
     * the launcher icon.
     */
    private String logoUrl = "";
    
    /**
     * Passed to the downloader on each onResume. onLogoLoaded does nothing, so the loader's own
     * handling of the view decides what appears.
     */
    final ActionHandler.ActionListener logoLoadedCallback = () -> onLogoLoaded();
    
    private void updatePrice() {
        if (productJson != null) {
            String vat = ProductUtils.getVat(productJson);
            String currency = ProductUtils.getCurrency(productJson);
            
            String priceText = ProductUtils.getPrice(productJson);
            // An empty price shows as 0.0. A non-empty one must parse as a double, since no
            // exception is caught here.
            double price = priceText.length() > 0 ? Double.valueOf(priceText) : 0.0;
            
            String priceFormatted = FormatUtils.formatPrice(price, currency);
            
            binding.productDescription.shopDetailPrice.setText(priceFormatted);
            // The VAT line is shown only when a VAT value exists and the HIDE_VAT_ELEMENTS flag is
            // off. Otherwise it is cleared to an empty string rather than hidden.
            if (vat.length() > 0 && !FeatureFlags.getInstance().isEnabled("HIDE_VAT_ELEMENTS")) {
                // The {vat} placeholder in the resource text is replaced by the raw value, so a
                // VAT of "24" puts "24" where the placeholder was.
                String vatString = getString(R.string.vat_string).replace("{vat}", vat);
                binding.productDescription.shopDetailVat.setText(vatString);
            } else {
                binding.productDescription.shopDetailVat.setText("");
            }
        }
    }
    
    private boolean checkConnection() {
        // if not online, alert about missing connection
        if (!AppSession.getInstance().isOnline()) {
            // If showing the dialog throws, the error is only logged, and the method still reports
            // offline.
            try {
                AlertDialogs.showMessage(
                        getSupportFragmentManager(),
                        R.string.dlg_bad_connection_title,
                        R.string.dlg_bad_connection_message)
                        .setDismissListener(dialog -> onConnectionDialogDismissed(dialog));
            } catch (Exception e) {
                Log.e("RePurchaseActivity", e.getMessage());
            }
            return false;
        } else {
            return true;
        }
    }
    
    private static void onConnectionDialogDismissed(DialogInterface dialog) {
    }
    
    private void createLogoDownloader(Context context) {
        // Created at most once per activity. A failure is swallowed and leaves the field null.
        if (merchantLogoDownloader == null) {
            Log.w("RePurchaseActivity", "MerchantLogoDownloader is not created, creating...");
            try {
                merchantLogoDownloader = ActionHandler.getInstance(context);
            } catch (Exception e) {
            }
        }
    }
    
    private void tintIcons() {
        // get tint color, and apply it to icons
        int color = ContextCompat.getColor(this, R.color.app_icons_tint_color);
        
        // The resources are set before tinting, so getDrawable returns these drawables. SRC_IN
        // keeps each icon's shape and alpha but replaces its colour with the tint.
        binding.productDescription.validFromIcon.setImageResource(R.drawable.validfrom);
        binding.productDescription.validToIcon.setImageResource(R.drawable.validto);
        binding.productDescription.validityIcon.setImageResource(R.drawable.validity);
        binding.productDescription.amountIcon.setImageResource(R.drawable.amount);
        
        binding.productDescription.validFromIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        binding.productDescription.validToIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        binding.productDescription.validityIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        binding.productDescription.amountIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }
    
    private static void onRejectedDialogDismissed(DialogInterface dialog) {
    }
    
    private static void onNotBuyableDialogDismissed(DialogInterface dialog) {
    }
    
    private boolean handlePurchaseResponse(CacheRule rule, PurchaseObject po, ApiResponse info) {
        // The dialog opened in startPurchase is closed first, whatever the outcome, and the button
        // it disabled is given back.
        dismissProgressDialog();
        binding.repurchaseButton.setEnabled(true);
        if (info.getStatus() == 1) {
            // The purchase object carries the old purchase's original id into the next screen. Any
            // status other than 1 is handled as an error.
            po.setOriginalId(rule.getOriginalId());
            openPurchaseActivity(po);
        } else {
            handlePurchaseError(info);
        }
        // The callback's return value is always false, whatever the outcome.
        return false;
    }
    
    private static void onLogoLoaded() {
    }
    
    private static void onEmptyPurchaseDialogDismissed(DialogInterface dialog) {
    }
    
    /**
     * Buys exactly one product, the rule's product id. The progress dialog stays up, and the
     * button disabled, until handlePurchaseResponse runs.
     */
    private synchronized void startPurchase(CacheRule rule) {
        binding.repurchaseButton.setEnabled(false);
        showProgressDialog();
        
        // Only the rule's product id goes into the list. The second argument is passed as null.
        ArrayList<String> productIds = new ArrayList<>();
        productIds.add(rule.getProductId());
        
        AppSession.getInstance().getPreferences().fetchProducts(
                productIds
                , null, (po, info) -> handlePurchaseResponse(rule, po, info));
    }
    
    private void setDescriptionHtml(String html) {
        // FROM_HTML_MODE_LEGACY exists from API 24 onward. Older devices use the one-argument
        // overload in setDescriptionHtmlLegacy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.productDescription.productDesc.setText(
                    Html.fromHtml(html
                            , Html.FROM_HTML_MODE_LEGACY
                    ), TextView.BufferType.SPANNABLE);
        }
        else {
            setDescriptionHtmlLegacy(html);
        }
    }
    
    @SuppressWarnings("deprecation")
    private void setDescriptionHtmlLegacy(String html) {
        binding.productDescription.productDesc.setText(
                Html.fromHtml(html
                ), TextView.BufferType.SPANNABLE);
    }
    
    private void showDefaultLogo() {
        Drawable iconDrawable = ContextCompat.getDrawable(this, R.drawable.ic_launcher);
        binding.productDescription.leftIcon.setImageDrawable(iconDrawable);
    }
    
    
    // shows the product's amount and validity info
    private void loadHistory() {
        try {
            // A null entry leaves the history views untouched. Any exception from create or
            // showHistory is swallowed here.
            HistoryEntry entry = HistoryEntry.create(this, productJson, product);
            if (entry != null) {
                showHistory(entry.getAmount(), entry.getValidFrom(), entry.getValidTo(), entry.getValidity());
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Valid-to and validity are shown or hidden together, decided only by validity. An empty
     * validFrom or amount leaves its views as they were.
     */
    public void showHistory(String amount, String validFrom, String validTo, String validity) {
        // The table is made visible before the fields are checked, so it shows even when all
        // fields end up hidden. A null argument throws inside the try, is logged, and leaves the
        // views partly updated.
        binding.productDescription.historyTable.setVisibility(View.VISIBLE);
        
        try {
            if (!validity.isEmpty()) {
                binding.productDescription.validToText.setText(validTo);
                binding.productDescription.validityText.setText(validity);
                binding.productDescription.validToText.setVisibility(View.VISIBLE);
                binding.productDescription.validityText.setVisibility(View.VISIBLE);
                binding.productDescription.validToIcon.setVisibility(View.VISIBLE);
                binding.productDescription.validityIcon.setVisibility(View.VISIBLE);
            } else {
                binding.productDescription.validToText.setVisibility(View.GONE);
                binding.productDescription.validityText.setVisibility(View.GONE);
                binding.productDescription.validToIcon.setVisibility(View.GONE);
                binding.productDescription.validityIcon.setVisibility(View.GONE);
            }
            if (!validFrom.isEmpty()) {
                binding.productDescription.validFromText.setText(validFrom);
                binding.productDescription.validFromText.setVisibility(View.VISIBLE);
                binding.productDescription.validFromIcon.setVisibility(View.VISIBLE);
            }
            if (!amount.isEmpty()) {
                binding.productDescription.amountText.setText(amount);
                binding.productDescription.amountText.setVisibility(View.VISIBLE);
                binding.productDescription.amountIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e("RePurchaseActivity", "Exception in showHistory", e);
            return;
        }
    }
    
    // show merchant logo
    public void loadLogo(ActionHandler downloader, ActionHandler.ActionListener callback) {
        // retrieve image
        boolean logoShown = false;
        if (!logoUrl.isEmpty()) { // if logo url is loaded
            // A null return or a bitmap with zero width or height is not used. Either case falls
            // back to the launcher icon.
            Bitmap downloaded = downloader.loadImage(logoUrl, binding.productDescription.leftIcon, 0L, callback);
            if (downloaded != null) {
                if (downloaded.getWidth() > 0 && downloaded.getHeight() > 0) {
                    binding.productDescription.leftIcon.setImageBitmap(downloaded);
                    logoShown = true;
                }
            }
        }
        if (!logoShown) {
            // failed to load icon, fall back to default
            showDefaultLogo();
        }
    }
    
    public void showProgressDialog() {
        if (progressDialog == null) {
            try {
                // If showing fails, the field stays null, so dismissProgressDialog has nothing to
                // close.
                progressDialog = LoadingDialogFactory.show(getSupportFragmentManager());
            } catch (Exception e) {
                Log.e("RePurchaseActivity", "Exception with progressDialog", e);
            }
        }
    }
    
    @Override
    protected void attachBaseContext(Context newBase) {
        // apply the app's locale
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }
    
    /**
     * Hide progress dialog window
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Reset even when no dialog was open, so the next showProgressDialog always creates a
        // fresh one.
        progressDialog = null;
    }
    
    /**
     * Shows the purchase error to the user
     */
    public void handlePurchaseError(ApiResponse info) {
        
        ErrorParser.ErrorInfo extraInfo = info.getError();
        int code = info.getErrorCode();
        // Each case shows its own dialog, chosen by the numeric error code.
        switch (code) {
            case 27 -> {
                Log.e("RePurchaseActivity", "rejected with message");
                // A rejection without a message shows nothing at all. Only the log line records
                // it.
                if (extraInfo.getMessage() == null || "".equals(extraInfo.getMessage())) { // message is missing
                    break;
                }
                String message = extraInfo.getMessage();
                
                // show message from backend server
                try {
                    AlertDialogs.showTextMessage(getSupportFragmentManager(), getString(R.string.not_buyable_now), message).setDismissListener(dialog -> onRejectedDialogDismissed(dialog));
                } catch (Exception e) {
                    Log.e("RePurchaseActivity", e.getMessage());
                }
                break;
            }
            case 1 -> {
                Log.e("RePurchaseActivity", "No connection " + code);
                // Reuses the offline check. It shows the connection dialog only if the session
                // also reports being offline.
                checkConnection();
                break;
            }
            case 5 -> {
                ErrorDialogHandler.handleError(getSupportFragmentManager(), this, info);
                break;
            }
            default -> {
                Log.e("RePurchaseActivity", "Error code " + code);
                try {
                    // The default case first lets ErrorDialogHandler handle the response. It then
                    // shows a second "not buyable" dialog if a non-empty message can be built. An
                    // exception skips the rest and is logged.
                    ErrorDialogHandler.handleError(getSupportFragmentManager(), this, info);
                    String dlg_msg = ErrorDialogHandler.getErrorMessage(extraInfo, this);
                    if (dlg_msg != null && !"".equals(dlg_msg)) {
                        AlertDialogs.showTextMessage(getSupportFragmentManager(), getString(R.string.not_buyable_now), dlg_msg).setDismissListener(dialog -> onNotBuyableDialogDismissed(dialog));
                    }
                    break;
                } catch (Exception e) {
                    Log.e("RePurchaseActivity", e.getMessage());
                }
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // Overrides the RESULT_OK set at the end of onCreate, so the caller can tell a back exit
        // from other exits.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The binding must exist before any other view access in this class, since every method
        // reaches views through it.
        binding = RepurchaseBinding.inflate(getLayoutInflater());
        
        setContentView(binding.getRoot());
        
        StatusBarHelper.setStatusBarColor(this, R.color.statusBarColor);
        
        try {
            // initialize product from parent
            transactionId = getIntent().getStringExtra("TRANSACTION_ID");
            // A missing or wrong-typed extra leaves product null. The title, description, receipt
            // and purchase setup below then take their null branches.
            product = ((CacheRule) getIntent().getSerializableExtra("PRODUCT"));
            if (product != null) {
                productJson = product.getJson();
            }
        } catch (Exception e) {
            Log.e("RePurchaseActivity", "Exception when getting Activity params", e);
        }
        
        binding.productDescription.leftIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tickets_tab_icon));
        
        // update title and desc
        if (product != null) {
            binding.productDescription.shopDetailName.setText(HtmlCompat.fromHtml(product.getTitle(), HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
            setDescriptionHtml(product.getDescription());
        }
        
        
        binding.repurchaseButton.setOnClickListener(this::onPurchaseClick);
        
        binding.feedbackButton.setOnClickListener(this::onFeedbackClick);
        
        if (product != null && product.getMerchant() != null && product.getMerchant().isReceiptEnabled()) {
            // A receipt file id is checked before a receipt URL. Both branches wire the same
            // handler, which then prefers the URL.
            if (product.getReceiptFileId() != null && product.getReceiptFileId().length() > 0) {
                // kuittia on
                binding.openReceiptButton.setVisibility(View.VISIBLE);
                binding.openReceiptButton.setEnabled(true);
                binding.openReceiptButton.setOnClickListener(this::onReceiptClick);
            } else if (product.getReceiptUrl() != null && product.getReceiptUrl().length() > 0) {
                // kuittia on
                binding.openReceiptButton.setVisibility(View.VISIBLE);
                binding.openReceiptButton.setEnabled(true);
                binding.openReceiptButton.setOnClickListener(this::onReceiptClick);
            } else {
                // kuittia ei ole
                binding.openReceiptButton.setVisibility(View.GONE);
                binding.openReceiptButton.setEnabled(false);
            }
        } else {
            binding.openReceiptButton.setVisibility(View.GONE);
            binding.openReceiptButton.setEnabled(false);
        }
        
        // With no product id the repurchase button is disabled. onPurchaseClick checks the id
        // again anyway.
        if (product == null || product.getProductId() == null || product.getProductId().length() == 0) {
            // ei saa uusia
            binding.repurchaseButton.setEnabled(false);
        }
        
        FormatUtils.tintDrawable(binding.repurchaseButtonIcon.getDrawable(), ContextCompat.getColor(this, R.color.app_button_icon_color));
        FormatUtils.tintDrawable(binding.feedbackButtonIcon.getDrawable(), ContextCompat.getColor(this, R.color.app_button_icon_color));
        FormatUtils.tintDrawable(binding.openReceiptButtonIcon.getDrawable(), ContextCompat.getColor(this, R.color.app_button_icon_color));
        
        // loads icons to field objects
        tintIcons();
        // shows amount and validity info on screen
        loadHistory();
        // creates the merchant logo downloader
        createLogoDownloader(this);
        // Run after loadHistory so price and VAT are set on the same product description views.
        updatePrice();
        if (product != null && product.getMerchant() != null) {
            // Set in onCreate, which always runs before onResume, so loadLogo sees the URL on the
            // first resume.
            logoUrl = ActionHandler.getLogoUrl(product.getMerchant().getMerchantId(), product.getMerchant().getLogoId());
        }
        
        // The default result. Only onBackPressed changes it to cancelled.
        setResult(RESULT_OK);
    }
    
    @Override
    public void onDestroy() {
        Log.i("RePurchaseActivity", "onDestroy");
        super.onDestroy();
    }
    
    /**
     * Opens the customer feedback view
     *
     * @param view
     */
    public void onFeedbackClick(View view) {
        if (!checkConnection()) {
            return;
        }
        try {
            // The default target is the single feedback screen with the transaction id. It is
            // replaced below only when the external config has both a url and a description.
            Intent open_link_activity = new Intent(this, CustomerFeedbackActivity.class);
            open_link_activity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            open_link_activity.putExtra("id", transactionId); // send transaction id for feedback
            
            ServerInfo serverInfo = CacheStore.getServerInfo();
            String lang = AppSession.getInstance().getCurrentLanguage();
            
            boolean singleFeedback = ProductUtils.isSingleFeedback(serverInfo);
            
            // check that config is valid
            HashMap<String, String> externalConfig = ProductUtils.getFeedbackConfig(serverInfo, lang);
            
            if (externalConfig != null && externalConfig.containsKey("url") && externalConfig.containsKey("description")) {
                
                if (!singleFeedback) {
                    // The replacement intent carries only the two ext extras. It has no
                    // transaction id and no single-top flag.
                    open_link_activity = new Intent(this, CustomerMultiFeedbackActivity.class);
                    open_link_activity.putExtra("ext_url", externalConfig.get("url"));
                    open_link_activity.putExtra("ext_description", externalConfig.get("description"));
                } else {
                    open_link_activity.putExtra("ext_url", externalConfig.get("url"));
                }
            }
            // Any exception in building the intent or starting the activity is swallowed, so the
            // click then does nothing.
            startActivity(open_link_activity);
        } catch (Exception e) {
        }
    }
    
    /*
     * Starts repurchase of the product if it has a product id
     */
    public synchronized void onPurchaseClick(View view) {
        // The connection is checked first, so an offline device gets the dialog even when no
        // product could be bought.
        if (!checkConnection()) {
            return;
        }
        
        if (product == null) {
            return;
        }
        
        if (product.getProductId() == null || product.getProductId().length() == 0) {
            return;
        }
        
        // Reached only with a non-empty product id. The purchase flow disables the button until
        // the response arrives.
        startPurchase(product);
    }
    
    public void onReceiptClick(View view) {
        if (product != null) {
            // A receipt URL wins over a file id. For example, a product with both opens the URL in
            // an external viewer.
            if (product.getReceiptUrl() != null && product.getReceiptUrl().length() > 0) {
                // show receipt url
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(product.getReceiptUrl()));
                startActivity(browserIntent);
                return;
            } else {
                // The file id is prefixed, so an id of "abc" is sent as "receipt:abc".
                String id = "receipt:" + product.getReceiptFileId();
                Intent open_link_activity = new Intent(this, ConsumerGetFileWebViewActivity.class);
                open_link_activity.putExtra("WEB_FRAG_TAG_ID", "ExtHtmlReceipt");
                open_link_activity.putExtra("FILE_ID", id);
                open_link_activity.putExtra("SHOW_PRINT_BUTTON", true);
                open_link_activity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(open_link_activity);
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Runs on every resume, so the logo is requested again each time the activity returns to
        // the foreground.
        loadLogo(merchantLogoDownloader, logoLoadedCallback);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        Log.e("RePurchaseActivity", "onStart");
        
        // The location provider is started on every onStart. Nothing in this class stops it.
        LocationProvider.getInstance().start();
    }
    
    /*
     * Opens the purchase view for the purchase object,
     * or tells that the product can't be bought now
     */
    public void openPurchaseActivity(PurchaseObject po) {
        
        // A null object or one with no products triggers a RELOAD_WEBSHOP local broadcast and a
        // "not buyable" dialog. No screen opens, and this activity stays.
        if (po == null || po.getProducts().size() == 0) {
            // sending broadcast to initiate configuration reloading
            Intent receiverIntent = new Intent(
                    "RELOAD_WEBSHOP");
            LocalBroadcastManager.getInstance(this).sendBroadcast(receiverIntent);
            
            AlertDialogs.showMessage(
                    getSupportFragmentManager(),
                    R.string.not_buyable_now,
                    0).setDismissListener(dialog -> onEmptyPurchaseDialogDismissed(dialog));
            return;
        }
        
        if (AuthManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent();
            intent.setClass(this, PurchaseActivity.class);
            // The later setClass calls override earlier ones: no payment method sends the user to
            // add one, and a VINKA or SEMEL product type sends them to its order wizard whether or
            // not a payment method exists.
            if (po.getPaymentMethod() == null) {
                // user has no payment methods, redirect to add new payment
                intent.setClass(this, SelectPaymentPrePurchaseActivity.class);
            }
            // Here the selection and its type code are used without a null check, unlike in the
            // logged-out branch.
            ProductSelection selection = po.getSelection();
            if (selection.getTypeCode().contains("VINKA")) {
                intent.setClass(this, TravelOrderWizardActivity.class);
            }
            if (selection.getTypeCode().contains("SEMEL")) {
                intent.setClass(this, FolixOrderWizardActivity.class);
            }
            intent.putExtra("PURCHASEOBJECT", po);
            intent.putExtra("MessageText", po.getSelection().getMessageText());
            intent.putExtra("SELECTED_PRODUCTS", po.getSelection());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // finish() is called before startActivity, so this screen leaves the back stack. Its
            // result, RESULT_OK unless changed, goes to the caller.
            finish();
            startActivity(intent);
            
            return;
        } else {
            Intent intent = new Intent();
            // PurchaseActivity is the default, and a later SEMEL match overrides a VINKA match.
            // The payment-method check is skipped here.
            intent.setClass(this, PurchaseActivity.class);
            intent.putExtra("PURCHASEOBJECT", po);
            ProductSelection selection = po.getSelection();
            // When not logged in, the wizards are used only for VINKA and SEMEL selections, and
            // only then are the selected products passed.
            if (selection != null && selection.getTypeCode().contains("VINKA")) {
                intent.setClass(this, TravelOrderWizardActivity.class);
                intent.putExtra("SELECTED_PRODUCTS", po.getSelection());
            }
            if (selection != null && selection.getTypeCode().contains("SEMEL")) {
                intent.setClass(this, FolixOrderWizardActivity.class);
                intent.putExtra("SELECTED_PRODUCTS", po.getSelection());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            finish();
            startActivity(intent);
        }
    }
}
