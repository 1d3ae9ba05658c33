/*
 * Maps an already inflated view tree to typed fields: a LinearLayout, a Button, an ImageView, a
 * TextView and the FrameLayout root. The caller must supply the root view, since bind does no
 * inflating. It looks up four children by id in order. If one is missing, it throws a
 * NullPointerException naming that id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import net.milafen.oulunjoukkoliikenne.R;

public final class NoNetworkBinding {
  private final FrameLayout root;

  public final LinearLayout noNetwork;

  /**
   * Same object as root: bind casts the root view instead of looking this up by id.
   */
  public final FrameLayout rootFrame;

  public final Button noNetworkRetryButton;

  public final ImageView productLogo;

  public final TextView usageMessage;

  private NoNetworkBinding(FrameLayout rootView, LinearLayout noNetwork,
      FrameLayout rootFrame, Button noNetworkRetryButton,
      ImageView productLogo, TextView usageMessage) {
    this.root = rootView;
    this.noNetwork = noNetwork;
    this.rootFrame = rootFrame;
    this.noNetworkRetryButton = noNetworkRetryButton;
    this.productLogo = productLogo;
    this.usageMessage = usageMessage;
  }

  public FrameLayout getRoot() {
    return root;
  }

  public static NoNetworkBinding bind(View rootView) {
    int id;
    missingId: {
      // The noNetwork field is filled from the id spelled Nonetwork.
      id = R.id.Nonetwork;
      LinearLayout noNetwork = ViewBindings.findChildViewById(rootView, id);
      if (noNetwork == null) {
        break missingId;
      }

      // Throws ClassCastException if the supplied root is not a FrameLayout. This is checked after
      // the first lookup has succeeded.
      FrameLayout rootFrame = (FrameLayout) rootView;

      id = R.id.noNetworkRetryButton;
      Button noNetworkRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (noNetworkRetryButton == null) {
        break missingId;
      }

      id = R.id.productLogo;
      ImageView productLogo = ViewBindings.findChildViewById(rootView, id);
      if (productLogo == null) {
        break missingId;
      }

      id = R.id.usageMessage;
      TextView usageMessage = ViewBindings.findChildViewById(rootView, id);
      if (usageMessage == null) {
        break missingId;
      }

      // Built only after all four lookups succeed; root and rootFrame receive the same view.
      return new NoNetworkBinding((FrameLayout) rootView, noNetwork, rootFrame, noNetworkRetryButton,
          productLogo, usageMessage);
    }
    // id keeps the value from the lookup that failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
