/*
 * Binds the three views of one list_item_option row, a check image and two text views, to typed
 * fields under a LinearLayout root. Both inflate overloads end in bind, and bind turns a missing
 * id into a NullPointerException that names the id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class ListItemOptionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView checkImage;

  @NonNull
  public final TextView meta;

  @NonNull
  public final TextView title;

  private ListItemOptionBinding(@NonNull LinearLayout rootView, @NonNull ImageView checkImage,
      @NonNull TextView meta, @NonNull TextView title) {
    this.rootView = rootView;
    this.checkImage = checkImage;
    this.meta = meta;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root's layout_ attributes have no parent to be resolved
    // against. Callers that need those params should use the three-argument form with the real
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_option, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so a null parent together with true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemOptionBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view breaks out with its id.
    int id;
    missingId: {
      id = R.id.checkImage;
      ImageView checkImage = ViewBindings.findChildViewById(rootView, id);
      if (checkImage == null) {
        break missingId;
      }

      id = R.id.meta;
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // All three children were found at this point. Only a root that is not a LinearLayout can
      // still fail, with ClassCastException.
      return new ListItemOptionBinding((LinearLayout) rootView, checkImage, meta, title);
    }
    // A missing meta view, for instance, leaves id equal to R.id.meta, and the thrown message ends
    // with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
