/*
 * Binds the activity_shareable layout, a FrameLayout root with text views, layouts, images, a
 * button and a ValidatorTextInputLayout, to typed fields. Two of the fields hold nested bindings
 * rather than views: the appbar view goes through ToolbarBinding.bind and the progress_bar view
 * through ProgressSpinnerBinding.bind. inflate creates the tree and calls bind. bind resolves
 * thirteen ids in order and throws on the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.milafen.oulunjoukkoliikenne.R;

/**
 * appBar and progressBar are binding objects. Reach their views through those bindings, not as
 * plain Views.
 */
public final class ShareableBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout tableLayout;

  @NonNull
  public final TextView yourCodeText;

  /**
   * This field holds the binding made from the view with id appbar, not that view itself.
   */
  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final TextView codeFailedText;

  @NonNull
  public final TextView codeSuccessText;

  @NonNull
  public final LinearLayout copyCodeLayout;

  @NonNull
  public final ValidatorTextInputLayout couponTextLayout;

  @NonNull
  public final ImageView logo;

  /**
   * Built by ProgressSpinnerBinding.bind from the view found under progress_bar.
   */
  @NonNull
  public final ProgressSpinnerBinding progressBar;

  @NonNull
  public final Button submitCodeButton;

  @NonNull
  public final LinearLayout textsLayout;

  @NonNull
  public final ImageView ticketCodeBackgroundImage;

  @NonNull
  public final TextView waitForLoading;

  private ShareableBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout tableLayout,
      @NonNull TextView yourCodeText, @NonNull ToolbarBinding appBar,
      @NonNull TextView codeFailedText, @NonNull TextView codeSuccessText,
      @NonNull LinearLayout copyCodeLayout, @NonNull ValidatorTextInputLayout couponTextLayout,
      @NonNull ImageView logo, @NonNull ProgressSpinnerBinding progressBar,
      @NonNull Button submitCodeButton, @NonNull LinearLayout textsLayout,
      @NonNull ImageView ticketCodeBackgroundImage, @NonNull TextView waitForLoading) {
    this.rootView = rootView;
    this.tableLayout = tableLayout;
    this.yourCodeText = yourCodeText;
    this.appBar = appBar;
    this.codeFailedText = codeFailedText;
    this.codeSuccessText = codeSuccessText;
    this.copyCodeLayout = copyCodeLayout;
    this.couponTextLayout = couponTextLayout;
    this.logo = logo;
    this.progressBar = progressBar;
    this.submitCodeButton = submitCodeButton;
    this.textsLayout = textsLayout;
    this.ticketCodeBackgroundImage = ticketCodeBackgroundImage;
    this.waitForLoading = waitForLoading;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params. Attaching happens afterwards, so bind gets the
    // FrameLayout root rather than the parent.
    View root = inflater.inflate(R.layout.activity_shareable, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareableBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view breaks out with its id.
    int id;
    missingId: {
      // Ids here start with capitals, TableLayout and TextViewYourCode, and are used exactly as
      // declared in the layout.
      id = R.id.TableLayout;
      LinearLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      id = R.id.TextViewYourCode;
      TextView yourCodeText = ViewBindings.findChildViewById(rootView, id);
      if (yourCodeText == null) {
        break missingId;
      }

      id = R.id.appbar;
      // Found as a plain View because only its id is checked here. The typed access comes from the
      // nested binding built next.
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // Any failure inside ToolbarBinding.bind surfaces from this call, before the remaining
      // lookups run.
      ToolbarBinding binding_appbar = ToolbarBinding.bind(appbar);

      id = R.id.code_failed_textview;
      TextView codeFailedText = ViewBindings.findChildViewById(rootView, id);
      if (codeFailedText == null) {
        break missingId;
      }

      id = R.id.code_success_textview;
      TextView codeSuccessText = ViewBindings.findChildViewById(rootView, id);
      if (codeSuccessText == null) {
        break missingId;
      }

      id = R.id.copyCode;
      LinearLayout copyCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (copyCodeLayout == null) {
        break missingId;
      }

      id = R.id.coupon_textlayout;
      // The view under coupon_textlayout must be a ValidatorTextInputLayout for this typed field
      // to hold it.
      ValidatorTextInputLayout couponTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (couponTextLayout == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      // As with appbar, the null check covers only the outer view; its inner views are resolved by
      // the nested bind call.
      View progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }
      // Runs only after the null check above, so ProgressSpinnerBinding.bind always receives a
      // non-null view.
      ProgressSpinnerBinding binding_progressBar = ProgressSpinnerBinding.bind(progressBar);

      id = R.id.submit_code_button;
      Button submitCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (submitCodeButton == null) {
        break missingId;
      }

      id = R.id.texts;
      LinearLayout textsLayout = ViewBindings.findChildViewById(rootView, id);
      if (textsLayout == null) {
        break missingId;
      }

      id = R.id.ticketCodeBackgroundImage;
      ImageView ticketCodeBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (ticketCodeBackgroundImage == null) {
        break missingId;
      }

      id = R.id.wait_for_loading;
      TextView waitForLoading = ViewBindings.findChildViewById(rootView, id);
      if (waitForLoading == null) {
        break missingId;
      }

      // The constructor takes the nested bindings, binding_appbar and binding_progressBar, in
      // place of the raw views found earlier.
      return new ShareableBinding((FrameLayout) rootView, tableLayout, yourCodeText,
          binding_appbar, codeFailedText, codeSuccessText, copyCodeLayout, couponTextLayout, logo,
          binding_progressBar, submitCodeButton, textsLayout, ticketCodeBackgroundImage,
          waitForLoading);
    }
    // Example: if copyCode is absent, the appbar and both status text lookups succeed, id equals
    // R.id.copyCode, and the message ends with that resource name. A missing appbar or
    // progress_bar is reported the same way.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
