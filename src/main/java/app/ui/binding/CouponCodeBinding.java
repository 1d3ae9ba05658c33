/*
 * Wraps the activity_coupon_code layout in an object whose fields reference its views. Two
 * sections of that layout are exposed as their own binding objects rather than as plain views.
 * inflate builds the tree from the layout resource and hands it to bind, which searches for
 * thirteen children by id in a fixed order. The appbar and coupon_progress_bar children are found
 * as plain views and passed to ToolbarBinding.bind and ProgressSpinnerBinding.bind, so the views
 * those bindings need must also be present. The first id not found stops binding with a
 * NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.milafen.oulunjoukkoliikenne.R;

public final class CouponCodeBinding {
  /**
   * Root of the layout, typed as FrameLayout because bind casts the root view to that type.
   */
  private final FrameLayout root;

  public final TextView textView;

  /**
   * Nested binding built from the appbar child, giving typed access to that section's own views
   * rather than to a single View.
   */
  public final ToolbarBinding appBar;

  public final LinearLayout copyCode;

  public final Button couponCodeButton;

  /**
   * Nested binding built from the coupon_progress_bar child.
   */
  public final ProgressSpinnerBinding couponProgressBar;

  public final ImageView logo;

  public final ScrollView scrollView;

  public final TextView settingsCouponFailedTextview;

  public final TextView settingsCouponSuccessTextview;

  /**
   * Custom input layout type, looked up the same way as the platform widgets; the assignment in
   * bind relies on the found view being of this class.
   */
  public final ValidatorTextInputLayout settingsCouponTextlayout;

  public final LinearLayout texts;

  public final ImageView ticketCodeBackgroundImage;

  public final TextView waitForLoading;

  private CouponCodeBinding(FrameLayout rootView, TextView textView,
      ToolbarBinding appBar, LinearLayout copyCode,
      Button couponCodeButton, ProgressSpinnerBinding couponProgressBar,
      ImageView logo, ScrollView scrollView,
      TextView settingsCouponFailedTextview,
      TextView settingsCouponSuccessTextview,
      ValidatorTextInputLayout settingsCouponTextlayout, LinearLayout texts,
      ImageView ticketCodeBackgroundImage, TextView waitForLoading) {
    this.root = rootView;
    this.textView = textView;
    this.appBar = appBar;
    this.copyCode = copyCode;
    this.couponCodeButton = couponCodeButton;
    this.couponProgressBar = couponProgressBar;
    this.logo = logo;
    this.scrollView = scrollView;
    this.settingsCouponFailedTextview = settingsCouponFailedTextview;
    this.settingsCouponSuccessTextview = settingsCouponSuccessTextview;
    this.settingsCouponTextlayout = settingsCouponTextlayout;
    this.texts = texts;
    this.ticketCodeBackgroundImage = ticketCodeBackgroundImage;
    this.waitForLoading = waitForLoading;
  }

  public FrameLayout getRoot() {
    return root;
  }

  public static CouponCodeBinding inflate(LayoutInflater inflater) {
    // Passes a null parent and false, so the returned tree is detached and carries no
    // parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  public static CouponCodeBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; attaching happens by hand so bind always receives the
    // layout's own root. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_coupon_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CouponCodeBinding bind(View rootView) {
    int id;
    // Every lookup sets id first, so a break out of this block leaves id set to the view that was
    // not found, ready for the error message.
    missingId: {
      // The textView field is filled from the id named TextView.
      id = R.id.TextView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.appbar;
      // Kept as a plain View because only the nested binding below needs its inner structure.
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // Runs only after the null check above. Anything ToolbarBinding.bind throws for its own
      // missing views propagates out of this method unchanged, and the lookups after it never run.
      ToolbarBinding binding_appBar = ToolbarBinding.bind(appbar);

      id = R.id.copyCode;
      LinearLayout copyCode = ViewBindings.findChildViewById(rootView, id);
      if (copyCode == null) {
        break missingId;
      }

      id = R.id.coupon_code_button;
      Button couponCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (couponCodeButton == null) {
        break missingId;
      }

      id = R.id.coupon_progress_bar;
      View couponProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (couponProgressBar == null) {
        break missingId;
      }
      // Same pattern as the appbar: the child must exist here, and then the nested bind checks its
      // inner views.
      ProgressSpinnerBinding binding_couponProgressBar = ProgressSpinnerBinding.bind(couponProgressBar);

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.settings_coupon_failed_textview;
      TextView settingsCouponFailedTextview = ViewBindings.findChildViewById(rootView, id);
      if (settingsCouponFailedTextview == null) {
        break missingId;
      }

      id = R.id.settings_coupon_success_textview;
      TextView settingsCouponSuccessTextview = ViewBindings.findChildViewById(rootView, id);
      if (settingsCouponSuccessTextview == null) {
        break missingId;
      }

      id = R.id.settings_coupon_textlayout;
      ValidatorTextInputLayout settingsCouponTextlayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsCouponTextlayout == null) {
        break missingId;
      }

      id = R.id.texts;
      LinearLayout texts = ViewBindings.findChildViewById(rootView, id);
      if (texts == null) {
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

      // The root is cast to FrameLayout only here, after all thirteen lookups have succeeded. A
      // root of another type throws ClassCastException instead of the missing-view error.
      return new CouponCodeBinding((FrameLayout) rootView, textView, binding_appBar, copyCode,
          couponCodeButton, binding_couponProgressBar, logo, scrollView,
          settingsCouponFailedTextview, settingsCouponSuccessTextview, settingsCouponTextlayout,
          texts, ticketCodeBackgroundImage, waitForLoading);
    }
    // id still holds the value assigned just before the failing lookup. For example, a layout
    // without wait_for_loading produces a message naming that id, but only after the twelve
    // earlier lookups have all succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
