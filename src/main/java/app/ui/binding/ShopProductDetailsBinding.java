/*
 * Binds the fragment_shop_product_details layout: a heading text, its layout and a RecyclerView.
 * inflate creates the tree and calls bind. bind looks up the three children by id and throws
 * NullPointerException naming the first one that is missing.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.milafen.oulunjoukkoliikenne.R;

public final class ShopProductDetailsBinding {
  private final LinearLayout rootView;

  public final TextView shopDetailsHeading;

  public final LinearLayout shopDetailsHeadingLayout;

  public final RecyclerView shopDetailsRecyclerView;

  private ShopProductDetailsBinding(LinearLayout rootView,
      TextView shopDetailsHeading, LinearLayout shopDetailsHeadingLayout,
      RecyclerView shopDetailsRecyclerView) {
    this.rootView = rootView;
    this.shopDetailsHeading = shopDetailsHeading;
    this.shopDetailsHeadingLayout = shopDetailsHeadingLayout;
    this.shopDetailsRecyclerView = shopDetailsRecyclerView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ShopProductDetailsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false is always passed so the inflater does not attach; addView below does, and it needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_shop_product_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ShopProductDetailsBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each id is stored before its lookup, so a break leaves id on the view that was absent.
      id = R.id.shop_details_heading;
      TextView shopDetailsHeading = ViewBindings.findChildViewById(rootView, id);
      if (shopDetailsHeading == null) {
        break missingId;
      }

      id = R.id.shop_details_heading_layout;
      LinearLayout shopDetailsHeadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (shopDetailsHeadingLayout == null) {
        break missingId;
      }

      id = R.id.shop_details_recyclerview;
      RecyclerView shopDetailsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (shopDetailsRecyclerView == null) {
        break missingId;
      }

      // The root is cast only after all three lookups succeed; a root that is not a LinearLayout
      // throws ClassCastException.
      return new ShopProductDetailsBinding((LinearLayout) rootView, shopDetailsHeading,
          shopDetailsHeadingLayout, shopDetailsRecyclerView);
    }
    // If the heading and its layout exist but shop_details_recyclerview does not, id still holds
    // R.id.shop_details_recyclerview, and that name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
