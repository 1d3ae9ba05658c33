/*
 * Binds the purchase option dialog layout: a LinearLayout root with a ListView and a title
 * TextView. Only the three-argument inflate exists, so callers always pass a parent, which may be
 * null, and an attach flag. bind checks list, then title, and builds the instance only when both
 * are present.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class PurchaseOptionDialogBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The ListView is only found here; no adapter is set, so the code that uses the binding
     * supplies the items.
     */
    @NonNull
    public final ListView list;

    @NonNull
    public final TextView title;

    private PurchaseOptionDialogBinding(@NonNull LinearLayout rootView, @NonNull ListView list,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.list = list;
        this.title = title;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PurchaseOptionDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_purchase_option, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PurchaseOptionDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.list;
            ListView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The cast to LinearLayout throws ClassCastException if bind is given a root view of
            // another type.
            return new PurchaseOptionDialogBinding((LinearLayout) rootView, list, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
