/*
 * Binds the registration code screen inside a ScrollView: activation code input, next button,
 * logo, phone number display with edit and help controls, and two relative layouts. inflate, which
 * always takes a parent and attach flag, builds the layout and passes its root to bind. bind looks
 * up eleven ids in a fixed order and returns an instance only when all are present. Otherwise it
 * throws naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class RegistrationCodeBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * A plain Button here, while the phone change screen's btnNext is an AppCompatButton; code
   * shared between the two must not assume one type.
   */
  @NonNull
  public final Button btnNext;

  /**
   * The activation code field is the validating input layout type, so any edit text and checks
   * come through that class.
   */
  @NonNull
  public final ValidatorTextInputLayout edActivationCode;

  @NonNull
  public final TextView expandablePhoneInfo;

  @NonNull
  public final ImageView logoImage;

  /**
   * Declared as a TextView, so it is clicked as text rather than as a Button.
   */
  @NonNull
  public final TextView phoneEditButton;

  @NonNull
  public final LinearLayout phoneEditLayout;

  @NonNull
  public final ImageView phoneHelp;

  @NonNull
  public final LinearLayout phoneInfoLayout;

  @NonNull
  public final TextView phoneNumberDisplay;

  /**
   * Both relativeLayout and subLayout are RelativeLayouts found by id under the root; the binding
   * does not record how they nest.
   */
  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final RelativeLayout subLayout;

  /**
   * Private, so bind is the only caller. Arguments arrive in the same order as the lookups.
   */
  private RegistrationCodeBinding(@NonNull ScrollView rootView, @NonNull Button btnNext,
      @NonNull ValidatorTextInputLayout edActivationCode,
      @NonNull TextView expandablePhoneInfo, @NonNull ImageView logoImage,
      @NonNull TextView phoneEditButton, @NonNull LinearLayout phoneEditLayout,
      @NonNull ImageView phoneHelp, @NonNull LinearLayout phoneInfoLayout,
      @NonNull TextView phoneNumberDisplay, @NonNull RelativeLayout relativeLayout,
      @NonNull RelativeLayout subLayout) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.edActivationCode = edActivationCode;
    this.expandablePhoneInfo = expandablePhoneInfo;
    this.logoImage = logoImage;
    this.phoneEditButton = phoneEditButton;
    this.phoneEditLayout = phoneEditLayout;
    this.phoneHelp = phoneHelp;
    this.phoneInfoLayout = phoneInfoLayout;
    this.phoneNumberDisplay = phoneNumberDisplay;
    this.relativeLayout = relativeLayout;
    this.subLayout = subLayout;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * No parent-free overload exists. A caller wanting an unattached view passes a null parent with
   * false.
   */
  @NonNull
  public static RegistrationCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the ScrollView root itself rather than parent, and bind needs
    // that root. Attaching then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_registration_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationCodeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error.
    int id;
    missingId: {
      // Checks go in ASCII order of id names, from btnNext to subLayout. Underscored ids such as
      // expandable_phone_info map to camelCase fields.
      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.edActivationCode;
      ValidatorTextInputLayout edActivationCode = ViewBindings.findChildViewById(rootView, id);
      if (edActivationCode == null) {
        break missingId;
      }

      id = R.id.expandable_phone_info;
      TextView expandablePhoneInfo = ViewBindings.findChildViewById(rootView, id);
      if (expandablePhoneInfo == null) {
        break missingId;
      }

      id = R.id.logoImage;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      // phone_edit_button sorts before phone_edit_layout, so when both are missing the button's id
      // is the one reported.
      id = R.id.phone_edit_button;
      TextView phoneEditButton = ViewBindings.findChildViewById(rootView, id);
      if (phoneEditButton == null) {
        break missingId;
      }

      id = R.id.phone_edit_layout;
      LinearLayout phoneEditLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneEditLayout == null) {
        break missingId;
      }

      id = R.id.phone_help;
      ImageView phoneHelp = ViewBindings.findChildViewById(rootView, id);
      if (phoneHelp == null) {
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

      // relativeLayout and subLayout are checked last, so a tree missing only these still runs all
      // nine earlier lookups before failing.
      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.subLayout;
      RelativeLayout subLayout = ViewBindings.findChildViewById(rootView, id);
      if (subLayout == null) {
        break missingId;
      }

      // The root cast to ScrollView comes after all eleven lookups; a tree with every id but
      // another root type throws ClassCastException here.
      return new RegistrationCodeBinding((ScrollView) rootView, btnNext, edActivationCode,
          expandablePhoneInfo, logoImage, phoneEditButton, phoneEditLayout, phoneHelp,
          phoneInfoLayout, phoneNumberDisplay, relativeLayout, subLayout);
    }
    // Only a break reaches this line, so id holds the resource id of the first lookup that
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
