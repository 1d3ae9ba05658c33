/*
 * Binds the activity_processing_payment layout. inflate builds the tree and hands its root to
 * bind, which looks up each required child by id and throws at the first one missing. Three of the
 * children, appbar, logo and progress_spinner, are roots of nested layouts, so bind wraps each in
 * its own binding class; the fields expose those bindings instead of plain views. Construction
 * happens only inside bind, once every lookup has succeeded, and the fields are fixed from then
 * on.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import androidx.viewbinding.ViewBindings;
import net.milafen.oulunjoukkoliikenne.R;

/**
 * @noinspection ALL
 */
public final class ActivityProcessingPaymentBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as ToolbarBinding rather than as a view. bind builds it from the child found under the
   * appbar id.
   */
  @NonNull
  public final ToolbarBinding appbar;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final Button cancelPayment;

  @NonNull
  public final TextView checkMark;

  @NonNull
  public final LogoGuidelinesBinding logo;

  @NonNull
  public final CardView mainloadingCard;

  @NonNull
  public final CardView paymentLogo;

  @NonNull
  public final ImageView processingPaymentBackgroundImage;

  @NonNull
  public final RelativeLayout progressLayout;

  @NonNull
  public final ProgressSpinnerBinding progressSpinner;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final LinearLayout webContainer;

  /**
   * Called only from bind, with every argument non-null. The nested bindings arrive already built.
   */
  private ActivityProcessingPaymentBinding(@NonNull RelativeLayout rootView,
      @NonNull ToolbarBinding appbar, @NonNull ImageView backgroundImage,
      @NonNull Button cancelPayment, @NonNull TextView checkMark, @NonNull LogoGuidelinesBinding logo,
      @NonNull CardView mainloadingCard, @NonNull CardView paymentLogo,
      @NonNull ImageView processingPaymentBackgroundImage, @NonNull RelativeLayout progressLayout,
      @NonNull ProgressSpinnerBinding progressSpinner, @NonNull TextView progressText,
      @NonNull LinearLayout webContainer) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.backgroundImage = backgroundImage;
    this.cancelPayment = cancelPayment;
    this.checkMark = checkMark;
    this.logo = logo;
    this.mainloadingCard = mainloadingCard;
    this.paymentLogo = paymentLogo;
    this.processingPaymentBackgroundImage = processingPaymentBackgroundImage;
    this.progressLayout = progressLayout;
    this.progressSpinner = progressSpinner;
    this.progressText = progressText;
    this.webContainer = webContainer;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * No-parent overload: the root gets no parent layout params and is not attached anywhere.
   */
  @NonNull
  public static ActivityProcessingPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProcessingPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is left to the next step so it can depend
    // on attachToParent.
    View root = inflater.inflate(R.layout.activity_processing_payment, parent, false);
    // parent must be non-null when attachToParent is true, as addView is invoked on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects a RelativeLayout root holding this layout. The final cast throws ClassCastException
   * for any other root type, but only after every lookup has passed.
   */
  @NonNull
  public static ActivityProcessingPaymentBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out with its id.
    int id;
    missingId: {
      id = R.id.appbar;
      // Looked up as a plain View because only its nested binding is kept. The null check runs
      // before binding, so a missing include is reported under its own id.
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // Bound at once, so any failure inside ToolbarBinding.bind happens here, before the lookups
      // that follow run.
      ToolbarBinding binding_appbar = ToolbarBinding.bind(appbar);

      // Each lookup sets id first; if, say, cancelPayment is absent, the block is left with id
      // equal to R.id.cancelPayment and the thrown message names it.
      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.cancelPayment;
      Button cancelPayment = ViewBindings.findChildViewById(rootView, id);
      if (cancelPayment == null) {
        break missingId;
      }

      id = R.id.checkMark;
      TextView checkMark = ViewBindings.findChildViewById(rootView, id);
      if (checkMark == null) {
        break missingId;
      }

      id = R.id.logo;
      View logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }
      LogoGuidelinesBinding binding_logo = LogoGuidelinesBinding.bind(logo);

      id = R.id.mainloadingCard;
      CardView mainloadingCard = ViewBindings.findChildViewById(rootView, id);
      if (mainloadingCard == null) {
        break missingId;
      }

      id = R.id.payment_logo;
      CardView paymentLogo = ViewBindings.findChildViewById(rootView, id);
      if (paymentLogo == null) {
        break missingId;
      }

      id = R.id.processingPaymentBackgroundImage;
      ImageView processingPaymentBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (processingPaymentBackgroundImage == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      RelativeLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.progress_spinner;
      View progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }
      // As with appbar and logo, the nested binding is built right after its view is found and
      // before the remaining lookups.
      ProgressSpinnerBinding binding_progressSpinner = ProgressSpinnerBinding.bind(progressSpinner);

      id = R.id.progressText;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.webContainer;
      LinearLayout webContainer = ViewBindings.findChildViewById(rootView, id);
      if (webContainer == null) {
        break missingId;
      }

      // rootView is cast to RelativeLayout here, after all lookups. The nested bindings are passed
      // in place of the raw views found for them.
      return new ActivityProcessingPaymentBinding((RelativeLayout) rootView, binding_appbar,
          backgroundImage, cancelPayment, checkMark, binding_logo, mainloadingCard, paymentLogo,
          processingPaymentBackgroundImage, progressLayout, binding_progressSpinner, progressText,
          webContainer);
    }
    // The id left by the last assignment is the one that was missing. getResourceName turns it
    // into a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
