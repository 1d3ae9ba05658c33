/*
 * Binds the dialog_finger_print layout's image, button and three text views to fields. inflate
 * creates the tree from the resource and passes it to bind. bind checks each required id in order
 * and throws a NullPointerException with the resource name of the first one that is absent. The
 * inflate method here takes the parent and the attach flag as explicit arguments.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import net.milafen.oulunjoukkoliikenne.R;

public final class FingerPrintDialogBinding {
  private final LinearLayout root;

  public final ImageView biometric;

  /**
   * Not found by id: bind casts the root view to LinearLayout, so this is the same object getRoot
   * returns.
   */
  public final LinearLayout rootLayout;

  public final Button cancelButton;

  public final TextView description;

  public final TextView subtitle;

  public final TextView title;

  private FingerPrintDialogBinding(LinearLayout rootView, ImageView biometric,
      LinearLayout rootLayout, Button cancelButton,
      TextView description, TextView subtitle, TextView title) {
    this.root = rootView;
    this.biometric = biometric;
    this.rootLayout = rootLayout;
    this.cancelButton = cancelButton;
    this.description = description;
    this.subtitle = subtitle;
    this.title = title;
  }

  public LinearLayout getRoot() {
    return root;
  }

  public static FingerPrintDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attaching is done by hand below. A true attachToParent requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.dialog_finger_print, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FingerPrintDialogBinding bind(View rootView) {
    int id;
    // id is set before every lookup, so the error message after this block names whichever view
    // was not found.
    missingId: {
      id = R.id.biometric;
      ImageView biometric = ViewBindings.findChildViewById(rootView, id);
      if (biometric == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout. This runs after the biometric
      // lookup and before the others.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all five looked-up children are non-null.
      return new FingerPrintDialogBinding((LinearLayout) rootView, biometric, rootLayout,
          cancelButton, description, subtitle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message holds the full resource name of the missing id rather than its numeric value.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
