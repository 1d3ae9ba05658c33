/*
 * Holds typed references to the phone-activation screen's ScrollView root, an included toolbar and
 * its required children, built from the fragment_phone_activation layout. inflate, which always
 * takes a parent and attach flag, creates the tree and passes it to bind. bind looks each child up
 * by ID in a fixed order, wrapping the appbar view in a ToolbarBinding. A returned binding has
 * every field set; otherwise bind throws, naming the first ID it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.milafen.oulunjoukkoliikenne.R;

public final class PhoneActivationBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * A nested binding for the included toolbar, not a view; its inner views are reached through
   * ToolbarBinding's fields.
   */
  @NonNull
  public final ToolbarBinding appbar;

  @NonNull
  public final Button btnNext;

  /**
   * edActivationCode and editTextCode come from separate IDs and are looked up independently, so
   * the layout must provide both.
   */
  @NonNull
  public final ValidatorTextInputLayout edActivationCode;

  @NonNull
  public final EditText editTextCode;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final LinearLayout phoneCodeLayout;

  @NonNull
  public final TextView phoneErrorMessage;

  @NonNull
  public final LinearLayout phoneInfoLayout;

  @NonNull
  public final TextView phoneNumberDisplay;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final LinearLayout subLayout;

  private PhoneActivationBinding(@NonNull ScrollView rootView, @NonNull ToolbarBinding appbar,
      @NonNull Button btnNext, @NonNull ValidatorTextInputLayout edActivationCode,
      @NonNull EditText editTextCode, @NonNull ImageView logoImage,
      @NonNull LinearLayout phoneCodeLayout, @NonNull TextView phoneErrorMessage,
      @NonNull LinearLayout phoneInfoLayout, @NonNull TextView phoneNumberDisplay,
      @NonNull RelativeLayout relativeLayout, @NonNull LinearLayout subLayout) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.btnNext = btnNext;
    this.edActivationCode = edActivationCode;
    this.editTextCode = editTextCode;
    this.logoImage = logoImage;
    this.phoneCodeLayout = phoneCodeLayout;
    this.phoneErrorMessage = phoneErrorMessage;
    this.phoneInfoLayout = phoneInfoLayout;
    this.phoneNumberDisplay = phoneNumberDisplay;
    this.relativeLayout = relativeLayout;
    this.subLayout = subLayout;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the parent only supplies LayoutParams; when attachToParent is true
    // the view is added below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_phone_activation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneActivationBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    missingId: {
      id = R.id.appbar;
      View appbarView = ViewBindings.findChildViewById(rootView, id);
      if (appbarView == null) {
        break missingId;
      }
      // Only a missing appbar view is reported by this method; failures inside ToolbarBinding.bind
      // pass through as that method's own exceptions.
      ToolbarBinding appbar = ToolbarBinding.bind(appbarView);

      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.edActivationCode;
      // The result is cast to ValidatorTextInputLayout on assignment, so another widget type under
      // this ID throws ClassCastException instead of counting as missing.
      ValidatorTextInputLayout edActivationCode = ViewBindings.findChildViewById(rootView, id);
      if (edActivationCode == null) {
        break missingId;
      }

      id = R.id.editTextCode;
      EditText editTextCode = ViewBindings.findChildViewById(rootView, id);
      if (editTextCode == null) {
        break missingId;
      }

      id = R.id.logoImage;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.phone_code_layout;
      LinearLayout phoneCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneCodeLayout == null) {
        break missingId;
      }

      id = R.id.phone_error_message;
      TextView phoneErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (phoneErrorMessage == null) {
        break missingId;
      }

      id = R.id.phone_info_layout;
      LinearLayout phoneInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneInfoLayout == null) {
        break missingId;
      }

      id = R.id.phone_number_display;
      TextView phoneNumberDisplay = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberDisplay == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.subLayout;
      LinearLayout subLayout = ViewBindings.findChildViewById(rootView, id);
      if (subLayout == null) {
        break missingId;
      }

      // Unlike a cast made before the lookups, this cast of the root to ScrollView runs only after
      // all eleven lookups succeed.
      return new PhoneActivationBinding((ScrollView) rootView, appbar, btnNext, edActivationCode,
          editTextCode, logoImage, phoneCodeLayout, phoneErrorMessage, phoneInfoLayout,
          phoneNumberDisplay, relativeLayout, subLayout);
    }
    // For example, if phone_error_message and subLayout are both absent, id is
    // R.id.phone_error_message here because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
