/*
 * Gives typed access to the activity_image_zoom layout: a toolbar subtree wrapped in its own
 * ToolbarBinding, and a TouchImageView. inflate creates the layout and hands its root to bind.
 * bind checks each id in turn and stops at the first absent one with a NullPointerException
 * carrying that id's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.TouchImageView;
import net.milafen.oulunjoukkoliikenne.R;

public final class ImageZoomBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final TouchImageView zoomImageView;

  private ImageZoomBinding(@NonNull LinearLayout rootLayout, @NonNull ToolbarBinding appBar,
      @NonNull TouchImageView zoomImageView) {
    this.rootLayout = rootLayout;
    this.appBar = appBar;
    this.zoomImageView = zoomImageView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ImageZoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageZoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_image_zoom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageZoomBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported below.
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The found appbar view is wrapped by ToolbarBinding.bind before the image view is looked
      // up, so the nested binding is built from that subtree alone.
      ToolbarBinding binding_appBar = ToolbarBinding.bind(appbar);

      id = R.id.imageView;
      TouchImageView zoomImageView = ViewBindings.findChildViewById(rootView, id);
      if (zoomImageView == null) {
        break missingId;
      }

      return new ImageZoomBinding((LinearLayout) rootView, binding_appBar, zoomImageView);
    }
    // id holds whichever lookup failed. For example, if appbar is present but imageView is not,
    // the message names imageView and never appbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
