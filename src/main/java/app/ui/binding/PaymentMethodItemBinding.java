/*
 * Binds a payment method item to a view the caller has already inflated; there is no inflate, so
 * bind is the only way in. bind finds six children by id, takes the root itself as rootContainer,
 * and returns an instance whose fields are all non-null. A missing child throws
 * NullPointerException naming its id.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.milafen.oulunjoukkoliikenne.R;

public final class PaymentMethodItemBinding {
  private final LinearLayout rootView;

  public final LinearLayout accountLayout;

  public final TextView paymentMethodDescription;

  public final ImageView paymentMethodIcon;

  public final TextView paymentMethodTitle;

  public final ImageView paymentSelectorChevron;

  public final LinearLayout paymentView;

  /**
   * Same object as rootView, but public under this name, while rootView stays private behind
   * getRoot.
   */
  public final LinearLayout rootContainer;

  /**
   * Private; only bind calls it, after every child lookup has succeeded.
   */
  private PaymentMethodItemBinding(LinearLayout rootView,
      LinearLayout accountLayout, TextView paymentMethodDescription,
      ImageView paymentMethodIcon, TextView paymentMethodTitle,
      ImageView paymentSelectorChevron, LinearLayout paymentView,
      LinearLayout rootContainer) {
    this.rootView = rootView;
    this.accountLayout = accountLayout;
    this.paymentMethodDescription = paymentMethodDescription;
    this.paymentMethodIcon = paymentMethodIcon;
    this.paymentMethodTitle = paymentMethodTitle;
    this.paymentSelectorChevron = paymentSelectorChevron;
    this.paymentView = paymentView;
    this.rootContainer = rootContainer;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static PaymentMethodItemBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup, so a break leaves it holding the id that was not found.
      id = R.id.accountLayout;
      LinearLayout accountLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountLayout == null) {
        break missingId;
      }

      id = R.id.paymentMethodDescription;
      TextView paymentMethodDescription = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodDescription == null) {
        break missingId;
      }

      id = R.id.paymentMethodIcon;
      ImageView paymentMethodIcon = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodIcon == null) {
        break missingId;
      }

      id = R.id.paymentMethodTitle;
      TextView paymentMethodTitle = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodTitle == null) {
        break missingId;
      }

      id = R.id.paymentSelectorChevron;
      ImageView paymentSelectorChevron = ViewBindings.findChildViewById(rootView, id);
      if (paymentSelectorChevron == null) {
        break missingId;
      }

      id = R.id.paymentView;
      LinearLayout paymentView = ViewBindings.findChildViewById(rootView, id);
      if (paymentView == null) {
        break missingId;
      }

      // The root is cast instead of looked up by id; a view that is not a LinearLayout throws
      // ClassCastException before any instance exists.
      LinearLayout rootContainer = (LinearLayout) rootView;

      return new PaymentMethodItemBinding((LinearLayout) rootView, accountLayout,
          paymentMethodDescription, paymentMethodIcon, paymentMethodTitle, paymentSelectorChevron,
          paymentView, rootContainer);
    }
    // If paymentMethodIcon is missing, id holds R.id.paymentMethodIcon when the block is left, and
    // the message is "Missing required view with ID: " followed by that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
