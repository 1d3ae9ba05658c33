/*
 * Binds the order wizard activity layout: a RelativeLayout root holding a toolbar, a content area,
 * a fragment container and a loading indicator. The toolbar and loading views are each handed to
 * their own nested binding, while the two LinearLayouts are kept directly. inflate builds the tree
 * and defers to bind, which resolves ids in order and throws a NullPointerException naming the
 * first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class OrderWizardBinding {
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final LinearLayout fragmentContainer;

  @NonNull
  public final LoadingBinding progressSpinner;

  private OrderWizardBinding(@NonNull RelativeLayout rootLayout, @NonNull ToolbarBinding appBar,
      @NonNull LinearLayout content, @NonNull LinearLayout fragmentContainer,
      @NonNull LoadingBinding progressSpinner) {
    this.rootLayout = rootLayout;
    this.appBar = appBar;
    this.content = content;
    this.fragmentContainer = fragmentContainer;
    this.progressSpinner = progressSpinner;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static OrderWizardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderWizardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflating, so the returned view is always the layout
    // root, even when a parent is given.
    View root = inflater.inflate(R.layout.activity_folix_order_wizard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderWizardBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported below.
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      ToolbarBinding binding_appBar = ToolbarBinding.bind(appbar);

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.fragmentcontainer;
      LinearLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The id progressSpinner is read here as the root of a LoadingBinding, while
      // ProgressSpinnerBinding looks up the same id as its inner ProgressBar. Which view matches
      // depends on the layout the search runs in.
      id = R.id.progressSpinner;
      View progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }
      LoadingBinding binding_progressSpinner = LoadingBinding.bind(progressSpinner);

      // The root cast comes last, so a wrong root type surfaces as ClassCastException only after
      // every child lookup has succeeded.
      return new OrderWizardBinding((RelativeLayout) rootView, binding_appBar, content,
          fragmentContainer, binding_progressSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
