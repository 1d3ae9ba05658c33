/*
 * Binds an existing LinearLayout that shows a price and a VAT TextView inside a LinearLayout, next
 * to a purchase button LinearLayout. There is no inflate or getRoot, so it is used on a view tree
 * that already exists. bind resolves three ids in order and exposes the root itself a second time
 * as the container field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.milafen.oulunjoukkoliikenne.R;

import androidx.viewbinding.ViewBindings;

public final class ShopDetailPriceBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout purchaseButtonView;

  /**
   * The same object as the root passed to bind, made public under this name.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView shopDetailPrice;

  @NonNull
  public final TextView shopDetailVat;

  @NonNull
  public final LinearLayout shopProductPrice;

  private ShopDetailPriceBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout purchaseButtonView, @NonNull LinearLayout container,
      @NonNull TextView shopDetailPrice, @NonNull TextView shopDetailVat,
      @NonNull LinearLayout shopProductPrice) {
    this.rootView = rootView;
    this.purchaseButtonView = purchaseButtonView;
    this.container = container;
    this.shopDetailPrice = shopDetailPrice;
    this.shopDetailVat = shopDetailVat;
    this.shopProductPrice = shopProductPrice;
  }

  @NonNull
  public static ShopDetailPriceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup so a break leaves it naming the missing view.
      id = R.id.purchaseButtonView;
      LinearLayout purchaseButtonView = ViewBindings.findChildViewById(rootView, id);
      if (purchaseButtonView == null) {
        break missingId;
      }

      // The root is cast here, after the first lookup, so a non-LinearLayout root throws
      // ClassCastException once purchaseButtonView is found, before the price views are checked.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.shop_detail_price;
      TextView shopDetailPrice = ViewBindings.findChildViewById(rootView, id);
      if (shopDetailPrice == null) {
        break missingId;
      }

      id = R.id.shop_detail_vat;
      TextView shopDetailVat = ViewBindings.findChildViewById(rootView, id);
      if (shopDetailVat == null) {
        break missingId;
      }

      id = R.id.shop_product_price;
      LinearLayout shopProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (shopProductPrice == null) {
        break missingId;
      }

      // rootView and container receive the same LinearLayout instance.
      return new ShopDetailPriceBinding((LinearLayout) rootView, purchaseButtonView, container,
          shopDetailPrice, shopDetailVat, shopProductPrice);
    }
    // Turns the id back into its resource name, so a missing shop_detail_vat is reported by that
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
