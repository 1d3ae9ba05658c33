/*
 * Wraps the zoom dialog layout, whose FrameLayout root holds one TouchImageView. inflate builds
 * the layout and passes its root to bind. bind fails with a NullPointerException naming
 * R.id.imageView if that child is absent, so a returned instance always has its image view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.TouchImageView;
import net.milafen.oulunjoukkoliikenne.R;

public final class ImageZoomDialogBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TouchImageView imageView;

  private ImageZoomDialogBinding(@NonNull FrameLayout rootView, @NonNull TouchImageView imageView) {
    this.rootView = rootView;
    this.imageView = imageView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageZoomDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageZoomDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false so it returns the FrameLayout root itself. Attaching is done by the
    // addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_image_zoom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageZoomDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error.
    int id;
    missingId: {
      id = R.id.imageView;
      // The lookup is typed by the assignment, so a view with this id that is not a TouchImageView
      // fails with a ClassCastException rather than being treated as missing.
      TouchImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The root must be a FrameLayout or the cast throws.
      return new ImageZoomDialogBinding((FrameLayout) rootView, imageView);
    }
    // Only the single lookup can fail, so the message always names the image view id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
