/*
 * Binds the fragment_folix_order_to layout, whose root is a LinearLayout. inflate creates the
 * tree, optionally attaches it to a container, and passes its root to bind. bind looks up two
 * AppCompatButtons, a LinearLayout and two TextViews below the root, throwing NullPointerException
 * at the first absent ID, then casts the root and builds the instance. Only the three-argument
 * inflate exists here, so every caller states the container and whether to attach.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * View binding for {@code fragment_folix_order_to}.
 */
public final class FolixOrderToBinding {
    @NonNull private final LinearLayout root;
    /**
     * selectFromButton and selectToButton come from btnSelectFrom and btnSelectTo.
     */
    @NonNull public final AppCompatButton selectFromButton;
    @NonNull public final AppCompatButton selectToButton;
    /**
     * findAddressToLayout comes from findAddressTo and fromPlaceText from fromPlace; neither field
     * name matches its ID exactly.
     */
    @NonNull public final LinearLayout findAddressToLayout;
    @NonNull public final TextView fromPlaceText;
    /**
     * Bound from the ID title, which TravelOrderWizardBinding also uses for its own titleText.
     * Each lookup is limited to the descendants of the view being bound, so the two bindings do
     * not pick up each other's title.
     */
    @NonNull public final TextView titleText;

    private FolixOrderToBinding(@NonNull LinearLayout root,
            @NonNull AppCompatButton selectFromButton,
            @NonNull AppCompatButton selectToButton,
            @NonNull LinearLayout findAddressToLayout,
            @NonNull TextView fromPlaceText,
            @NonNull TextView titleText) {
        this.root = root;
        this.selectFromButton = selectFromButton;
        this.selectToButton = selectToButton;
        this.findAddressToLayout = findAddressToLayout;
        this.fromPlaceText = fromPlaceText;
        this.titleText = titleText;
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static FolixOrderToBinding bind(@NonNull View view) {
        // Children are checked in this order: btnSelectFrom, btnSelectTo, findAddressTo,
        // fromPlace, title. Only the first absent one is named in the exception.
        AppCompatButton selectFromButton = ViewBindings.findChildViewById(view, R.id.btnSelectFrom);
        if (selectFromButton == null) {
            String missingId = view.getResources().getResourceName(R.id.btnSelectFrom);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        AppCompatButton selectToButton = ViewBindings.findChildViewById(view, R.id.btnSelectTo);
        if (selectToButton == null) {
            String missingId = view.getResources().getResourceName(R.id.btnSelectTo);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        LinearLayout findAddressToLayout = ViewBindings.findChildViewById(view, R.id.findAddressTo);
        if (findAddressToLayout == null) {
            String missingId = view.getResources().getResourceName(R.id.findAddressTo);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        TextView fromPlaceText = ViewBindings.findChildViewById(view, R.id.fromPlace);
        if (fromPlaceText == null) {
            String missingId = view.getResources().getResourceName(R.id.fromPlace);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        TextView titleText = ViewBindings.findChildViewById(view, R.id.title);
        if (titleText == null) {
            String missingId = view.getResources().getResourceName(R.id.title);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast to LinearLayout runs only after all five children were found.
        return new FolixOrderToBinding((LinearLayout) view,
                selectFromButton, selectToButton, findAddressToLayout,
                fromPlaceText, titleText);
    }

    /**
     * container may be null when attachToParent is false. When it is true, container must be
     * non-null because addView is called on it. Passing false to LayoutInflater.inflate keeps the
     * inflated root, not container, as the view handed to bind.
     */
    @NonNull
    public static FolixOrderToBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_folix_order_to, container, false);
        if (attachToParent) {
            container.addView(root);
        }
        return bind(root);
    }
}
