/*
 * Binds activity_virtu_add_email, a ScrollView with an email input wrapped in
 * ValidatorTextInputLayout, a send button, a receipt switch with its row, and a logo image. Both
 * inflate overloads end in bind. bind resolves the six ids in order, returns a binding with every
 * field set, or throws naming the first id it could not find. No state beyond the view references
 * is kept.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.milafen.oulunjoukkoliikenne.R;

public final class VirtuAddEmailBinding {
  @NonNull
  private final ScrollView root;

  @NonNull
  public final LinearLayout settingsAddEmail;

  @NonNull
  public final ValidatorTextInputLayout settingsAddVirtuEmail;

  /**
   * A LinearLayout row, not a Button; the toggle itself is the separate settingsSendReceiptSwitch
   * field.
   */
  @NonNull
  public final LinearLayout settingsSendReceiptButton;

  @NonNull
  public final SwitchCompat settingsSendReceiptSwitch;

  @NonNull
  public final Button settingsSendVirtuEmailButton;

  @NonNull
  public final ImageView viewLogo;

  /**
   * Private, so instances come only from bind after all six children were found.
   */
  private VirtuAddEmailBinding(@NonNull ScrollView root, @NonNull LinearLayout settingsAddEmail,
      @NonNull ValidatorTextInputLayout settingsAddVirtuEmail,
      @NonNull LinearLayout settingsSendReceiptButton,
      @NonNull SwitchCompat settingsSendReceiptSwitch,
      @NonNull Button settingsSendVirtuEmailButton, @NonNull ImageView viewLogo) {
    this.root = root;
    this.settingsAddEmail = settingsAddEmail;
    this.settingsAddVirtuEmail = settingsAddVirtuEmail;
    this.settingsSendReceiptButton = settingsSendReceiptButton;
    this.settingsSendReceiptSwitch = settingsSendReceiptSwitch;
    this.settingsSendVirtuEmailButton = settingsSendVirtuEmailButton;
    this.viewLogo = viewLogo;
  }

  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  @NonNull
  public static VirtuAddEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent, no parent-derived layout parameters, and
    // the caller must place the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VirtuAddEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the root is added below only when attachToParent is true, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_virtu_add_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VirtuAddEmailBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.settings_add_email;
      LinearLayout settingsAddEmail = ViewBindings.findChildViewById(rootView, id);
      if (settingsAddEmail == null) {
        break missingId;
      }

      id = R.id.settings_add_virtu_email;
      // Only the ValidatorTextInputLayout is bound here. Unlike FragmentLoginBinding, no separate
      // EditText field is exposed for the email input.
      ValidatorTextInputLayout settingsAddVirtuEmail = ViewBindings.findChildViewById(rootView, id);
      if (settingsAddVirtuEmail == null) {
        break missingId;
      }

      id = R.id.settings_send_receipt_button;
      LinearLayout settingsSendReceiptButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsSendReceiptButton == null) {
        break missingId;
      }

      id = R.id.settings_send_receipt_switch;
      SwitchCompat settingsSendReceiptSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsSendReceiptSwitch == null) {
        break missingId;
      }

      id = R.id.settings_send_virtu_email_button;
      Button settingsSendVirtuEmailButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsSendVirtuEmailButton == null) {
        break missingId;
      }

      // NativeSettingsVirtualUserBinding also uses view_logo. Each bind searches under its own
      // root, so the shared id name is not a conflict.
      id = R.id.view_logo;
      ImageView viewLogo = ViewBindings.findChildViewById(rootView, id);
      if (viewLogo == null) {
        break missingId;
      }

      // The root is cast to ScrollView only after every lookup has succeeded. A root of another
      // type throws ClassCastException here.
      return new VirtuAddEmailBinding((ScrollView) rootView, settingsAddEmail, settingsAddVirtuEmail,
          settingsSendReceiptButton, settingsSendReceiptSwitch, settingsSendVirtuEmailButton,
          viewLogo);
    }
    // If settings_send_receipt_switch is absent, id equals that entry when the break fires, and
    // the send button and logo are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
