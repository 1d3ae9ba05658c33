/*
 * Holds typed references to the permissions screen's LinearLayout root and ten required child
 * views, built from the fragment_permissions layout. There is no one-argument inflate here, so
 * callers always state a parent and attach flag; inflate then hands the new tree to bind. bind
 * resolves each child by ID in a fixed order and either returns a binding with every field set or
 * throws, naming the first ID it did not find.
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

public final class PermissionsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final ImageView locationOffIcon;

  @NonNull
  public final ImageView locationOnIcon;

  @NonNull
  public final LinearLayout locationPermissionLayout;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView permissionHeader;

  @NonNull
  public final LinearLayout permissionLayout;

  @NonNull
  public final TextView permissionText;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final ImageView type;

  private PermissionsBinding(@NonNull LinearLayout rootView, @NonNull Button continueButton,
      @NonNull ImageView locationOffIcon, @NonNull ImageView locationOnIcon,
      @NonNull LinearLayout locationPermissionLayout, @NonNull ImageView logo,
      @NonNull TextView permissionHeader, @NonNull LinearLayout permissionLayout,
      @NonNull TextView permissionText, @NonNull RelativeLayout relativeLayout,
      @NonNull ImageView type) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.locationOffIcon = locationOffIcon;
    this.locationOnIcon = locationOnIcon;
    this.locationPermissionLayout = locationPermissionLayout;
    this.logo = logo;
    this.permissionHeader = permissionHeader;
    this.permissionLayout = permissionLayout;
    this.permissionText = permissionText;
    this.relativeLayout = relativeLayout;
    this.type = type;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * A caller with no parent passes null and false; passing true with a null parent makes addView
   * throw a NullPointerException.
   */
  @NonNull
  public static PermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the parent only supplies LayoutParams; attaching, when asked, is done
    // by the addView call below.
    View root = inflater.inflate(R.layout.fragment_permissions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    missingId: {
      id = R.id.continueButton;
      // The result is cast to Button on assignment, so another widget type under this ID throws
      // ClassCastException rather than being reported as missing.
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.locationOffIcon;
      ImageView locationOffIcon = ViewBindings.findChildViewById(rootView, id);
      if (locationOffIcon == null) {
        break missingId;
      }

      id = R.id.locationOnIcon;
      ImageView locationOnIcon = ViewBindings.findChildViewById(rootView, id);
      if (locationOnIcon == null) {
        break missingId;
      }

      id = R.id.locationPermissionLayout;
      LinearLayout locationPermissionLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationPermissionLayout == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.permissionHeader;
      TextView permissionHeader = ViewBindings.findChildViewById(rootView, id);
      if (permissionHeader == null) {
        break missingId;
      }

      id = R.id.permissionLayout;
      // permissionLayout and locationPermissionLayout are separate IDs and both must be present.
      LinearLayout permissionLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionLayout == null) {
        break missingId;
      }

      id = R.id.permissionText;
      TextView permissionText = ViewBindings.findChildViewById(rootView, id);
      if (permissionText == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.type;
      // Filled from R.id.type; the field keeps the ID's name.
      ImageView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      // The root cast to LinearLayout comes last, so it is reached only when all ten children
      // exist.
      return new PermissionsBinding((LinearLayout) rootView, continueButton, locationOffIcon,
          locationOnIcon, locationPermissionLayout, logo, permissionHeader, permissionLayout,
          permissionText, relativeLayout, type);
    }
    // Lookups stop at the first gap: a layout missing both logo and type reports only logo, and
    // type surfaces once logo is present.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
