/*
 * Binds an already inflated error layout by looking up its description text, inner constraint
 * layout, OK button and logo image by id, in that order. bind then wraps them with the root frame
 * in one instance. No inflate method exists here, so the caller must supply the view, and its root
 * must be a FrameLayout. The first child not found ends the lookup, and its id is named in the
 * NullPointerException.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class ErrorLayoutBinding {
  @NonNull
  private final FrameLayout rootFrame;

  @NonNull
  public final TextView errorDesc;

  @NonNull
  public final ConstraintLayout errorLayout;

  @NonNull
  public final Button errorOkButton;

  /**
   * Same object as rootFrame, because both are assigned from the cast root view in bind.
   */
  @NonNull
  public final FrameLayout errorFrame;

  @NonNull
  public final ImageView productLogo;

  private ErrorLayoutBinding(@NonNull FrameLayout rootFrame, @NonNull TextView errorDesc,
      @NonNull ConstraintLayout errorLayout, @NonNull Button errorOkButton,
      @NonNull FrameLayout errorFrame, @NonNull ImageView productLogo) {
    this.rootFrame = rootFrame;
    this.errorDesc = errorDesc;
    this.errorLayout = errorLayout;
    this.errorOkButton = errorOkButton;
    this.errorFrame = errorFrame;
    this.productLogo = productLogo;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootFrame;
  }

  @NonNull
  public static ErrorLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported below.
    int id;
    missingId: {
      id = R.id.errorDesc;
      TextView errorDesc = ViewBindings.findChildViewById(rootView, id);
      if (errorDesc == null) {
        break missingId;
      }

      id = R.id.errorLayout;
      ConstraintLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }

      id = R.id.errorOkButton;
      Button errorOkButton = ViewBindings.findChildViewById(rootView, id);
      if (errorOkButton == null) {
        break missingId;
      }

      // The root cannot be found through findChildViewById, which looks only below it, so it is
      // cast instead. This cast sits between lookups, so a wrong root type throws
      // ClassCastException before productLogo is checked.
      FrameLayout errorFrame = (FrameLayout) rootView;

      id = R.id.productLogo;
      ImageView productLogo = ViewBindings.findChildViewById(rootView, id);
      if (productLogo == null) {
        break missingId;
      }

      return new ErrorLayoutBinding((FrameLayout) rootView, errorDesc, errorLayout, errorOkButton,
          errorFrame, productLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
