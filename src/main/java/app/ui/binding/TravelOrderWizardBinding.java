/*
 * Binds activity_travel_order_wizard, whose root is a RelativeLayout. bind resolves the children
 * in a fixed order: the appbar child through AppBarBinding.bind, the border layout, a
 * CustomViewPager found under the ID container, the progressSpinner child through
 * LoadingBinding.bind, and the title text. The nested binds run inline, so their exceptions
 * surface from this bind. The inflate overloads create the tree and pass its root to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.CustomViewPager;
import net.milafen.oulunjoukkoliikenne.R;

/**
 * View binding for {@code activity_travel_order_wizard}.
 */
public final class TravelOrderWizardBinding {
    @NonNull
    private final RelativeLayout root;
    @NonNull
    public final AppBarBinding appbar;
    /**
     * A RelativeLayout bound from the ID border.
     */
    @NonNull
    public final RelativeLayout border;
    /**
     * Found under the ID container, not under one named viewPager.
     */
    @NonNull
    public final CustomViewPager viewPager;
    /**
     * A LoadingBinding rather than a plain view. The progressSpinner child must itself be a
     * LinearLayout holding a wait_for_loading TextView.
     */
    @NonNull
    public final LoadingBinding progressSpinner;
    @NonNull
    public final TextView titleText;

    private TravelOrderWizardBinding(@NonNull RelativeLayout root,
            @NonNull AppBarBinding appbar,
            @NonNull RelativeLayout border,
            @NonNull CustomViewPager viewPager,
            @NonNull LoadingBinding progressSpinner,
            @NonNull TextView titleText) {
        this.root = root;
        this.appbar = appbar;
        this.border = border;
        this.viewPager = viewPager;
        this.progressSpinner = progressSpinner;
        this.titleText = titleText;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static TravelOrderWizardBinding bind(@NonNull View view) {
        View appbarView = ViewBindings.findChildViewById(view, R.id.appbar);
        if (appbarView == null) {
            String missingId = view.getResources().getResourceName(R.id.appbar);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The nested bind runs before border is looked up, so any exception from
        // AppBarBinding.bind surfaces even when a later child is also absent.
        AppBarBinding appbar = AppBarBinding.bind(appbarView);
        RelativeLayout border = ViewBindings.findChildViewById(view, R.id.border);
        if (border == null) {
            String missingId = view.getResources().getResourceName(R.id.border);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        CustomViewPager viewPager = ViewBindings.findChildViewById(view, R.id.container);
        if (viewPager == null) {
            String missingId = view.getResources().getResourceName(R.id.container);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        View progressSpinnerView = ViewBindings.findChildViewById(view, R.id.progressSpinner);
        if (progressSpinnerView == null) {
            String missingId = view.getResources().getResourceName(R.id.progressSpinner);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // LoadingBinding.bind casts before it checks. A progressSpinner that is not a LinearLayout
        // throws ClassCastException here. A missing wait_for_loading throws NullPointerException
        // naming that ID, not progressSpinner.
        LoadingBinding progressSpinner = LoadingBinding.bind(progressSpinnerView);
        // Looked up after both nested binds, so a missing title is only reported once the app bar
        // and loading children are valid.
        TextView titleText = ViewBindings.findChildViewById(view, R.id.title);
        if (titleText == null) {
            String missingId = view.getResources().getResourceName(R.id.title);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root cast to RelativeLayout comes after every child and nested binding is in place.
        return new TravelOrderWizardBinding((RelativeLayout) view, appbar, border, viewPager, progressSpinner, titleText);
    }

    @NonNull
    public static TravelOrderWizardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent only supplies layout parameters. The root is attached by addView when attachToParent
     * is true, which needs a non-null parent. Passing false to LayoutInflater.inflate keeps the
     * layout's own root as the view that bind receives.
     */
    @NonNull
    public static TravelOrderWizardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_travel_order_wizard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
