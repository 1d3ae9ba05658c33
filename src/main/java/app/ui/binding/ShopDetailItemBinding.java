/*
 * Binds a shop detail row: a leading icon and a name text inside a LinearLayout root. There is no
 * inflate here. bind is applied to a view that is already in a tree, as PurchaseBinding does for
 * its productName include.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class ShopDetailItemBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView leftIcon;

    @NonNull
    public final LinearLayout detailLayout;

    @NonNull
    public final TextView shopDetailName;

    private ShopDetailItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView leftIcon,
            @NonNull LinearLayout detailLayout, @NonNull TextView shopDetailName) {
        this.rootView = rootView;
        this.leftIcon = leftIcon;
        this.detailLayout = detailLayout;
        this.shopDetailName = shopDetailName;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ShopDetailItemBinding bind(@NonNull View rootView) {
        // id holds the view being looked up so a missing one can be reported by name.
        int id;
        missingId: {
            // The icon is looked up before the root cast, so a missing icon is reported even when
            // the root type is also wrong.
            id = R.id.left_icon;
            ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
            if (leftIcon == null) {
                break missingId;
            }

            // detailLayout is the root itself, cast instead of looked up, so it is the same object
            // that getRoot() returns.
            LinearLayout detailLayout = (LinearLayout) rootView;

            id = R.id.shop_detail_name;
            TextView shopDetailName = ViewBindings.findChildViewById(rootView, id);
            if (shopDetailName == null) {
                break missingId;
            }

            return new ShopDetailItemBinding((LinearLayout) rootView, leftIcon, detailLayout,
                    shopDetailName);
        }
        // A failure here names the inner ID, such as ":id/shop_detail_name". In PurchaseBinding
        // this is how a broken productName include shows up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
