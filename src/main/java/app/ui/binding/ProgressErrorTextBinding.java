/*
 * Wraps a LinearLayout containing one TextView, so the loading screen binding can reach the text
 * through a single field. bind requires the loadingText child and throws a NullPointerException
 * naming that id if it is absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class ProgressErrorTextBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView loadingText;

  private ProgressErrorTextBinding(@NonNull LinearLayout root, @NonNull TextView loadingText) {
    this.root = root;
    this.loadingText = loadingText;
  }

  @NonNull
  public static ProgressErrorTextBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported below.
    int id;
    missingId: {
      id = R.id.loadingText;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      // The root is cast after the child check, so a root that is not a LinearLayout throws
      // ClassCastException.
      return new ProgressErrorTextBinding((LinearLayout) rootView, loadingText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
