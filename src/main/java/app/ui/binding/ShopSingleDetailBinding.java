/*
 * Binds the list_item_shop_single_detail layout: inflate creates the item view and bind finds the
 * description and icon children, then returns a holder whose rootView and rootLayout are the same
 * LinearLayout. A missing child stops bind with a NullPointerException naming its id.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.milafen.oulunjoukkoliikenne.R;

public final class ShopSingleDetailBinding {
  private final LinearLayout rootView;

  public final TextView description;

  public final ImageView icon;

  public final LinearLayout rootLayout;

  private ShopSingleDetailBinding(LinearLayout rootView, TextView description,
      ImageView icon, LinearLayout rootLayout) {
    this.rootView = rootView;
    this.description = description;
    this.icon = icon;
    this.rootLayout = rootLayout;
  }

  public LinearLayout getRootView() {
    return rootView;
  }

  public static ShopSingleDetailBinding inflate(LayoutInflater inflater) {
    // No parent and no attaching; the caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  public static ShopSingleDetailBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_shop_single_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ShopSingleDetailBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.shop_detail_description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.shop_detail_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // rootLayout is the root itself cast to LinearLayout, so both fields refer to one view; the
      // cast follows the two lookups, so a wrong root type only shows once both ids are found.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new ShopSingleDetailBinding((LinearLayout) rootView, description, icon, rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
