/*
 * Holds typed references to the barcode dialog's root RelativeLayout and its four required child
 * views, built from the dialog_barcode layout. Callers either inflate the layout through an
 * inflate overload, which ends in bind, or pass an existing view tree straight to bind. bind
 * resolves each child by ID and either returns a fully filled binding or throws, so a returned
 * instance never holds a null field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class BarcodeDialogBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final LinearLayout backgroundView;

  @NonNull
  public final ImageView displayBarcodeImage;

  @NonNull
  public final TextView title;

  private BarcodeDialogBinding(@NonNull RelativeLayout rootView, @NonNull Button backButton,
      @NonNull LinearLayout backgroundView, @NonNull ImageView displayBarcodeImage,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backgroundView = backgroundView;
    this.displayBarcodeImage = displayBarcodeImage;
    this.title = title;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BarcodeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root element's layout_ attributes are not turned into LayoutParams
    // at this point.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BarcodeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets the parent supply LayoutParams without adding
    // the view; it is added by hand below. parent must be non-null whenever attachToParent is
    // true, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_barcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BarcodeDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    missingId: {
      // back_button must be a Button in this layout, though ToolbarBackBinding binds the same id as a
      // LinearLayout.
      id = R.id.back_button;
      // The lookup result is cast to Button on assignment, so a different widget type carrying
      // this ID throws ClassCastException rather than being reported as missing.
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.backgroundView;
      LinearLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.displayBarcodeImage;
      ImageView displayBarcodeImage = ViewBindings.findChildViewById(rootView, id);
      if (displayBarcodeImage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new BarcodeDialogBinding((RelativeLayout) rootView, backButton, backgroundView,
          displayBarcodeImage, title);
    }
    // id still holds the ID whose lookup failed: if only title is absent, id equals R.id.title and
    // the message carries that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
