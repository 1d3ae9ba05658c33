/*
 * Binds the login method selection screen. Its ScrollView root contains login and
 * purchase-without-registration buttons, a region row with a change button, two logos, info texts
 * and a custom sign-in view. inflate creates the tree and hands it to bind, which finds the ten
 * children in a fixed order and builds the instance only when all exist, so every public field is
 * non-null. A missing child stops bind with a NullPointerException that names the resource. A
 * child of the wrong class stops it with a ClassCastException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.views.GoogleSignInView;
import net.milafen.oulunjoukkoliikenne.R;

public final class SelectLoginMethodBinding {
    @NonNull
    private final ScrollView rootView;

    /**
     * The field is named TextView, like its type, and is bound from R.id.TextView; it is separate
     * from infoTextView and txtRegion.
     */
    @NonNull
    public final TextView TextView;

    @NonNull
    public final Button changeRegionButton;

    /**
     * A project-specific view class; bind only finds and casts it and does no setup on it.
     */
    @NonNull
    public final GoogleSignInView googleSignInView;

    @NonNull
    public final TextView infoTextView;

    @NonNull
    public final ImageView landingPartnerLogo;

    @NonNull
    public final ImageView landingProductLogo;

    @NonNull
    public final Button loginButton;

    @NonNull
    public final Button purchaseWithoutRegButton;

    /**
     * Looked up separately from txtRegion and changeRegionButton; bind does not check that those
     * views sit inside it.
     */
    @NonNull
    public final LinearLayout regionLayout;

    @NonNull
    public final TextView txtRegion;

    /**
     * Several parameters share the type Button, TextView or ImageView, so the call inside bind
     * must match this order position for position; a swap would still compile.
     */
    private SelectLoginMethodBinding(@NonNull ScrollView rootView,
            @NonNull TextView TextView, @NonNull Button changeRegionButton,
            @NonNull GoogleSignInView googleSignInView, @NonNull TextView infoTextView,
            @NonNull ImageView landingPartnerLogo, @NonNull ImageView landingProductLogo,
            @NonNull Button loginButton, @NonNull Button purchaseWithoutRegButton,
            @NonNull LinearLayout regionLayout, @NonNull TextView txtRegion) {
        this.rootView = rootView;
        this.TextView = TextView;
        this.changeRegionButton = changeRegionButton;
        this.googleSignInView = googleSignInView;
        this.infoTextView = infoTextView;
        this.landingPartnerLogo = landingPartnerLogo;
        this.landingProductLogo = landingProductLogo;
        this.loginButton = loginButton;
        this.purchaseWithoutRegButton = purchaseWithoutRegButton;
        this.regionLayout = regionLayout;
        this.txtRegion = txtRegion;
    }

    /**
     * Returns the ScrollView that was passed to bind and cast there.
     */
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static SelectLoginMethodBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // There is no single-argument inflate here, so callers always choose a parent and an
        // attach flag; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_select_login_method, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SelectLoginMethodBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // R.id.TextView is checked first, so if it and any later view are missing, the error
            // names TextView.
            id = R.id.TextView;
            TextView TextView = ViewBindings.findChildViewById(rootView, id);
            if (TextView == null) {
                break missingId;
            }

            id = R.id.changeRegionButton;
            Button changeRegionButton = ViewBindings.findChildViewById(rootView, id);
            if (changeRegionButton == null) {
                break missingId;
            }

            id = R.id.googleSignInView;
            GoogleSignInView googleSignInView = ViewBindings.findChildViewById(rootView, id);
            if (googleSignInView == null) {
                break missingId;
            }

            id = R.id.infoTextView;
            TextView infoTextView = ViewBindings.findChildViewById(rootView, id);
            if (infoTextView == null) {
                break missingId;
            }

            id = R.id.landingPartnerLogo;
            ImageView landingPartnerLogo = ViewBindings.findChildViewById(rootView, id);
            if (landingPartnerLogo == null) {
                break missingId;
            }

            id = R.id.landingProductLogo;
            ImageView landingProductLogo = ViewBindings.findChildViewById(rootView, id);
            if (landingProductLogo == null) {
                break missingId;
            }

            id = R.id.loginButton;
            Button loginButton = ViewBindings.findChildViewById(rootView, id);
            if (loginButton == null) {
                break missingId;
            }

            id = R.id.purchaseWithoutRegButton;
            Button purchaseWithoutRegButton = ViewBindings.findChildViewById(rootView, id);
            if (purchaseWithoutRegButton == null) {
                break missingId;
            }

            id = R.id.regionLayout;
            LinearLayout regionLayout = ViewBindings.findChildViewById(rootView, id);
            if (regionLayout == null) {
                break missingId;
            }

            id = R.id.txtRegion;
            TextView txtRegion = ViewBindings.findChildViewById(rootView, id);
            if (txtRegion == null) {
                break missingId;
            }

            // The cast to ScrollView runs only after all ten lookups, so a wrong root type shows
            // up only after every child was found.
            return new SelectLoginMethodBinding((ScrollView) rootView, TextView, changeRegionButton,
                    googleSignInView, infoTextView, landingPartnerLogo, landingProductLogo,
                    loginButton, purchaseWithoutRegButton, regionLayout, txtRegion);
        }
        // If only txtRegion is absent, id still equals R.id.txtRegion here and the message ends
        // with its resource name, id/txtRegion.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
