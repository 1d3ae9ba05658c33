/*
 * Binds the registration layout, which has a RelativeLayout root holding a CustomViewPager and a
 * background image. The one-argument inflate delegates with no parent and no attach. bind requires
 * both children and throws naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.CustomViewPager;
import net.milafen.oulunjoukkoliikenne.R;

public final class RegistrationBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final CustomViewPager pager;

    @NonNull
    public final ImageView registrationBackgroundImage;

    private RegistrationBinding(@NonNull RelativeLayout rootView, @NonNull CustomViewPager pager,
            @NonNull ImageView registrationBackgroundImage) {
        this.rootView = rootView;
        this.pager = pager;
        this.registrationBackgroundImage = registrationBackgroundImage;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RegistrationBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are not turned into LayoutParams until a
        // caller adds the view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RegistrationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the returned view as the layout root, so bind searches the right tree;
        // attaching is done below only on request.
        View root = inflater.inflate(R.layout.activity_registration, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RegistrationBinding bind(@NonNull View rootView) {
        // id holds the view being looked up so a missing one can be reported by name.
        int id;
        missingId: {
            // pager is looked up first, so if both views are missing the reported ID is pager.
            id = R.id.pager;
            CustomViewPager pager = ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            id = R.id.registrationBackgroundImage;
            ImageView registrationBackgroundImage = ViewBindings.findChildViewById(rootView, id);
            if (registrationBackgroundImage == null) {
                break missingId;
            }

            // The root cast throws ClassCastException if the layout root is not a RelativeLayout.
            return new RegistrationBinding((RelativeLayout) rootView, pager,
                    registrationBackgroundImage);
        }
        // Only a break reaches this line, so id names the failed lookup, for example
        // ":id/registrationBackgroundImage".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
