/*
 * Binds the product details layout, which shows a product's name, price, VAT, description,
 * validity dates, amount and a history table, each with its icon. Only bind is offered, so a
 * caller inflates or finds the LinearLayout root elsewhere and hands it in. bind checks fifteen
 * child ids one by one and throws for the first that is absent. Instances come only from bind, so
 * every public field is non-null.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class ProductDetailsBinding {
  /**
   * Kept as the root that bind was given and cast; no accessor returns it here.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView amountIcon;

  @NonNull
  public final TextView amountText;

  /**
   * A TableLayout whose rows are left to the caller; the binding only holds the reference.
   */
  @NonNull
  public final TableLayout historyTable;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final TextView productDesc;

  @NonNull
  public final TextView shopDetailName;

  @NonNull
  public final TextView shopDetailPrice;

  @NonNull
  public final TextView shopDetailVat;

  /**
   * Despite the price-like name, this is a LinearLayout container, not a text view; the price text
   * itself is shopDetailPrice.
   */
  @NonNull
  public final LinearLayout shopProductPrice;

  @NonNull
  public final ImageView validFromIcon;

  @NonNull
  public final TextView validFromText;

  @NonNull
  public final ImageView validToIcon;

  @NonNull
  public final TextView validToText;

  @NonNull
  public final ImageView validityIcon;

  @NonNull
  public final TextView validityText;

  /**
   * Private, so bind is the only way to get an instance. Bind fills all sixteen parameters in the
   * declared order.
   */
  private ProductDetailsBinding(@NonNull LinearLayout rootView, @NonNull ImageView amountIcon,
      @NonNull TextView amountText, @NonNull TableLayout historyTable,
      @NonNull ImageView leftIcon, @NonNull TextView productDesc,
      @NonNull TextView shopDetailName, @NonNull TextView shopDetailPrice,
      @NonNull TextView shopDetailVat, @NonNull LinearLayout shopProductPrice,
      @NonNull ImageView validFromIcon, @NonNull TextView validFromText,
      @NonNull ImageView validToIcon, @NonNull TextView validToText,
      @NonNull ImageView validityIcon, @NonNull TextView validityText) {
    this.rootView = rootView;
    this.amountIcon = amountIcon;
    this.amountText = amountText;
    this.historyTable = historyTable;
    this.leftIcon = leftIcon;
    this.productDesc = productDesc;
    this.shopDetailName = shopDetailName;
    this.shopDetailPrice = shopDetailPrice;
    this.shopDetailVat = shopDetailVat;
    this.shopProductPrice = shopProductPrice;
    this.validFromIcon = validFromIcon;
    this.validFromText = validFromText;
    this.validToIcon = validToIcon;
    this.validToText = validToText;
    this.validityIcon = validityIcon;
    this.validityText = validityText;
  }

  /**
   * Works on any view tree whose root is a LinearLayout holding all fifteen ids. It returns a new
   * binding on each call and does not cache.
   */
  @NonNull
  public static ProductDetailsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error.
    int id;
    missingId: {
      // Lookups go in ASCII order of id names, so amountIcon is checked first and validityText
      // last. If only the two validity views are missing, the error names R.id.validityIcon.
      id = R.id.amountIcon;
      ImageView amountIcon = ViewBindings.findChildViewById(rootView, id);
      if (amountIcon == null) {
        break missingId;
      }

      id = R.id.amountText;
      TextView amountText = ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      id = R.id.historyTable;
      TableLayout historyTable = ViewBindings.findChildViewById(rootView, id);
      if (historyTable == null) {
        break missingId;
      }

      // The id uses underscores while the field uses camelCase. R.id.left_icon fills leftIcon, and
      // the same mapping applies to the other underscored ids below.
      id = R.id.left_icon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.product_desc;
      TextView productDesc = ViewBindings.findChildViewById(rootView, id);
      if (productDesc == null) {
        break missingId;
      }

      id = R.id.shop_detail_name;
      TextView shopDetailName = ViewBindings.findChildViewById(rootView, id);
      if (shopDetailName == null) {
        break missingId;
      }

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

      // Uppercase letters sort before lowercase, so validFrom and validTo views are checked before
      // validity views.
      id = R.id.validFromIcon;
      ImageView validFromIcon = ViewBindings.findChildViewById(rootView, id);
      if (validFromIcon == null) {
        break missingId;
      }

      id = R.id.validFromText;
      TextView validFromText = ViewBindings.findChildViewById(rootView, id);
      if (validFromText == null) {
        break missingId;
      }

      id = R.id.validToIcon;
      ImageView validToIcon = ViewBindings.findChildViewById(rootView, id);
      if (validToIcon == null) {
        break missingId;
      }

      id = R.id.validToText;
      TextView validToText = ViewBindings.findChildViewById(rootView, id);
      if (validToText == null) {
        break missingId;
      }

      id = R.id.validityIcon;
      ImageView validityIcon = ViewBindings.findChildViewById(rootView, id);
      if (validityIcon == null) {
        break missingId;
      }

      id = R.id.validityText;
      TextView validityText = ViewBindings.findChildViewById(rootView, id);
      if (validityText == null) {
        break missingId;
      }

      // The root cast runs only after all fifteen children are found, so a wrong root type fails
      // here rather than at a lookup.
      return new ProductDetailsBinding((LinearLayout) rootView, amountIcon, amountText, historyTable,
          leftIcon, productDesc, shopDetailName, shopDetailPrice, shopDetailVat, shopProductPrice,
          validFromIcon, validFromText, validToIcon, validToText, validityIcon, validityText);
    }
    // The id left by the failed lookup is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
