/*
 * Binds a loading indicator whose root is a LinearLayout. bind casts the given view, requires a
 * wait_for_loading TextView beneath it, and keeps the root as both root and loadingLayout. With no
 * inflate method, callers hand bind a view that has already been inflated.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * View binding for a loading indicator layout: a {@code LinearLayout} root
 * holding the {@code wait_for_loading} text.
 */
public final class LoadingIndicatorBinding {
    @NonNull
    private final LinearLayout root;
    @NonNull
    public final LinearLayout loadingLayout;
    @NonNull
    public final TextView loadingText;

    private LoadingIndicatorBinding(@NonNull LinearLayout root,
            @NonNull LinearLayout loadingLayout,
            @NonNull TextView loadingText) {
        this.root = root;
        this.loadingLayout = loadingLayout;
        this.loadingText = loadingText;
    }

    @NonNull
    public static LoadingIndicatorBinding bind(@NonNull View view) {
        // The cast runs before the lookup, so a wrong root type fails with ClassCastException even
        // when the text view exists.
        LinearLayout loadingLayout = (LinearLayout) view;
        // The text is searched only among the descendants of view, so the root itself cannot serve
        // as wait_for_loading.
        TextView loadingText = ViewBindings.findChildViewById(view, R.id.wait_for_loading);
        if (loadingText == null) {
            String missingId = view.getResources().getResourceName(R.id.wait_for_loading);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // root and loadingLayout receive the same instance.
        return new LoadingIndicatorBinding(loadingLayout, loadingLayout, loadingText);
    }
}
