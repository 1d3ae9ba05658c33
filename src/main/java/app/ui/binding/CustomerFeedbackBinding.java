/*
 * Gives typed access to the feedback screen's toolbar, tab strip and container once its layout is
 * inflated. Callers either call inflate, which builds the view tree and passes its root to bind,
 * or hand an existing tree straight to bind. bind looks up each required child by id and throws on
 * the first one it cannot find, so a built instance always has every field set.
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

import com.google.android.material.tabs.TabLayout;

import net.milafen.oulunjoukkoliikenne.R;

public final class CustomerFeedbackBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the toolbar's own binding rather than its raw view, so the toolbar's children are
   * reached through this field.
   */
  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TabLayout pageTabs;

  private CustomerFeedbackBinding(@NonNull RelativeLayout rootView, @NonNull ToolbarBinding appBar,
      @NonNull LinearLayout container, @NonNull TabLayout pageTabs) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.container = container;
    this.pageTabs = pageTabs;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomerFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no parent layout params and is not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomerFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView separately makes the inflater return the layout's own
    // root rather than parent, which is what bind needs. Parent still supplies layout params. A
    // true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_customer_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomerFeedbackBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error.
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      ToolbarBinding binding_appbar = ToolbarBinding.bind(appbar);

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.pageTabs;
      TabLayout pageTabs = ViewBindings.findChildViewById(rootView, id);
      if (pageTabs == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other root type throws
      // ClassCastException.
      return new CustomerFeedbackBinding((RelativeLayout) rootView, binding_appbar, container, pageTabs);
    }
    // Reached only through a break, so id still holds the lookup that failed. For example, if the
    // toolbar is found but the container is not, the message names R.id.container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
