/*
 * Gives typed access to the activity_settings_user_info layout: two buttons, five text views and
 * an inner LinearLayout under a LinearLayout root. The inflate overloads create the tree and
 * delegate to bind. bind checks eight ids one after another before calling the private
 * constructor, so a returned binding always has every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * Each field is a reference into the tree under getRoot. Replacing views in that tree later does
 * not update these fields.
 */
public final class SettingsUserInfoBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Held as a plain Button. The view found under btnDeleteAccount must be a Button or a subclass
   * of it.
   */
  @NonNull
  public final Button btnDeleteAccount;

  @NonNull
  public final TextView consumerNumber;

  @NonNull
  public final TextView consumerNumberHeading;

  @NonNull
  public final LinearLayout editorLayout;

  /**
   * Despite its name, this field is typed Button, not ImageView, because that is how bind reads
   * it.
   */
  @NonNull
  public final Button phoneEditIcon;

  @NonNull
  public final TextView settingsPhoneNumberEdit;

  @NonNull
  public final TextView settingsUserLoginEdit;

  @NonNull
  public final TextView telephoneHeading;

  private SettingsUserInfoBinding(@NonNull LinearLayout rootView, @NonNull Button btnDeleteAccount,
      @NonNull TextView consumerNumber, @NonNull TextView consumerNumberHeading,
      @NonNull LinearLayout editorLayout, @NonNull Button phoneEditIcon,
      @NonNull TextView settingsPhoneNumberEdit, @NonNull TextView settingsUserLoginEdit,
      @NonNull TextView telephoneHeading) {
    this.rootView = rootView;
    this.btnDeleteAccount = btnDeleteAccount;
    this.consumerNumber = consumerNumber;
    this.consumerNumberHeading = consumerNumberHeading;
    this.editorLayout = editorLayout;
    this.phoneEditIcon = phoneEditIcon;
    this.settingsPhoneNumberEdit = settingsPhoneNumberEdit;
    this.settingsUserLoginEdit = settingsUserLoginEdit;
    this.telephoneHeading = telephoneHeading;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attach. The root's layout_ attributes then have no
    // parent type to be interpreted against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsUserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled below rather than passed here. That keeps the returned view the
    // layout root, which bind needs for its cast.
    View root = inflater.inflate(R.layout.activity_settings_user_info, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException on this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsUserInfoBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view breaks out with its id.
    int id;
    missingId: {
      // The lookup order here, btnDeleteAccount through telephone_heading, fixes which missing id
      // is reported first.
      id = R.id.btnDeleteAccount;
      Button btnDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteAccount == null) {
        break missingId;
      }

      id = R.id.consumer_number;
      TextView consumerNumber = ViewBindings.findChildViewById(rootView, id);
      if (consumerNumber == null) {
        break missingId;
      }

      id = R.id.consumer_number_heading;
      TextView consumerNumberHeading = ViewBindings.findChildViewById(rootView, id);
      if (consumerNumberHeading == null) {
        break missingId;
      }

      id = R.id.editorLayout;
      LinearLayout editorLayout = ViewBindings.findChildViewById(rootView, id);
      if (editorLayout == null) {
        break missingId;
      }

      id = R.id.phone_edit_icon;
      Button phoneEditIcon = ViewBindings.findChildViewById(rootView, id);
      if (phoneEditIcon == null) {
        break missingId;
      }

      // settings_phone_number_edit and settings_user_login_edit are read as TextView. Any subclass
      // placed under these ids also satisfies the lookup.
      id = R.id.settings_phone_number_edit;
      TextView settingsPhoneNumberEdit = ViewBindings.findChildViewById(rootView, id);
      if (settingsPhoneNumberEdit == null) {
        break missingId;
      }

      id = R.id.settings_user_login_edit;
      TextView settingsUserLoginEdit = ViewBindings.findChildViewById(rootView, id);
      if (settingsUserLoginEdit == null) {
        break missingId;
      }

      id = R.id.telephone_heading;
      TextView telephoneHeading = ViewBindings.findChildViewById(rootView, id);
      if (telephoneHeading == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned non-null. The root cast to LinearLayout is
      // the last check that can fail.
      return new SettingsUserInfoBinding((LinearLayout) rootView, btnDeleteAccount, consumerNumber,
          consumerNumberHeading, editorLayout, phoneEditIcon, settingsPhoneNumberEdit,
          settingsUserLoginEdit, telephoneHeading);
    }
    // For example, if consumer_number_heading is missing, the two earlier lookups succeed, id
    // equals R.id.consumer_number_heading, and the message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
