/*
 * Binds fragment_native_settings_for_virtual_user, a ScrollView holding two logo images, a text
 * view and two sections bound by SettingsAccountBinding and SettingsAboutBinding. Those sections
 * are not exposed as raw views. bind finds each section's root by id and wraps it in its own
 * binding, so callers reach the section contents through settingsVirtualUserOptions and
 * settingsVirtualUserOtherOptions. inflate creates the layout and delegates to bind, which throws
 * on the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class NativeSettingsVirtualUserBinding {
  @NonNull
  private final ScrollView root;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TextView registeredFeatures;

  @NonNull
  public final SettingsAccountBinding settingsVirtualUserOptions;

  @NonNull
  public final SettingsAboutBinding settingsVirtualUserOtherOptions;

  @NonNull
  public final ImageView viewLogo;

  private NativeSettingsVirtualUserBinding(@NonNull ScrollView root, @NonNull ImageView logoImage,
      @NonNull TextView registeredFeatures,
      @NonNull SettingsAccountBinding settingsVirtualUserOptions,
      @NonNull SettingsAboutBinding settingsVirtualUserOtherOptions,
      @NonNull ImageView viewLogo) {
    this.root = root;
    this.logoImage = logoImage;
    this.registeredFeatures = registeredFeatures;
    this.settingsVirtualUserOptions = settingsVirtualUserOptions;
    this.settingsVirtualUserOtherOptions = settingsVirtualUserOtherOptions;
    this.viewLogo = viewLogo;
  }

  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  @NonNull
  public static NativeSettingsVirtualUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the root is added below only when attachToParent is true, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_native_settings_for_virtual_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeSettingsVirtualUserBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      // logoImage is found under milafen_logo, while viewLogo below uses view_logo. They are two
      // distinct ImageViews.
      id = R.id.milafen_logo;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.registered_features;
      TextView registeredFeatures = ViewBindings.findChildViewById(rootView, id);
      if (registeredFeatures == null) {
        break missingId;
      }

      id = R.id.settings_virtual_user_options;
      // Found as a plain View because only its presence is checked here. The typed section binding
      // comes from the call below.
      View settingsVirtualUserOptions = ViewBindings.findChildViewById(rootView, id);
      if (settingsVirtualUserOptions == null) {
        break missingId;
      }
      // Any exception thrown by SettingsAccountBinding.bind leaves this method directly instead of
      // going through the missingId block, and the remaining lookups are skipped.
      SettingsAccountBinding settingsVirtualUserOptionsBinding = SettingsAccountBinding.bind(settingsVirtualUserOptions);

      id = R.id.settings_virtual_user_other_options;
      View settingsVirtualUserOtherOptions = ViewBindings.findChildViewById(rootView, id);
      if (settingsVirtualUserOtherOptions == null) {
        break missingId;
      }
      // As with the first section, this nested bind runs before view_logo is looked up, so a
      // failure here hides any problem with view_logo.
      SettingsAboutBinding settingsVirtualUserOtherOptionsBinding = SettingsAboutBinding.bind(settingsVirtualUserOtherOptions);

      id = R.id.view_logo;
      ImageView viewLogo = ViewBindings.findChildViewById(rootView, id);
      if (viewLogo == null) {
        break missingId;
      }

      // The root is cast to ScrollView only at this point, after every lookup and both nested
      // binds have succeeded.
      return new NativeSettingsVirtualUserBinding((ScrollView) rootView, logoImage,
          registeredFeatures, settingsVirtualUserOptionsBinding, settingsVirtualUserOtherOptionsBinding,
          viewLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
