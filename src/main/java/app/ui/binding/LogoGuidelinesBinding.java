/*
 * Wraps a ConstraintLayout holding two Guideline views and a logo ImageView. With no inflate
 * methods, it can only bind a view tree that already exists, inflated elsewhere. bind looks up the
 * three children and returns a binding, or throws, naming the first absent ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class LogoGuidelinesBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  /**
   * Filled from a resource ID whose name differs from this field's name.
   */
  @NonNull
  public final ImageView brandLogo;

  private LogoGuidelinesBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guidelineEnd,
      @NonNull Guideline guidelineStart, @NonNull ImageView brandLogo) {
    this.rootView = rootView;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.brandLogo = brandLogo;
  }

  @NonNull
  public static LogoGuidelinesBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    missingId: {
      id = R.id.guidelineEnd;
      // The result is cast to Guideline on assignment, so another view type under this ID throws
      // ClassCastException rather than being reported missing.
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guidelineStart;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.milafenLogo;
      ImageView brandLogo = ViewBindings.findChildViewById(rootView, id);
      if (brandLogo == null) {
        break missingId;
      }

      // The root is cast only here, after all three lookups, so a wrong root type shows up as
      // ClassCastException only once every child exists.
      return new LogoGuidelinesBinding((ConstraintLayout) rootView, guidelineEnd, guidelineStart,
          brandLogo);
    }
    // If both guidelines are absent, only guidelineEnd is reported because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
