/*
 * Binds the variant options layout, whose LinearLayout root serves as the content layout and must
 * contain a variantOptionsLayout child. There is no inflate; PurchaseBinding binds it from its
 * productVariantLayout include.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class VariantOptionsBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final LinearLayout variantOptionsLayout;

    private VariantOptionsBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout contentLayout, @NonNull LinearLayout variantOptionsLayout) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.variantOptionsLayout = variantOptionsLayout;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VariantOptionsBinding bind(@NonNull View rootView) {
        // id holds the view being looked up so a missing one can be reported by name.
        int id;
        missingId: {
            // The root is cast before any id is assigned, so a wrong root type throws
            // ClassCastException. The throw below still always has an id, because every break
            // follows an assignment.
            LinearLayout contentLayout = (LinearLayout) rootView;

            id = R.id.variantOptionsLayout;
            LinearLayout variantOptionsLayout = ViewBindings.findChildViewById(rootView, id);
            if (variantOptionsLayout == null) {
                break missingId;
            }

            return new VariantOptionsBinding((LinearLayout) rootView, contentLayout,
                    variantOptionsLayout);
        }
        // A failure here reports ":id/variantOptionsLayout", even when the call comes from
        // PurchaseBinding.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
