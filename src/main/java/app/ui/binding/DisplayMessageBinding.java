/*
 * Binds the message screen's toolbar, logo, check mark, text and starting layout into one object.
 * inflate builds the layout and passes its root to bind, or a caller can give bind an already
 * inflated tree. bind checks the ids one at a time in a fixed order and throws for the first child
 * that is absent. So a returned instance never has a null field, and getRoot hands back the same
 * root that bind received.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class DisplayMessageBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final LinearLayout appStartingLayout;

  /**
   * Declared as a TextView, so any mark is shown as text or a text drawable, not as an image view.
   */
  @NonNull
  public final TextView checkMark;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView text;

  private DisplayMessageBinding(@NonNull RelativeLayout rootView, @NonNull ToolbarBinding appBar,
      @NonNull LinearLayout appStartingLayout, @NonNull TextView checkMark, @NonNull ImageView logo,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.appStartingLayout = appStartingLayout;
    this.checkMark = checkMark;
    this.logo = logo;
    this.text = text;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DisplayMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating without a parent and without attaching, for callers that add the root
    // themselves, such as through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DisplayMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the returned view as the layout root, not the parent. Attaching is then
    // done by hand only when asked, and that requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_display_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DisplayMessageBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error.
    int id;
    missingId: {
      // Lookups run in ASCII order of the id names: appbar, appstartingLayout, checkMark, logo,
      // text. So when several views are missing, the earliest name in that order is the one
      // reported.
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The found appbar view is wrapped in its own binding before the next lookup. A failure
      // inside that bind call surfaces before the remaining ids are checked.
      ToolbarBinding binding_appbar = ToolbarBinding.bind(appbar);

      id = R.id.appstartingLayout;
      LinearLayout appstartingLayout = ViewBindings.findChildViewById(rootView, id);
      if (appstartingLayout == null) {
        break missingId;
      }

      id = R.id.checkMark;
      TextView checkMark = ViewBindings.findChildViewById(rootView, id);
      if (checkMark == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Casting the root to RelativeLayout is the last check; a layout with another root type
      // passes every lookup and then throws here.
      return new DisplayMessageBinding((RelativeLayout) rootView, binding_appbar, appstartingLayout,
          checkMark, logo, text);
    }
    // The resource name turns the numeric id of the failed lookup into a readable name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
