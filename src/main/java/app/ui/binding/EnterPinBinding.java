/*
 * Wraps the enter-PIN layout: a RelativeLayout root with a nested app-bar binding, a FrameLayout
 * container and a background ImageView, each held in a non-null field. The inflate methods build
 * the view tree and pass it to bind. bind finds every required child before the private
 * constructor runs, so an instance never holds a missing view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class EnterPinBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final AppBarBinding appBar;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final ImageView enterPinBackgroundImage;

    private EnterPinBinding(@NonNull RelativeLayout rootView, @NonNull AppBarBinding appBar,
            @NonNull FrameLayout container, @NonNull ImageView enterPinBackgroundImage) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.container = container;
        this.enterPinBackgroundImage = enterPinBackgroundImage;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EnterPinBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EnterPinBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, so inflate returns the layout's own root and not parent;
        // parent is still passed so layout parameters can be generated from it. When
        // attachToParent is true, parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.activity_enter_pin, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EnterPinBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.appbar;
            View appbar = ViewBindings.findChildViewById(rootView, id);
            if (appbar == null) {
                break missingId;
            }
            AppBarBinding appBar = AppBarBinding.bind(appbar);

            id = R.id.container;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.enterPinBackgroundImage;
            ImageView enterPinBackgroundImage = ViewBindings.findChildViewById(rootView, id);
            if (enterPinBackgroundImage == null) {
                break missingId;
            }

            return new EnterPinBinding((RelativeLayout) rootView, appBar, container,
                    enterPinBackgroundImage);
        }
        // id still holds the identifier whose lookup failed, because each step assigns id before
        // searching. If only R.id.container is absent, the message ends with a name like
        // package:id/container.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
