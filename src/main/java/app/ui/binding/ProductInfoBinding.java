/*
 * Wraps an inflated product info layout in typed handles: the nested product extras binding, the
 * root LinearLayout and the scroll view. bind checks productDescription, builds its nested
 * binding, then checks productScrollView, and throws an exception naming the first missing id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;
import net.milafen.oulunjoukkoliikenne.R;

/**
 * @noinspection ALL
 */
public final class ProductInfoBinding {
  /**
   * This is stored but exposed by no getter. rootLayout holds the same object publicly.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding, not a view: it wraps the include found under productDescription.
   */
  @NonNull
  public final ProductExtrasBinding productDescription;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final ScrollView productScrollView;

  private ProductInfoBinding(@NonNull LinearLayout rootView,
      @NonNull ProductExtrasBinding productDescription, @NonNull LinearLayout rootLayout,
      @NonNull ScrollView productScrollView) {
    this.rootView = rootView;
    this.productDescription = productDescription;
    this.rootLayout = rootLayout;
    this.productScrollView = productScrollView;
  }

  /**
   * bind is the only way to build this class. rootView must already be an inflated LinearLayout
   * that contains both ids.
   */
  @NonNull
  public static ProductInfoBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out with its id.
    int id;
    missingId: {
      id = R.id.productDescription;
      // Found as a plain View, because only ProductExtrasBinding needs its specific type.
      View productDescription = ViewBindings.findChildViewById(rootView, id);
      if (productDescription == null) {
        break missingId;
      }
      // The include is wrapped in ProductExtrasBinding before productScrollView is checked.
      ProductExtrasBinding binding_productDescription = ProductExtrasBinding.bind(productDescription);

      // Cast before productScrollView is looked up, so a root that is not a LinearLayout throws
      // ClassCastException even when that view is also missing.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.productScrollView;
      ScrollView productScrollView = ViewBindings.findChildViewById(rootView, id);
      if (productScrollView == null) {
        break missingId;
      }

      return new ProductInfoBinding((LinearLayout) rootView, binding_productDescription,
          rootLayout, productScrollView);
    }
    // Names whichever id was assigned last: productDescription if it was missing, otherwise
    // productScrollView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
