/*
 * Holds typed references to the views of the activity_app_start layout, so callers read fields
 * instead of looking views up by id. The inflate overloads create the layout and hand its root to
 * bind. bind resolves every child id once and either returns a binding with all fields set or
 * throws, so no field is ever null. Instances keep no other state and do not change after
 * construction.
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
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import net.milafen.oulunjoukkoliikenne.R;

public final class ActivityAppStartBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final ImageView appStartBackgroundImage;

  @NonNull
  public final FrameLayout appStartFragment;

  /**
   * Refers to the same object as root, because bind assigns the cast root view to both instead of
   * looking up a child.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView toolbarLogo;

  private ActivityAppStartBinding(@NonNull RelativeLayout root,
      @NonNull ImageView appStartBackgroundImage, @NonNull FrameLayout appStartFragment,
      @NonNull RelativeLayout rootLayout, @NonNull AppBarLayout appbar, @NonNull Toolbar toolbar,
      @NonNull ImageView toolbarLogo) {
    this.root = root;
    this.appStartBackgroundImage = appStartBackgroundImage;
    this.appStartFragment = appStartFragment;
    this.rootLayout = rootLayout;
    this.appbar = appbar;
    this.toolbar = toolbar;
    this.toolbarLogo = toolbarLogo;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityAppStartBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false leaves the root without parent-derived layout
    // parameters and unattached, so the caller must add it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the root is added in the next step with
    // addView instead. The parent is still passed so the root gets layout parameters from it. When
    // attachToParent is true the parent must be non-null, or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_app_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppStartBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing id is reported below.
    int id;
    // break missingId skips the return and lands on the throw after this block. Labels and local
    // variables have separate namespaces, so the String with the same name below does not clash.
    missingId: {
      id = R.id.appStartBackgroundImage;
      ImageView appStartBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (appStartBackgroundImage == null) {
        break missingId;
      }

      id = R.id.appStartFragment;
      FrameLayout appStartFragment = ViewBindings.findChildViewById(rootView, id);
      if (appStartFragment == null) {
        break missingId;
      }

      // The root itself becomes rootLayout without a lookup. If the root is not a RelativeLayout,
      // this cast throws ClassCastException instead of the missing-view error, and only after the
      // first two children were found.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_logo;
      ImageView toolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogo == null) {
        break missingId;
      }

      return new ActivityAppStartBinding((RelativeLayout) rootView, appStartBackgroundImage,
          appStartFragment, rootLayout, appbar, toolbar, toolbarLogo);
    }
    // id still holds the last value assigned before the break. If the toolbar lookup fails, for
    // example, getResourceName receives R.id.toolbar and the message names that entry, not an
    // earlier one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
