/*
 * Binds the phone change screen: toolbar, next button, validated phone input, card, background
 * image, email container and a text view. With no one-argument inflate, callers always pass a
 * parent and an attach flag. inflate passes the new root to bind, which looks up seven ids in a
 * fixed order. bind builds the instance only when every lookup succeeds, and otherwise throws
 * naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.milafen.oulunjoukkoliikenne.R;

public final class PhoneChangeBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Nested binding for the included toolbar, built from the appbar view inside bind.
   */
  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final AppCompatButton btnNext;

  @NonNull
  public final LinearLayout emailView;

  @NonNull
  public final ImageView phoneChangeBackgroundImage;

  /**
   * Typed as the validating input layout, so its children and validation come from that class, not
   * from this binding.
   */
  @NonNull
  public final ValidatorTextInputLayout phoneValidatorInputLayout;

  @NonNull
  public final CardView purchaseCard;

  @NonNull
  public final TextView textView;

  private PhoneChangeBinding(@NonNull RelativeLayout rootView, @NonNull ToolbarBinding appBar,
      @NonNull AppCompatButton btnNext, @NonNull LinearLayout emailView,
      @NonNull ImageView phoneChangeBackgroundImage,
      @NonNull ValidatorTextInputLayout phoneValidatorInputLayout,
      @NonNull CardView purchaseCard, @NonNull TextView textView) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.btnNext = btnNext;
    this.emailView = emailView;
    this.phoneChangeBackgroundImage = phoneChangeBackgroundImage;
    this.phoneValidatorInputLayout = phoneValidatorInputLayout;
    this.purchaseCard = purchaseCard;
    this.textView = textView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * The only inflate here. Passing a null parent is allowed only with attachToParent false, since
   * a true flag calls addView on parent.
   */
  @NonNull
  public static PhoneChangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the inflater returns the fragment layout's own root, which is what bind casts
    // and stores.
    View root = inflater.inflate(R.layout.phone_change_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneChangeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error.
    int id;
    missingId: {
      // The ids are checked in ASCII order of their names, so the uppercase R.id.TextView comes
      // before appbar even though its field is last in the constructor. This order decides only
      // which id the error reports when several are missing.
      id = R.id.TextView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The toolbar binding is built as soon as appbar is found, ahead of the remaining lookups.
      ToolbarBinding binding_appbar = ToolbarBinding.bind(appbar);

      id = R.id.btnNext;
      AppCompatButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.email_view;
      LinearLayout emailView = ViewBindings.findChildViewById(rootView, id);
      if (emailView == null) {
        break missingId;
      }

      id = R.id.phoneChangeBackgroundImage;
      ImageView phoneChangeBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (phoneChangeBackgroundImage == null) {
        break missingId;
      }

      id = R.id.phone_validator_input_layout;
      // The variable type casts the found view; a view with this id of another class throws
      // ClassCastException instead of going to the missing-id path.
      ValidatorTextInputLayout phoneValidatorInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneValidatorInputLayout == null) {
        break missingId;
      }

      id = R.id.purchaseCard;
      CardView purchaseCard = ViewBindings.findChildViewById(rootView, id);
      if (purchaseCard == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, not the lookup order. For example,
      // textView is found first but passed last. The root must be a RelativeLayout for the cast to
      // pass.
      return new PhoneChangeBinding((RelativeLayout) rootView, binding_appbar, btnNext, emailView,
          phoneChangeBackgroundImage, phoneValidatorInputLayout, purchaseCard, textView);
    }
    // Reached only by a break, with id left at the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
