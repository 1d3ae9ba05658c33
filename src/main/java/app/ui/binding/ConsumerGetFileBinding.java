/*
 * Holds typed references to the views of the activity_consumergetfile layout so callers do not
 * repeat view lookups. Either inflate call builds the view tree, attaches it if asked, and passes
 * it to bind. bind looks up each required child by id and builds the holder only when every one is
 * found. If any child is absent, bind throws a NullPointerException naming the first missing id.
 * The rootLayout field and getRoot return the same root LinearLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import net.milafen.oulunjoukkoliikenne.R;

public final class ConsumerGetFileBinding {
  /**
   * Top-level view of the inflated layout, returned by getRoot.
   */
  private final LinearLayout root;

  public final TextView actionBack;

  /**
   * Not looked up by id: bind casts the root view itself, so this is the same object as root.
   */
  public final LinearLayout rootLayout;

  public final LinearLayout appbar;

  public final LinearLayout backButton;

  public final RelativeLayout container;

  public final LinearLayout printButton;

  public final ImageView toolbarLogo;

  private ConsumerGetFileBinding(LinearLayout rootView, TextView actionBack,
      LinearLayout rootLayout, LinearLayout appbar,
      LinearLayout backButton, RelativeLayout container,
      LinearLayout printButton, ImageView toolbarLogo) {
    this.root = rootView;
    this.actionBack = actionBack;
    this.rootLayout = rootLayout;
    this.appbar = appbar;
    this.backButton = backButton;
    this.container = container;
    this.printButton = printButton;
    this.toolbarLogo = toolbarLogo;
  }

  public LinearLayout getRoot() {
    return root;
  }

  /**
   * With a null parent, the XML root's layout parameters are not resolved against any container,
   * and nothing is attached.
   */
  public static ConsumerGetFileBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ConsumerGetFileBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attaching is done by hand below, so bind sees
    // the same tree either way. When attachToParent is true, parent must be non-null or the
    // addView call throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_consumergetfile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ConsumerGetFileBinding bind(View rootView) {
    int id;
    // Each step stores its id before searching, so when a lookup returns null and breaks out of
    // this labeled block, id still names the missing view. Example: if action_back is found but
    // appbar is not, id holds R.id.appbar when control reaches the throw below.
    missingId: {
      id = R.id.action_back;
      TextView actionBack = ViewBindings.findChildViewById(rootView, id);
      if (actionBack == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout; this happens after the
      // action_back check and before the remaining lookups.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.appbar;
      LinearLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.back_button;
      LinearLayout backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.container;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.print_button;
      LinearLayout printButton = ViewBindings.findChildViewById(rootView, id);
      if (printButton == null) {
        break missingId;
      }

      id = R.id.toolbar_logo;
      ImageView toolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogo == null) {
        break missingId;
      }

      return new ConsumerGetFileBinding((LinearLayout) rootView, actionBack, rootLayout, appbar,
          backButton, container, printButton, toolbarLogo);
    }
    // getResourceName turns the numeric id into its full resource name, so the message names the
    // view instead of showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
