/*
 * Binds the fragment_web_shop layout, a RelativeLayout holding a CustomWebView, buttons, an
 * offline view and two loading areas, to typed fields. The loading_products_bar and
 * progressSpinner views are wrapped in nested bindings, LoadingIndicatorBinding and
 * LoadingBinding. inflate builds the tree and passes it to bind. bind checks each required id in
 * order and throws on the first one missing.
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
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.views.CustomWebView;
import net.milafen.oulunjoukkoliikenne.R;

/**
 * container and the private root field refer to the same RelativeLayout, so changes made through
 * one show in the other.
 */
public final class WebShopBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final RelativeLayout border;

  @NonNull
  public final LinearLayout buttonLayout;

  /**
   * Holds the nested binding made from the loading_products_bar view, not the view itself.
   */
  @NonNull
  public final LoadingIndicatorBinding loadingProductsBar;

  @NonNull
  public final Button noNetworkRetryButton;

  @NonNull
  public final LinearLayout offlineView;

  @NonNull
  public final TextView offlineViewErrorText;

  @NonNull
  public final RelativeLayout page;

  /**
   * Built by LoadingBinding.bind from the view with id progressSpinner.
   */
  @NonNull
  public final LoadingBinding progressSpinner;

  /**
   * Not looked up by id. bind fills it with the root view cast to RelativeLayout, so it is the
   * same object getRoot returns.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final CustomWebView webView;

  private WebShopBinding(@NonNull RelativeLayout rootView, @NonNull Button backButton,
      @NonNull RelativeLayout border, @NonNull LinearLayout buttonLayout,
      @NonNull LoadingIndicatorBinding loadingProductsBar, @NonNull Button noNetworkRetryButton,
      @NonNull LinearLayout offlineView, @NonNull TextView offlineViewErrorText,
      @NonNull RelativeLayout page, @NonNull LoadingBinding progressSpinner,
      @NonNull RelativeLayout container, @NonNull CustomWebView webView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.border = border;
    this.buttonLayout = buttonLayout;
    this.loadingProductsBar = loadingProductsBar;
    this.noNetworkRetryButton = noNetworkRetryButton;
    this.offlineView = offlineView;
    this.offlineViewErrorText = offlineViewErrorText;
    this.page = page;
    this.progressSpinner = progressSpinner;
    this.container = container;
    this.webView = webView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebShopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false keeps the returned view as the layout root, which
    // bind needs for its RelativeLayout casts.
    View root = inflater.inflate(R.layout.fragment_web_shop, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebShopBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view breaks out with its id.
    int id;
    missingId: {
      id = R.id.backButton;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.border;
      RelativeLayout border = ViewBindings.findChildViewById(rootView, id);
      if (border == null) {
        break missingId;
      }

      id = R.id.buttonLayout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.loading_products_bar;
      // Only this outer view's presence is checked here. Its inner views are resolved by the
      // nested bind call that follows.
      View loadingProductsBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProductsBar == null) {
        break missingId;
      }
      // Any error thrown by LoadingIndicatorBinding.bind leaves this method before the later
      // lookups run.
      LoadingIndicatorBinding binding_loadingProductsBar = LoadingIndicatorBinding.bind(loadingProductsBar);

      id = R.id.noNetworkRetryButton;
      Button noNetworkRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (noNetworkRetryButton == null) {
        break missingId;
      }

      id = R.id.offlineView;
      LinearLayout offlineView = ViewBindings.findChildViewById(rootView, id);
      if (offlineView == null) {
        break missingId;
      }

      id = R.id.offlineViewErrorTxt;
      TextView offlineViewErrorText = ViewBindings.findChildViewById(rootView, id);
      if (offlineViewErrorText == null) {
        break missingId;
      }

      id = R.id.page;
      RelativeLayout page = ViewBindings.findChildViewById(rootView, id);
      if (page == null) {
        break missingId;
      }

      id = R.id.progressSpinner;
      View progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }
      // Reached only after the null check, so LoadingBinding.bind always gets a non-null view.
      LoadingBinding binding_progressSpinner = LoadingBinding.bind(progressSpinner);

      // findChildViewById searches the root's descendants, not the root itself, so the root is
      // taken directly. This cast fails if the root is not a RelativeLayout.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.webView;
      // The view under webView must be a CustomWebView for this lookup to fill the typed field.
      CustomWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The same root cast appears twice, once for the private root field and once as container,
      // so both hold one RelativeLayout.
      return new WebShopBinding((RelativeLayout) rootView, backButton, border, buttonLayout,
          binding_loadingProductsBar, noNetworkRetryButton, offlineView, offlineViewErrorText, page,
          binding_progressSpinner, container, webView);
    }
    // Example: if offlineViewErrorTxt is missing, id equals R.id.offlineViewErrorTxt when the
    // break runs, and the message ends with that name. Views later in the order, such as page or
    // webView, are not checked at all.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
