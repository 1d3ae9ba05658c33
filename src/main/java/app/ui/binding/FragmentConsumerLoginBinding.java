/*
 * Binds the fragment_consumer_login layout. bind looks up seven children of a RelativeLayout root
 * by id and throws at the first one missing, while inflate creates that tree from the layout and
 * then calls bind. Two children, error_view and progressLayout, are roots of nested layouts. They
 * are wrapped in ErrorLayoutBinding and LoadingScreenBinding, which the fields hold instead of raw
 * views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
public final class FragmentConsumerLoginBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final LinearLayout buttonLayout;

  /**
   * Holds a nested binding, not a view. bind builds it from the child found under error_view.
   */
  @NonNull
  public final ErrorLayoutBinding errorView;

  @NonNull
  public final CardView loadingScreenLayout;

  @NonNull
  public final Button noNetworkRetryButton;

  /**
   * A LoadingScreenBinding wrapping the view under the progressLayout id. It is separate from the
   * loadingScreenLayout CardView above.
   */
  @NonNull
  public final LoadingScreenBinding progressLayout;

  @NonNull
  public final TextView textForOkButton;

  private FragmentConsumerLoginBinding(@NonNull RelativeLayout rootView, @NonNull Button btnOk,
      @NonNull LinearLayout buttonLayout, @NonNull ErrorLayoutBinding errorView,
      @NonNull CardView loadingScreenLayout, @NonNull Button noNetworkRetryButton,
      @NonNull LoadingScreenBinding progressLayout, @NonNull TextView textForOkButton) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.buttonLayout = buttonLayout;
    this.errorView = errorView;
    this.loadingScreenLayout = loadingScreenLayout;
    this.noNetworkRetryButton = noNetworkRetryButton;
    this.progressLayout = progressLayout;
    this.textForOkButton = textForOkButton;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * No-parent overload: the root is neither attached nor given parent layout params.
   */
  @NonNull
  public static FragmentConsumerLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConsumerLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_consumer_login, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it before
    // bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConsumerLoginBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out with its id.
    int id;
    missingId: {
      id = R.id.btnOk;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.buttonLayout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.error_view;
      // Checked as a plain View first, so a missing include reports error_view itself.
      // ErrorLayoutBinding.bind then runs before the remaining lookups.
      View errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }
      ErrorLayoutBinding binding_errorView = ErrorLayoutBinding.bind(errorView);

      id = R.id.loadingScreenLayout;
      CardView loadingScreenLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingScreenLayout == null) {
        break missingId;
      }

      id = R.id.noNetworkRetryButton;
      Button noNetworkRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (noNetworkRetryButton == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      View progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }
      // Built right after its view is found, so a failure inside LoadingScreenBinding.bind occurs
      // before textForOkButton is looked up.
      LoadingScreenBinding binding_progressLayout = LoadingScreenBinding.bind(progressLayout);

      id = R.id.textForOkButton;
      TextView textForOkButton = ViewBindings.findChildViewById(rootView, id);
      if (textForOkButton == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here, so a wrong root type surfaces after all
      // seven lookups pass.
      return new FragmentConsumerLoginBinding((RelativeLayout) rootView, btnOk, buttonLayout,
          binding_errorView, loadingScreenLayout, noNetworkRetryButton, binding_progressLayout,
          textForOkButton);
    }
    // id still holds the lookup that failed; its resource name forms the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
