/*
 * Holds typed references for the fragment_products_list layout: buttons, a list, a pull-to-refresh
 * container, text and loading views, and a nested binding for the fabs section. inflate builds the
 * tree and passes it to bind, which runs thirteen id lookups in a fixed order. In the middle of
 * those lookups, bind casts the root to RelativeLayout for rootLayout. The fabs child is passed on
 * to ScrollFabsBinding.bind, so the views it needs must exist too. Any missing id ends binding
 * with a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.viewbinding.ViewBindings;
import net.milafen.oulunjoukkoliikenne.R;

public final class ProductsListBinding {
  /**
   * Root of the layout; rootLayout refers to the same object.
   */
  private final RelativeLayout root;

  public final LinearLayout buttons;

  public final CardView emptyView;

  /**
   * Nested binding built from the fabs child rather than a single view reference.
   */
  public final ScrollFabsBinding fabs;

  public final Button historyButton;

  public final FrameLayout listFrame;

  public final RelativeLayout loadingProductsLayout;

  public final TextView offlineViewErrorTxt;

  public final RecyclerView productDisplayList;

  /**
   * Same object as root: bind obtains it by casting the root view, not by an id lookup.
   */
  public final RelativeLayout rootLayout;

  public final Button shopButton;

  public final Button showProductsButton;

  /**
   * Filled from the id spelled swiperefresh.
   */
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Filled from the id waitForProductsTxt.
   */
  public final TextView waitForProductsText;

  public final LinearLayout waitForProductsView;

  private ProductsListBinding(RelativeLayout rootView, LinearLayout buttons,
      CardView emptyView, ScrollFabsBinding fabs, Button historyButton,
      FrameLayout listFrame, RelativeLayout loadingProductsLayout,
      TextView offlineViewErrorTxt, RecyclerView productDisplayList,
      RelativeLayout rootLayout, Button shopButton,
      Button showProductsButton, SwipeRefreshLayout swipeRefresh,
      TextView waitForProductsText, LinearLayout waitForProductsView) {
    this.root = rootView;
    this.buttons = buttons;
    this.emptyView = emptyView;
    this.fabs = fabs;
    this.historyButton = historyButton;
    this.listFrame = listFrame;
    this.loadingProductsLayout = loadingProductsLayout;
    this.offlineViewErrorTxt = offlineViewErrorTxt;
    this.productDisplayList = productDisplayList;
    this.rootLayout = rootLayout;
    this.shopButton = shopButton;
    this.showProductsButton = showProductsButton;
    this.swipeRefresh = swipeRefresh;
    this.waitForProductsText = waitForProductsText;
    this.waitForProductsView = waitForProductsView;
  }

  public RelativeLayout getRoot() {
    return root;
  }

  public static ProductsListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attaching is done separately. A true attachToParent with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_products_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProductsListBinding bind(View rootView) {
    int id;
    // id is set before each lookup, so a break leaves the id of the view that was not found.
    missingId: {
      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.emptyView;
      CardView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.fabs;
      View fabs = ViewBindings.findChildViewById(rootView, id);
      if (fabs == null) {
        break missingId;
      }
      // Runs only after the fabs null check. Anything ScrollFabsBinding.bind throws for its own
      // views propagates, and the later lookups in this method never run.
      ScrollFabsBinding binding_fabs = ScrollFabsBinding.bind(fabs);

      id = R.id.historyButton;
      Button historyButton = ViewBindings.findChildViewById(rootView, id);
      if (historyButton == null) {
        break missingId;
      }

      id = R.id.listFrame;
      FrameLayout listFrame = ViewBindings.findChildViewById(rootView, id);
      if (listFrame == null) {
        break missingId;
      }

      id = R.id.loading_products_layout;
      RelativeLayout loadingProductsLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingProductsLayout == null) {
        break missingId;
      }

      id = R.id.offlineViewErrorTxt;
      TextView offlineViewErrorTxt = ViewBindings.findChildViewById(rootView, id);
      if (offlineViewErrorTxt == null) {
        break missingId;
      }

      id = R.id.product_display_list;
      RecyclerView productDisplayList = ViewBindings.findChildViewById(rootView, id);
      if (productDisplayList == null) {
        break missingId;
      }

      // This cast sits between lookups: a root that is not a RelativeLayout throws
      // ClassCastException only after the first eight lookups have succeeded.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.shopButton;
      Button shopButton = ViewBindings.findChildViewById(rootView, id);
      if (shopButton == null) {
        break missingId;
      }

      id = R.id.showProductsButton;
      Button showProductsButton = ViewBindings.findChildViewById(rootView, id);
      if (showProductsButton == null) {
        break missingId;
      }

      id = R.id.swiperefresh;
      SwipeRefreshLayout swiperefresh = ViewBindings.findChildViewById(rootView, id);
      if (swiperefresh == null) {
        break missingId;
      }

      id = R.id.waitForProductsTxt;
      TextView waitForProductsTxt = ViewBindings.findChildViewById(rootView, id);
      if (waitForProductsTxt == null) {
        break missingId;
      }

      id = R.id.waitForProductsView;
      LinearLayout waitForProductsView = ViewBindings.findChildViewById(rootView, id);
      if (waitForProductsView == null) {
        break missingId;
      }

      // Reached only when every lookup and the nested bind have succeeded; the RelativeLayout root
      // is passed both as root and as rootLayout.
      return new ProductsListBinding((RelativeLayout) rootView, buttons, emptyView, binding_fabs,
          historyButton, listFrame, loadingProductsLayout, offlineViewErrorTxt, productDisplayList,
          rootLayout, shopButton, showProductsButton, swiperefresh, waitForProductsTxt,
          waitForProductsView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message names the first missing id in lookup order, even when several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
