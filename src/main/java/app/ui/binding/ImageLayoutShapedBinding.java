/*
 * Wraps a RelativeLayout holding a shaped image so callers get the image as a typed field; bind
 * finds the image or throws an exception naming the missing id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * Binds a RelativeLayout holding one ShapeableImageView. It has no inflate, so it is built only by
 * bind on a view found elsewhere.
 */
public final class ImageLayoutShapedBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ShapeableImageView image;

  private ImageLayoutShapedBinding(@NonNull RelativeLayout rootView,
      @NonNull ShapeableImageView image) {
    this.rootView = rootView;
    this.image = image;
  }

  @NonNull
  public static ImageLayoutShapedBinding bind(@NonNull View rootView) {
    // The only required child is the image; a missing one is reported below.
    int id;
    missingId: {
      // The image is looked up by R.id.imageLayout, the same id MessageDialogBinding uses to find
      // this whole block.
      id = R.id.imageLayout;
      // The search runs beneath rootView, so the root itself never matches this id, even if it
      // carries it.
      ShapeableImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The cast runs after the lookup, so a root that is not a RelativeLayout throws
      // ClassCastException only once the image has been found.
      return new ImageLayoutShapedBinding((RelativeLayout) rootView, image);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
