/*
 * Binds the repurchase screen: a FrameLayout root with a heading TextView, a toolbar include
 * wrapped by ToolbarBinding, a product details include wrapped by ProductDetailsBinding, a details
 * LinearLayout, and three LinearLayout buttons (feedback, open receipt, repurchase), each with an
 * ImageView icon. inflate creates the tree, and bind resolves the ten ids in order, turning the
 * two includes into nested bindings as it goes. The first missing id ends the process with a
 * NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.milafen.oulunjoukkoliikenne.R;

import androidx.viewbinding.ViewBindings;

public final class RepurchaseBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Looked up under the id TextViewHeading; the field name and the resource name differ.
   */
  @NonNull
  public final TextView headingText;

  /**
   * A nested binding for the appbar include, not the raw view; callers reach the toolbar's
   * children through it.
   */
  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final LinearLayout feedbackButton;

  @NonNull
  public final ImageView feedbackButtonIcon;

  @NonNull
  public final LinearLayout openReceiptButton;

  @NonNull
  public final ImageView openReceiptButtonIcon;

  /**
   * Holds the ProductDetailsBinding built from the productDescription view, not the view itself.
   */
  @NonNull
  public final ProductDetailsBinding productDescription;

  @NonNull
  public final LinearLayout productDetailsLayout;

  @NonNull
  public final LinearLayout repurchaseButton;

  @NonNull
  public final ImageView repurchaseButtonIcon;

  private RepurchaseBinding(@NonNull FrameLayout rootView, @NonNull TextView headingText,
      @NonNull ToolbarBinding appBar, @NonNull LinearLayout feedbackButton,
      @NonNull ImageView feedbackButtonIcon, @NonNull LinearLayout openReceiptButton,
      @NonNull ImageView openReceiptButtonIcon, @NonNull ProductDetailsBinding productDescription,
      @NonNull LinearLayout productDetailsLayout, @NonNull LinearLayout repurchaseButton,
      @NonNull ImageView repurchaseButtonIcon) {
    this.rootView = rootView;
    this.headingText = headingText;
    this.appBar = appBar;
    this.feedbackButton = feedbackButton;
    this.feedbackButtonIcon = feedbackButtonIcon;
    this.openReceiptButton = openReceiptButton;
    this.openReceiptButtonIcon = openReceiptButtonIcon;
    this.productDescription = productDescription;
    this.productDetailsLayout = productDetailsLayout;
    this.repurchaseButton = repurchaseButton;
    this.repurchaseButtonIcon = repurchaseButtonIcon;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RepurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so parent is never dereferenced.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RepurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false so the inflater returns the FrameLayout root; attachment,
    // if requested, is done by addView below.
    View root = inflater.inflate(R.layout.activity_repurchase, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RepurchaseBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before its lookup, so when a lookup yields null the break leaves id set
    // to that view's resource id.
    missingId: {
      id = R.id.TextViewHeading;
      TextView headingText = ViewBindings.findChildViewById(rootView, id);
      if (headingText == null) {
        break missingId;
      }

      id = R.id.appbar;
      // Kept as a plain View and checked for null before ToolbarBinding.bind receives it.
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      ToolbarBinding appBar = ToolbarBinding.bind(appbar);

      id = R.id.feedback_button;
      LinearLayout feedbackButton = ViewBindings.findChildViewById(rootView, id);
      if (feedbackButton == null) {
        break missingId;
      }

      id = R.id.feedback_button_icon;
      ImageView feedbackButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (feedbackButtonIcon == null) {
        break missingId;
      }

      id = R.id.open_receipt_button;
      LinearLayout openReceiptButton = ViewBindings.findChildViewById(rootView, id);
      if (openReceiptButton == null) {
        break missingId;
      }

      id = R.id.open_receipt_button_icon;
      ImageView openReceiptButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (openReceiptButtonIcon == null) {
        break missingId;
      }

      id = R.id.productDescription;
      View productDescription = ViewBindings.findChildViewById(rootView, id);
      if (productDescription == null) {
        break missingId;
      }
      // This runs before the remaining ids are checked, so the nested binding is built even if a
      // later lookup such as repurchase_button then fails.
      ProductDetailsBinding productDescriptionBinding = ProductDetailsBinding.bind(productDescription);

      id = R.id.productDetailsLayout;
      LinearLayout productDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (productDetailsLayout == null) {
        break missingId;
      }

      id = R.id.repurchase_button;
      LinearLayout repurchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (repurchaseButton == null) {
        break missingId;
      }

      id = R.id.repurchase_button_icon;
      ImageView repurchaseButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (repurchaseButtonIcon == null) {
        break missingId;
      }

      // All ten lookups succeeded by here; the cast needs the root to be a FrameLayout and
      // otherwise throws ClassCastException.
      return new RepurchaseBinding((FrameLayout) rootView, headingText, appBar, feedbackButton,
          feedbackButtonIcon, openReceiptButton, openReceiptButtonIcon, productDescriptionBinding,
          productDetailsLayout, repurchaseButton, repurchaseButtonIcon);
    }
    // getResourceName gives back the id's resource name, so the message identifies which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
