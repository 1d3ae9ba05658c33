/*
 * Wraps an already inflated view whose root is a LinearLayout holding an ImageView with id
 * brandLogo. Callers pass that view to bind, which returns the binding or throws when the id is
 * absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class BrandLogoBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final ImageView brandLogo;

  private BrandLogoBinding(@NonNull LinearLayout root, @NonNull ImageView brandLogo) {
    this.root = root;
    this.brandLogo = brandLogo;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static BrandLogoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.brandLogo;
      ImageView brandLogo = ViewBindings.findChildViewById(rootView, id);
      if (brandLogo == null) {
        break missingId;
      }

      // The cast comes after the lookup, so a wrong root type shows up as ClassCastException, not
      // as the missing-view error.
      return new BrandLogoBinding((LinearLayout) rootView, brandLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
