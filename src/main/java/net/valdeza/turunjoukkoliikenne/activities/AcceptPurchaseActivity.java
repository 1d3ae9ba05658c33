/*
 * Confirms a purchase with a four-digit PIN or a fingerprint, then finishes with RESULT_OK or
 * RESULT_CANCELED. onCreate reads the payment account and the purchase from intent extras, wires
 * the PIN field and the dot views, and requests fingerprint. onStart decides whether fingerprint
 * is actually offered, then shows the price and payment method. onResume resets the input, or
 * closes the screen once the purchase is done. Each four-character entry or fingerprint result
 * goes through handlePinResult. That method either finishes successfully, shows an attempt
 * message, or, once preferences report the PIN locked, shows a logout dialog leading to app start
 * or to the change-PIN screen.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import model.Account;

import model.ProductSelection;

import auth.AuthManager;

import products.ProductUtils;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import net.milafen.oulunjoukkoliikenne.R;

import org.json.JSONObject;

import app.ui.binding.AcceptPurchaseBinding;

import app.ticket.dialog.AlertDialogs;

import purchase.PurchaseObject;

import config.FeatureFlags;

import core.AppSession;

import util.ActionHandler;
import util.FingerprintHelper;
import util.FormatUtils;
import util.KeyboardUtils;
import util.PaymentMethodIcons;
import util.StatusBarHelper;

public class AcceptPurchaseActivity extends AppCompatActivity {

    private Button confirmButton;

    /**
     * Registered during field initialization, because AndroidX requires result launchers to be
     * registered before the activity is started.
     */
    final ActivityResultLauncher<Intent> changePinLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> this.onChangePinResult(result));


    /**
     * Result of the change-PIN screen opened from onLogoutConfirmed; result codes other than these
     * two are ignored.
     */
    private void onChangePinResult(final ActivityResult result) {
        // RESULT_OK clears the PIN error. RESULT_CANCELED sends the user back to app start.
        if (result.getResultCode() == RESULT_OK) {
            this.clearPinError();
        } else if (result.getResultCode() == RESULT_CANCELED) {
            this.openAppStart();
        }

    }


    /**
     * Called by the image loader when the shop logo arrives later; it reverses the GONE set in
     * onCreate when no bitmap was ready.
     */
    private void showLogo() {
        this.logoView.setVisibility(View.VISIBLE);
    }

    private void onResetClicked(View view) {
        this.resetPinInput();
    }

    private void onPinFieldClicked(View view) {
        this.resetPinInput();
    }

    /**
     * Code -3 switches back to PIN entry, -1 is ignored, and 1 passes the message on as the PIN
     * value. Any other code, while listening, turns fingerprint off for this screen. It shows the
     * message in the warning text only after an earlier failed attempt, and always as a toast.
     */
    private void onFingerprintResult(int code, String message) {
        if (code == -3) {
            this.biometricHelper.stopListening();
            this.binding.fingerPrintConfirmArea.setVisibility(View.GONE);
            this.binding.mainPinTableArea.setVisibility(View.VISIBLE);
            this.binding.pinDots.setVisibility(View.VISIBLE);
            this.resetPinInput();
        } else if (code == -1) {
        } else if (code == 1) {
            this.biometricHelper.stopListening();
            // handlePinResult counts as success only the exact message "biometric_check_success".
            this.handlePinResult(message, "finger");
        } else {
            if (this.biometricHelper.isListening()) {
                this.binding.warningText.setText("");
                this.binding.warningText.setVisibility(View.GONE);
                this.disableFingerprint();
            }

            if (this.failedAttempts > 0) {
                this.binding.warningText.setVisibility(View.VISIBLE);
                this.binding.warningText.setText(message);
            }

            Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts a prompt only when the helper reports a usable sensor; the keyboard and the PIN table
     * are hidden first, and the subtitle is empty.
     */
    private void onFingerprintButtonClicked(final FingerprintHelper.FingerprintCallback callback, View view) {
        if (this.biometricHelper.isAvailable(this)) {
            String title = this.getString(R.string.confirm_purchase);
            String cancelText = this.getString(R.string.dlg_common_button_cancel);
            KeyboardUtils.hideKeyboard(this, this.binding.pinEdit);
            this.binding.mainPinTableArea.setVisibility(View.INVISIBLE);
            this.biometricHelper.authenticate(this, title, "", cancelText, callback);
        }

    }

    /**
     * Empties all four dots and puts the blinking cursor on the first; relies on both view arrays
     * having four entries, as filled in onCreate.
     */
    private void resetPinDots() {
        for(int i = 0; i < 4; ++i) {
            this.pinDotViews[i].setBackgroundResource(R.drawable.dot_disable);
            this.dotCircleViews[i].clearAnimation();
            this.dotCircleViews[i].setVisibility(View.INVISIBLE);
        }

        this.dotCircleViews[0].startAnimation(this.blinkAnimation);
        this.dotCircleViews[0].setVisibility(View.VISIBLE);
    }

    /**
     * The prompt text depends on useFingerprint, so this runs again after it changes. When the
     * purchase JSON is null, the message, logo and price are left as they were. The payment method
     * icon and name are only set when an account is known.
     */
    private void refreshView() {
        JSONObject json = this.purchase.toJson();
        if (json != null) {
            String message = this.useFingerprint ? this.getString(R.string.accept_purchase_pin_finger) : this.getString(R.string.pin_for_purchase);
            this.binding.messageText.setText(message);
            PaymentMethodIcons.loadLogo(ProductUtils.getLogoUrl(json), this.binding.shopDetailName);
            this.showPrice(json);
        }

        if (this.selectedAccount != null) {
            int iconResId =PaymentMethodIcons.getInstance().getIconResId(this.selectedAccount.getId());
            Drawable drawable = null;
            // Resource id 0 means no icon; the null drawable then clears the image.
            if (iconResId != 0) {
                drawable = ContextCompat.getDrawable(this, iconResId);
            }
            this.binding.leftIcon.setImageDrawable(drawable);

            String displayName =PaymentMethodIcons.getInstance().getDisplayName(this.selectedAccount.getId(), this);
            this.binding.paymentMethodName.setText(displayName);
        }
    }

    private void setCancelResult() {
        Intent intent = new Intent();
        intent.putExtra("back_pressed", true);
        // The extra lets the caller tell a back press apart from other cancels.
        this.setResult(RESULT_CANCELED, intent);
    }


    /**
     * Runs on every onStart. Each start resets the local failed-attempt count and makes the PIN
     * table and dots visible again.
     */
    private void updateFingerprintState() {
        this.biometricHelper.refresh(this);
        if (this.biometricHelper.isAvailable(this)) {
            final boolean fingerprintAllowed;
            // With a fingerprint choice kept, fingerprint is allowed only when the choice is
            // exactly 1. This only ever turns useFingerprint off; onCreate is what turns it on.
            if (AppSession.getInstance().hasFingerprintChoice()) {
                fingerprintAllowed = AppSession.getInstance().getFingerprintChoice() == 1;
            } else {
                fingerprintAllowed = true;
                // On the first run with a usable sensor, the choice 1 is stored, so later starts
                // find a kept choice.
                AppSession.getInstance().setFingerprintChoice(1);
            }

            if (!fingerprintAllowed) {
                this.useFingerprint = false;
            }
        } else {
            this.useFingerprint = false;
        }

        this.failedAttempts = 0;
        if (this.useFingerprint) {
            this.binding.fingerPrintConfirmArea.setVisibility(View.VISIBLE);
        } else {
            this.binding.fingerPrintConfirmArea.setVisibility(View.GONE);
        }

        this.binding.mainPinTableArea.setVisibility(View.VISIBLE);
        this.binding.pinDots.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the stage extra 7 to AppStartActivity.
     */
    private void openAppStart() {
        final Intent intent = new Intent(this, AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 7);
        // The old task is cleared, so the purchase screens cannot be returned to with back.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
        // This screen is finished as well, and no result is set here.
        this.finish();
    }

    /**
     * Example: for "12", dots 0 and 1 are active, dot 2 blinks as the cursor, and dot 3 is plain.
     * For "1234", all four become active and are then cleared by resetPinDots with the cursor back
     * on dot 0. Longer text marks all four and shows no cursor.
     */
    private void updatePinDots(final String pin) {
        for (int i = 0; i < 4; ++i) {
            if (i >= pin.length()) {
                this.pinDotViews[i].setBackgroundResource(R.drawable.dot_disable);
                this.dotCircleViews[i].setVisibility(View.INVISIBLE);
                this.dotCircleViews[i].clearAnimation();
                if (i == pin.length()) {
                    this.dotCircleViews[i].setVisibility(View.VISIBLE);
                    this.dotCircleViews[i].startAnimation(this.blinkAnimation);
                }
            } else {
                this.pinDotViews[i].setBackgroundResource(R.drawable.dot_active);
                this.dotCircleViews[i].clearAnimation();
                this.dotCircleViews[i].setVisibility(View.INVISIBLE);
            }
        }
        if (pin.length() == 4) {
            this.resetPinDots();
        }
    }


    /**
     * If price is empty, both price and VAT are blanked. Without an account, the price label asks
     * for a payment type and VAT is cleared. With an account, the account-specific price is shown.
     * The VAT text is kept, via the early return, only when VAT is non-empty and HIDE_VAT_ELEMENTS
     * is off; otherwise it falls through to the clear.
     */
    private void showPrice(final JSONObject jsonObject) {
        if (jsonObject != null) {
            final String price = ProductUtils.getPrice(jsonObject);
            final String currency = ProductUtils.getCurrency(jsonObject);
            final String vat = ProductUtils.getVat(jsonObject);
            if (price.length() > 0) {
                if (this.selectedAccount != null) {
                    final String formattedPrice = FormatUtils.formatPrice(ProductUtils.getPrice(jsonObject, this.selectedAccount.getId()), currency);
                    this.binding.shopDetailPrice.setText(formattedPrice);
                    if (vat.length() > 0 && !FeatureFlags.getInstance().isEnabled("HIDE_VAT_ELEMENTS")) {
                        final String vatText = this.getString(R.string.vat_string).replace("{vat}", vat);
                        this.binding.shopDetailVat.setText(vatText);
                        return;
                    }
                } else {
                    this.binding.shopDetailPrice.setText(R.string.pay_type_choice_title);
                }
            }
            else {
                this.binding.shopDetailPrice.setText("");
            }
            this.binding.shopDetailVat.setText("");
        }

    }

    private void closeActivity() {
        this.finish();
    }

    /**
     * Back is disabled on that screen; its result arrives in onChangePinResult.
     */
    private void openChangePin() {
        final Intent intent = new Intent(this, ChangePinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EnableBackButton", false);
        intent.putExtra("FromAcceptPurchase", true);
        this.changePinLauncher.launch(intent);
    }

    /**
     * Only the token "biometric_check_success" counts as a fingerprint success. A typed PIN
     * succeeds when checkPin returns 0. Example: checkPin returns 2, so failedAttempts rises, the
     * message shows attempt 2, and the field is cleared. Clearing the field re-enters
     * afterTextChanged with empty text, which only redraws the dots.
     */
    private synchronized void handlePinResult(final String pin, final String source) {
        new StringBuilder().append("handleFinished ").append(source);
        try {
            final boolean biometricSuccess = pin.equals("biometric_check_success");
            // A failed fingerprint only updates this screen's count and message; the session PIN
            // check is not called.
            if (!biometricSuccess && this.useFingerprint && source.equals("finger")) {
                ++this.failedAttempts;
                final String replace = this.getString(R.string.dlg_pin_invalid_message).replace("{attempt}", String.valueOf(this.failedAttempts));
                this.binding.warningText.setText(replace);
                this.binding.warningText.setVisibility(View.VISIBLE);
                this.binding.pinEdit.setText("");
                this.updatePinDots("");
                return;
            }
            int failCount;
            if (source.equals("pin")) {
                failCount = AppSession.getInstance().checkPin(pin);
            } else {
                // Non-PIN sources that reach here use 4 as a failure count, so they take the
                // failure path unless the biometric token matched.
                failCount = 4;
            }
            if (!biometricSuccess && failCount != 0) {
                ++this.failedAttempts;
                if (failCount != 4) {
                    new StringBuilder().append("Pin is not ok. Pin fail count is ").append(failCount);
                }
                // The lock is read from preferences, not derived from failCount here.
                if (AppSession.getInstance().getPreferences().isPinLocked()) {
                    this.onPinFailedLimit();
                }
                else {
                    final String replace = this.getString(R.string.dlg_pin_invalid_message).replace("{attempt}", String.valueOf(failCount));
                    this.binding.warningText.setVisibility(View.VISIBLE);
                    this.binding.warningText.setText(replace);
                    // Saved so that beforeTextChanged keeps this message visible while the next
                    // PIN is typed.
                    this.lastPinError = replace;
                    this.binding.pinEdit.setText("");
                    this.updatePinDots("");
                }
            } else {
                // Only the biometric path resets stored attempts here; both paths then go through
                // finishWithSuccess.
                if (biometricSuccess) {
                    AppSession.getInstance().getPreferences().resetPinAttempts();
                    this.binding.warningText.setText("");
                    this.binding.warningText.setVisibility(View.GONE);
                }
                this.finishWithSuccess();
            }
        }
        catch (Exception e) {
            // Exceptions are logged and swallowed, leaving the screen in whatever state it had
            // reached.
            Log.e("AcceptPurchaseActivity", "*** Exception in HandleFinished ***", e);
        }
    }

    private synchronized void onPinFailedLimit() {
        this.showLogoutDialog();
    }

    private void showLogoutDialog() {
        try {
            // Confirming the dialog leads to onLogoutConfirmed; a failure to show it is only
            // logged.
            final AlertDialogs dialog = AlertDialogs.showMessage(this.getSupportFragmentManager(), 0, R.string.dlg_pin_logout_message);
            dialog.setOnConfirm(dialogInterface -> this.onLogoutConfirmed(dialogInterface));
        }
        catch (Exception e) {
            Log.e("AcceptPurchaseActivity", "Exception " + e.getMessage());
        }
    }

    private synchronized void finishWithSuccess() {
        // Set before finish so that onResume closes the screen if it is resumed again.
        this.purchaseDone = true;
        this.setResult(RESULT_OK);
        AppSession.getInstance().getPreferences().commitPinSuccess();
        this.finish();
    }

    /**
     * Runs 300 ms after resetPinInput, possibly after the screen has closed, so exceptions are
     * logged rather than thrown.
     */
    private void focusPinField() {
        try {
            final EditText pinEdit = this.binding.pinEdit;
            if (pinEdit != null) {
                KeyboardUtils.showKeyboard(this, pinEdit);
            }
        }
        catch (Exception e) {
            Log.e("AcceptPurchaseActivity", "Exception when focusing pin, maybe activity has been closed", e);
        }
    }

    private void onLogoutConfirmed(final DialogInterface dialogInterface) {
        // When logged in, remember-me and the session are cleared before returning to app start;
        // otherwise the user is sent to change the PIN.
        if (AuthManager.getInstance().isLoggedIn()) {
            AppSession.getInstance().setRememberMe(false);
            AppSession.getInstance().clearSession();
            this.openAppStart();
        }
        else {
            this.openChangePin();
        }
    }


    private ProductSelection purchase;
    private Account selectedAccount;
    private ImageView logoView;
    private Animation blinkAnimation;
    private String lastPinError;
    private AcceptPurchaseBinding binding;
    private View[] dotCircleViews;
    private View[] pinDotViews;

    /**
     * Parallel tables: index i in each refers to the same digit position, and the four-step loops
     * rely on both having length 4.
     */
    private static final int[] pinDotIds;
    private static final int[] dotCircleIds;

    private final FingerprintHelper biometricHelper;

    /**
     * Turned on in onCreate; updateFingerprintState and disableFingerprint can only turn it off.
     */
    private boolean useFingerprint;

    /**
     * Count of failures on this screen, shown in the fingerprint failure message and reset on each
     * onStart.
     */
    private int failedAttempts;

    private ActionHandler imageLoader;

    private boolean purchaseDone;

    private String shopLogoUrl;

    /**
     * Passed to the image loader and calls showLogo when the logo is ready.
     */
    final ActionHandler.ActionListener logoLoadCallback;

    private TextView paymentMethodName;

    private AppCompatImageView leftIcon;

    static {
        pinDotIds = new int[]{R.id.pinDot1, R.id.pinDot2, R.id.pinDot3, R.id.pinDot4};
        dotCircleIds = new int[]{R.id.dot1Circle, R.id.dot2Circle, R.id.dot3Circle, R.id.dot4Circle};
    }


    public AcceptPurchaseActivity() {
        this.biometricHelper = new FingerprintHelper();
        this.useFingerprint = false;
        this.failedAttempts = 0;
        this.purchaseDone = false;
        this.shopLogoUrl = null;
        this.logoLoadCallback = () -> this.showLogo();
    }

    /**
     * Runs in onResume, after onStart has settled useFingerprint. The confirm button reopens the
     * fingerprint prompt with the same callback.
     */
    public void updateFingerprintButton() {
        if (!this.useFingerprint) {
            this.biometricHelper.stopListening();
        } else {
            this.biometricHelper.refresh(this);
            final FingerprintHelper.FingerprintCallback callback = (code, message) -> this.onFingerprintResult(code, message);
            if (this.biometricHelper.isAvailable(this)) {
                this.binding.confirmButton.setVisibility(View.VISIBLE);
                this.binding.confirmButton.setOnClickListener(view -> this.onFingerprintButtonClicked(callback, view));
            } else {
                this.binding.confirmButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        this.biometricHelper.stopListening();
        // back_pressed is set before super finishes the activity, so the caller receives it.
        this.setCancelResult();
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = AcceptPurchaseBinding.inflate(this.getLayoutInflater());
        this.setContentView(this.binding.getRoot());
        StatusBarHelper.setStatusBarColor(this, R.color.statusBarColor);
        ((Toolbar) this.findViewById(R.id.app_bar_toolbar)).setTitle(R.string.confirm_purchase);
        AppSession.getInstance().clearCache();
        // The logo view is only touched when this extra is present.
        this.shopLogoUrl = this.getIntent().getStringExtra("ExternalShopLogo");
        if (this.shopLogoUrl != null) {
            if (this.imageLoader == null) {
                this.imageLoader = ActionHandler.getInstance(this);
            }
            this.logoView = this.findViewById(R.id.accept_purchase_logo);
            // A returned bitmap is shown at once; otherwise the view is hidden until
            // logoLoadCallback makes it visible.
            final Bitmap bitmap = this.imageLoader.loadImage(this.shopLogoUrl, this.logoView, 0L, this.logoLoadCallback);
            if (bitmap == null) {
                this.logoView.setVisibility(View.GONE);
            } else {
                this.logoView.setImageBitmap(bitmap);
            }
        }
        paymentMethodName = findViewById(R.id.payment_method_name);
        leftIcon = findViewById(R.id.left_icon);
        confirmButton = findViewById(R.id.confirmButton);

        // The account may be missing; refreshView and showPrice then skip the account-dependent
        // parts.
        this.selectedAccount = (Account) this.getIntent().getSerializableExtra("selected_account");
        final PurchaseObject purchaseObject = (PurchaseObject) this.getIntent().getSerializableExtra("PURCHASEOBJECT");
        if (purchaseObject != null) {
            purchase = purchaseObject.getSelection();
        }

        this.binding.mainPinTableArea.setOnClickListener((view) -> this.onResetClicked(view));
        this.binding.pinEdit.setOnClickListener((view) -> this.onPinFieldClicked(view));
        this.binding.pinEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(final Editable editable) {
                updatePinDots(editable.toString());
                // Four characters submit the entry; the redraw above runs first so the fourth dot
                // is drawn.
                if (editable.length() >= 4) {
                    AcceptPurchaseActivity.this.handlePinResult(editable.toString(), "pin");
                }
            }

            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
                final String text = binding.warningText.getText().toString();
                // Any other warning, such as a fingerprint message, is cleared as soon as typing
                // starts.
                if (!text.equals(lastPinError)) {
                    binding.warningText.setText("");
                }

            }

            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
            }
        });
        this.binding.warningText.setVisibility(View.GONE);
        this.pinDotViews = new View[pinDotIds.length];
        this.dotCircleViews = new View[dotCircleIds.length];

        for (int i = 0; i < pinDotIds.length; ++i) {
            this.pinDotViews[i] = this.findViewById(pinDotIds[i]);
            this.dotCircleViews[i] = this.findViewById(dotCircleIds[i]);
        }

        // Requested by default; onStart may still switch it off when no sensor or stored choice
        // allows it.
        this.useFingerprint = true;
        this.blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink_dots);
        this.resetPinDots();
        this.resetPinInput();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.biometricHelper.stopListening();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A completed purchase closes the screen instead of asking again.
        if (this.purchaseDone) {
            this.closeActivity();
        } else {
            this.updateFingerprintButton();
            this.resetPinInput();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must run before refreshView, whose prompt text depends on useFingerprint.
        this.updateFingerprintState();
        this.refreshView();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.biometricHelper.stopListening();
    }

    public void disableFingerprint() {
        this.binding.fingerPrintConfirmArea.setVisibility(View.GONE);
        this.biometricHelper.stopListening();
        this.useFingerprint = false;
        // Refreshes so the prompt switches to the PIN-only text.
        this.refreshView();
    }

    public void resetPinInput() {
        this.binding.pinEdit.setText("");
        this.updatePinDots("");
        this.binding.mainPinTableArea.setVisibility(View.VISIBLE);
        Handler handler = new Handler(Looper.getMainLooper());
        // Focus and keyboard are delayed 300 ms on the main looper rather than shown immediately.
        handler.postDelayed(() -> this.focusPinField(), 300L);
    }

    /**
     * Called when the change-PIN screen returns RESULT_OK.
     */
    void clearPinError() {
        this.binding.warningText.setText("");
        this.binding.warningText.setVisibility(View.GONE);
    }
}
