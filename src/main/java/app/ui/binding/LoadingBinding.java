/*
 * Wraps a loading layout whose root is itself a LinearLayout. bind casts the given view, requires
 * a wait_for_loading TextView below it, and stores the root twice, as root and as container.
 * TravelOrderWizardBinding builds one of these for its progressSpinner child. There is no inflate
 * method, so bind always receives an existing view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * View binding for the loading layout: a {@code LinearLayout} root holding
 * the {@code wait_for_loading} text.
 */
public final class LoadingBinding {
    @NonNull
    private final LinearLayout root;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final TextView loadingText;

    private LoadingBinding(@NonNull LinearLayout root,
            @NonNull LinearLayout container,
            @NonNull TextView loadingText) {
        this.root = root;
        this.container = container;
        this.loadingText = loadingText;
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static LoadingBinding bind(@NonNull View view) {
        // The cast comes first here, so a view that is not a LinearLayout fails with
        // ClassCastException before the text is looked up.
        LinearLayout container = (LinearLayout) view;
        TextView loadingText = ViewBindings.findChildViewById(view, R.id.wait_for_loading);
        if (loadingText == null) {
            String missingId = view.getResources().getResourceName(R.id.wait_for_loading);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The same object is passed as both root and container, so getRoot() and container always
        // refer to one view.
        return new LoadingBinding(container, container, loadingText);
    }
}
