/*
 * Binds the activity_single_fragment layout, finding the container child and the toolbar child,
 * whose view is wrapped in its own ToolbarBinding. bind fails with a NullPointerException naming
 * the first missing id. This holder has no getRootView, so the root is reached through rootLayout.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.milafen.oulunjoukkoliikenne.R;

public final class SingleFragmentBinding {
  private final LinearLayout rootView;

  public final LinearLayout rootLayout;

  public final RelativeLayout container;

  public final ToolbarBinding toolbar;

  private SingleFragmentBinding(LinearLayout rootView, LinearLayout rootLayout,
      RelativeLayout container, ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.container = container;
    this.toolbar = toolbar;
  }

  public static SingleFragmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SingleFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_single_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SingleFragmentBinding bind(View rootView) {
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a LinearLayout fails with ClassCastException
      // before any id is checked.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.container;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Reached only once the toolbar view is non-null, so ToolbarBinding.bind never gets null
      // from here.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The cast root is passed twice, so rootView and rootLayout are one object.
      return new SingleFragmentBinding(rootLayout, rootLayout, container,
          binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
