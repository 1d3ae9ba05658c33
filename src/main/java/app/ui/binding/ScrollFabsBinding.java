/*
 * Binds a RelativeLayout holding two floating action buttons, one for up and one for down. There
 * is no inflate method, so the class only wraps a view that is already inflated, such as one
 * included in a larger layout, by passing that view to bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.milafen.oulunjoukkoliikenne.R;

public final class ScrollFabsBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FloatingActionButton downFab;

    @NonNull
    public final FloatingActionButton upFab;

    private ScrollFabsBinding(@NonNull RelativeLayout rootView,
            @NonNull FloatingActionButton downFab, @NonNull FloatingActionButton upFab) {
        this.rootView = rootView;
        this.downFab = downFab;
        this.upFab = upFab;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ScrollFabsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // down_fab is checked before up_fab, so when both are absent the error names down_fab.
            id = R.id.down_fab;
            FloatingActionButton downFab = ViewBindings.findChildViewById(rootView, id);
            if (downFab == null) {
                break missingId;
            }

            id = R.id.up_fab;
            FloatingActionButton upFab = ViewBindings.findChildViewById(rootView, id);
            if (upFab == null) {
                break missingId;
            }

            // The view given to bind must itself be a RelativeLayout; otherwise the cast throws
            // ClassCastException.
            return new ScrollFabsBinding((RelativeLayout) rootView, downFab, upFab);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
