/*
 * Binds an existing loading screen view whose root is a RelativeLayout. Three of its children are
 * wrapped in nested bindings for the logo, error text and spinner, and the rest are held directly.
 * Only bind is offered, so the caller inflates the layout elsewhere, and no getter returns the
 * root; everything is reached through the public fields. Lookups run in a fixed order, and the
 * first missing id aborts with a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class LoadingScreenBinding {
  /**
   * Set from bind's cast of the root view; no method in this class returns it.
   */
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final BrandLogoBinding appLogo;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final CardView loadingScreenCard;

  @NonNull
  public final CardView logoCard;

  @NonNull
  public final Button noNetworkRetryButton;

  @NonNull
  public final ProgressErrorTextBinding progressErrorText;

  @NonNull
  public final ProgressSpinnerBinding progressSpinner;

  private LoadingScreenBinding(@NonNull RelativeLayout rootLayout,
      @NonNull BrandLogoBinding appLogo, @NonNull ImageView backgroundImage,
      @NonNull CardView loadingScreenCard, @NonNull CardView logoCard,
      @NonNull Button noNetworkRetryButton, @NonNull ProgressErrorTextBinding progressErrorText,
      @NonNull ProgressSpinnerBinding progressSpinner) {
    this.rootLayout = rootLayout;
    this.appLogo = appLogo;
    this.backgroundImage = backgroundImage;
    this.loadingScreenCard = loadingScreenCard;
    this.logoCard = logoCard;
    this.noNetworkRetryButton = noNetworkRetryButton;
    this.progressErrorText = progressErrorText;
    this.progressSpinner = progressSpinner;
  }

  @NonNull
  public static LoadingScreenBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported below.
    int id;
    missingId: {
      id = R.id.appLogo;
      View appLogo = ViewBindings.findChildViewById(rootView, id);
      if (appLogo == null) {
        break missingId;
      }
      // Each nested binding is built as soon as its view is found, so it is complete before the
      // next id is checked.
      BrandLogoBinding binding_appLogo = BrandLogoBinding.bind(appLogo);

      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.loadingscreenCard;
      CardView loadingScreenCard = ViewBindings.findChildViewById(rootView, id);
      if (loadingScreenCard == null) {
        break missingId;
      }

      id = R.id.logoCard;
      CardView logoCard = ViewBindings.findChildViewById(rootView, id);
      if (logoCard == null) {
        break missingId;
      }

      id = R.id.noNetworkRetryButton;
      Button noNetworkRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (noNetworkRetryButton == null) {
        break missingId;
      }

      // The R.id constants must match the ids in the layout even where they differ from the field
      // names. For example, the card field reads loadingscreenCard and the error text reads
      // progress_error_textview.
      id = R.id.progress_error_textview;
      View progressErrorText = ViewBindings.findChildViewById(rootView, id);
      if (progressErrorText == null) {
        break missingId;
      }
      ProgressErrorTextBinding binding_progressErrorText = ProgressErrorTextBinding.bind(progressErrorText);

      id = R.id.progress_spinner;
      View progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }
      ProgressSpinnerBinding binding_progressSpinner = ProgressSpinnerBinding.bind(progressSpinner);

      // The cast to RelativeLayout happens only after all seven lookups succeed, so a wrong root
      // type is reported as ClassCastException rather than as a missing id.
      return new LoadingScreenBinding((RelativeLayout) rootView, binding_appLogo, backgroundImage,
          loadingScreenCard, logoCard, noNetworkRetryButton, binding_progressErrorText,
          binding_progressSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
