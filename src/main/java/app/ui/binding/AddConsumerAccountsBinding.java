/*
 * Binds the activity_add_consumer_accounts layout, whose root is a LinearLayout. inflate builds
 * the tree and passes its root to bind. bind finds the two payment-method views and the appbar
 * child below that root, wraps the appbar view with AppBarBinding.bind, and only then casts the
 * root and stores all of them. A lookup stops at the first absent ID with a NullPointerException
 * naming that ID's full resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * View binding for {@code activity_add_consumer_accounts}.
 */
public final class AddConsumerAccountsBinding {
    @NonNull
    private final LinearLayout root;
    @NonNull
    public final LinearLayout addPaymentMethodLayout;
    /**
     * Bound from the ID addPaymentMethodtextView, whose spelling differs from the field name.
     */
    @NonNull
    public final TextView addPaymentMethodText;
    @NonNull
    public final AppBarBinding appbar;

    private AddConsumerAccountsBinding(@NonNull LinearLayout root,
            @NonNull LinearLayout addPaymentMethodLayout,
            @NonNull TextView addPaymentMethodText,
            @NonNull AppBarBinding appbar) {
        this.root = root;
        this.addPaymentMethodLayout = addPaymentMethodLayout;
        this.addPaymentMethodText = addPaymentMethodText;
        this.appbar = appbar;
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static AddConsumerAccountsBinding bind(@NonNull View view) {
        LinearLayout addPaymentMethodLayout = ViewBindings.findChildViewById(view, R.id.addPaymentMethodLayout);
        if (addPaymentMethodLayout == null) {
            String missingId = view.getResources().getResourceName(R.id.addPaymentMethodLayout);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        TextView addPaymentMethodText = ViewBindings.findChildViewById(view, R.id.addPaymentMethodtextView);
        if (addPaymentMethodText == null) {
            String missingId = view.getResources().getResourceName(R.id.addPaymentMethodtextView);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        View appbarView = ViewBindings.findChildViewById(view, R.id.appbar);
        if (appbarView == null) {
            String missingId = view.getResources().getResourceName(R.id.appbar);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        AppBarBinding appbar = AppBarBinding.bind(appbarView);
        // The root is cast only after all three lookups and the nested bind succeed, so a missing
        // child is reported before a wrong root type.
        return new AddConsumerAccountsBinding((LinearLayout) view, addPaymentMethodLayout, addPaymentMethodText, appbar);
    }

    /**
     * No parent is given, so the root receives no layout parameters from a container and is never
     * attached.
     */
    @NonNull
    public static AddConsumerAccountsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent only supplies layout parameters to LayoutInflater.inflate. Attaching is done by
     * addView below, only when attachToParent is true, and it then needs a non-null parent.
     */
    @NonNull
    public static AddConsumerAccountsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_add_consumer_accounts, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
