/*
 * Binds the terms layout: title and terms texts, an agree checkbox with its layout, OK and cancel
 * buttons with their layer, and an inner container. The one-argument inflate delegates with no
 * parent. bind looks up all eight children in a fixed order, and the first absent one ends the
 * search with an exception naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class TermsBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout agreeLayout;

    @NonNull
    public final Button btnCancel;

    @NonNull
    public final Button btnOk;

    @NonNull
    public final LinearLayout buttonsLayer;

    @NonNull
    public final AppCompatCheckBox cbAgree;

    /**
     * Unlike the container fields of the purchase and new-PIN holders, this container is a child
     * found under R.id.container, not the root.
     */
    @NonNull
    public final RelativeLayout container;

    @NonNull
    public final TextView termsText;

    @NonNull
    public final TextView titleText;

    private TermsBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout agreeLayout,
            @NonNull Button btnCancel, @NonNull Button btnOk, @NonNull LinearLayout buttonsLayer,
            @NonNull AppCompatCheckBox cbAgree, @NonNull RelativeLayout container,
            @NonNull TextView termsText, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.agreeLayout = agreeLayout;
        this.btnCancel = btnCancel;
        this.btnOk = btnOk;
        this.buttonsLayer = buttonsLayer;
        this.cbAgree = cbAgree;
        this.container = container;
        this.termsText = termsText;
        this.titleText = titleText;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TermsBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the root gets no LayoutParams from its layout_ attributes until a caller
        // adds it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TermsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // false keeps the returned view as the layout root rather than the parent.
        View root = inflater.inflate(R.layout.fragment_terms, parent, false);
        // A true flag needs a non-null parent, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TermsBinding bind(@NonNull View rootView) {
        // id holds the view being looked up so a missing one can be reported by name.
        int id;
        // Every lookup sets id first, so a break always leaves the failing ID in place for the
        // message.
        missingId: {
            id = R.id.agreeLayout;
            LinearLayout agreeLayout = ViewBindings.findChildViewById(rootView, id);
            if (agreeLayout == null) {
                break missingId;
            }

            id = R.id.btnCancel;
            Button btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btnOk;
            Button btnOk = ViewBindings.findChildViewById(rootView, id);
            if (btnOk == null) {
                break missingId;
            }

            id = R.id.buttonsLayer;
            LinearLayout buttonsLayer = ViewBindings.findChildViewById(rootView, id);
            if (buttonsLayer == null) {
                break missingId;
            }

            id = R.id.cbAgree;
            // findChildViewById is generic, so the checkbox type is enforced only by the cast at
            // this assignment.
            AppCompatCheckBox cbAgree = ViewBindings.findChildViewById(rootView, id);
            if (cbAgree == null) {
                break missingId;
            }

            id = R.id.container;
            // This lookup searches below the root, because findChildViewById never matches
            // rootView itself. A container id placed on the root would read as missing.
            RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.termsText;
            TextView termsText = ViewBindings.findChildViewById(rootView, id);
            if (termsText == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The root cast throws ClassCastException if the layout root is not a RelativeLayout.
            return new TermsBinding((RelativeLayout) rootView, agreeLayout, btnCancel, btnOk,
                    buttonsLayer, cbAgree, container, termsText, titleText);
        }
        // For example, if cbAgree is absent, the four earlier lookups succeed, id holds
        // R.id.cbAgree, and the message ends with ":id/cbAgree".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
