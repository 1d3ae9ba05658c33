/*
 * Gives typed access to the ten child views of the activity_shop_detail layout plus its root. Both
 * inflate overloads end in bind: the one-argument form passes a null parent and no attaching, the
 * other inflates without attaching and adds the root by hand when asked. bind searches for each id
 * in turn and builds the holder through the private constructor only when all ten are found; the
 * first missing one becomes a NullPointerException carrying its resource name.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.milafen.oulunjoukkoliikenne.R;

public final class ShopDetailBinding {
  private final LinearLayout rootView;

  public final ImageView leftIcon;

  public final Button buyButton;

  public final ImageView logo;

  public final TextView name;

  public final TextView price;

  public final TextView vat;

  public final TextView heading;

  public final LinearLayout headingLayout;

  public final LinearLayout productDetailsLayout;

  /**
   * Bound from the id shop_product_price, which is looked up as a LinearLayout, not a TextView
   * like price.
   */
  public final LinearLayout productPriceLayout;

  private ShopDetailBinding(LinearLayout rootView, ImageView leftIcon,
      Button buyButton, ImageView logo, TextView name,
      TextView price, TextView vat, TextView heading,
      LinearLayout headingLayout, LinearLayout productDetailsLayout,
      LinearLayout productPriceLayout) {
    this.rootView = rootView;
    this.leftIcon = leftIcon;
    this.buyButton = buyButton;
    this.logo = logo;
    this.name = name;
    this.price = price;
    this.vat = vat;
    this.heading = heading;
    this.headingLayout = headingLayout;
    this.productDetailsLayout = productDetailsLayout;
    this.productPriceLayout = productPriceLayout;
  }

  public LinearLayout getRootView() {
    return rootView;
  }

  public static ShopDetailBinding inflate(LayoutInflater inflater) {
    // No parent and no attaching, so the caller must place the returned root view itself.
    return inflate(inflater, null, false);
  }

  public static ShopDetailBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent makes the addView call below throw.
    View root = inflater.inflate(R.layout.activity_shop_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ShopDetailBinding bind(View rootView) {
    int id;
    // id is set before each lookup, so after a break it holds the id that was missing; lookups run
    // in the order written, so left_icon is reported first when several views are absent.
    missingId: {
      id = R.id.left_icon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.shop_detail_buy_button;
      Button buyButton = ViewBindings.findChildViewById(rootView, id);
      if (buyButton == null) {
        break missingId;
      }

      id = R.id.shop_detail_logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.shop_detail_name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.shop_detail_price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.shop_detail_vat;
      TextView vat = ViewBindings.findChildViewById(rootView, id);
      if (vat == null) {
        break missingId;
      }

      id = R.id.shop_details_heading;
      TextView heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      id = R.id.shop_details_heading_layout;
      LinearLayout headingLayout = ViewBindings.findChildViewById(rootView, id);
      if (headingLayout == null) {
        break missingId;
      }

      id = R.id.shop_product_details_layout;
      LinearLayout productDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (productDetailsLayout == null) {
        break missingId;
      }

      id = R.id.shop_product_price;
      LinearLayout productPriceLayout = ViewBindings.findChildViewById(rootView, id);
      if (productPriceLayout == null) {
        break missingId;
      }

      // rootView must be a LinearLayout; the cast runs only after every lookup has passed.
      return new ShopDetailBinding((LinearLayout) rootView, leftIcon, buyButton, logo, name, price,
          vat, heading, headingLayout, productDetailsLayout, productPriceLayout);
    }
    // Converts the numeric id into its resource name for the message, for example a name ending in
    // id/shop_product_price when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
