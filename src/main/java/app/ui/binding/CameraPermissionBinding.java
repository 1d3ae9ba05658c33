/*
 * Wraps the fragment_camera_permission layout in one object whose final fields point at its
 * toolbar, button, logo, texts, layouts and type icon. inflate builds the view tree and hands its
 * root to bind. bind looks up each required child by id in a fixed order. It either returns a
 * fully filled instance or throws, naming the first id it could not find.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.milafen.oulunjoukkoliikenne.R;

public final class CameraPermissionBinding {
  /**
   * Same object that was passed to bind, cast to ScrollView, and reachable only through getRoot.
   */
  private final ScrollView rootView;

  /**
   * Holds the binding of the included toolbar layout found under R.id.appbar, not the raw view.
   */
  public final ToolbarBinding appBar;

  public final Button continueButton;

  public final ImageView logo;

  public final TextView permissionHeader;

  public final LinearLayout permissionLayout;

  public final TextView permissionText;

  public final RelativeLayout relativeLayout;

  public final ImageView typeIcon;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private CameraPermissionBinding(ScrollView rootView, ToolbarBinding appBar,
      Button continueButton, ImageView logo, TextView permissionHeader,
      LinearLayout permissionLayout, TextView permissionText,
      RelativeLayout relativeLayout, ImageView typeIcon) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.continueButton = continueButton;
    this.logo = logo;
    this.permissionHeader = permissionHeader;
    this.permissionLayout = permissionLayout;
    this.permissionText = permissionText;
    this.relativeLayout = relativeLayout;
    this.typeIcon = typeIcon;
  }

  public ScrollView getRoot() {
    return rootView;
  }

  public static CameraPermissionBinding inflate(LayoutInflater inflater) {
    // A null parent and a false flag build the tree detached, with no layout parameters taken from
    // a parent.
    return inflate(inflater, null, false);
  }

  public static CameraPermissionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; addView below does it, so a true flag with a null
    // parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.fragment_camera_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CameraPermissionBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each id is stored before its lookup, so a break leaves id pointing at the view that was
      // missing.
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The included toolbar is wrapped right after it is found, before any later id is checked.
      ToolbarBinding appBar = ToolbarBinding.bind(appbar);

      id = R.id.continueButton;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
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
      ImageView typeIcon = ViewBindings.findChildViewById(rootView, id);
      if (typeIcon == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the cast throws ClassCastException if the
      // root is not a ScrollView.
      return new CameraPermissionBinding((ScrollView) rootView, appBar, continueButton, logo,
          permissionHeader, permissionLayout, permissionText, relativeLayout, typeIcon);
    }
    // For example, if appbar and continueButton exist but logo does not, id still holds R.id.logo
    // here, and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
