/*
 * Binds the fragment_cancel_payment_timeout layout. inflate creates the tree and passes its root
 * to bind. bind fetches eight children by id in a fixed order, wrapping the included logo layout
 * in its own binding. The first child that is absent stops binding and raises NullPointerException
 * naming that id.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import net.milafen.oulunjoukkoliikenne.R;

public final class CancelPaymentTimeoutBinding {
  private final RelativeLayout rootView;

  public final ImageView backgroundImage;

  public final Button cancelButton;

  public final CardView cancelCard;

  /**
   * Binding of the layout included under R.id.logo, not the view itself.
   */
  public final LogoGuidelinesBinding logoBinding;

  public final CardView paymentLogo;

  public final TextView progressText;

  public final TextView timeoutText;

  public final TextView timeoutTitle;

  /**
   * Private; only bind calls it, after every argument has been checked for null.
   */
  private CancelPaymentTimeoutBinding(RelativeLayout rootView,
      ImageView backgroundImage, Button cancelButton,
      CardView cancelCard, LogoGuidelinesBinding logoBinding,
      CardView paymentLogo, TextView progressText, TextView timeoutText,
      TextView timeoutTitle) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.cancelButton = cancelButton;
    this.cancelCard = cancelCard;
    this.logoBinding = logoBinding;
    this.paymentLogo = paymentLogo;
    this.progressText = progressText;
    this.timeoutText = timeoutText;
    this.timeoutTitle = timeoutTitle;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Only this three-argument inflate exists, so callers always pass a parent and the flag; the
   * parent may be null only when the flag is false.
   */
  public static CancelPaymentTimeoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater only reads the parent's layout parameters; the root is added by
    // hand below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_cancel_payment_timeout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CancelPaymentTimeoutBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in this order, so if both backgroundImage and cancelButton are absent, only
      // backgroundImage is reported, because the first break ends the block.
      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cancel_card;
      CardView cancelCard = ViewBindings.findChildViewById(rootView, id);
      if (cancelCard == null) {
        break missingId;
      }

      id = R.id.logo;
      View logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }
      // Wrapping happens before payment_logo is checked, so the nested bind runs even when a later
      // id turns out to be missing.
      LogoGuidelinesBinding logoBinding = LogoGuidelinesBinding.bind(logo);

      id = R.id.payment_logo;
      CardView paymentLogo = ViewBindings.findChildViewById(rootView, id);
      if (paymentLogo == null) {
        break missingId;
      }

      id = R.id.progressText;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.timeouttext;
      TextView timeoutText = ViewBindings.findChildViewById(rootView, id);
      if (timeoutText == null) {
        break missingId;
      }

      id = R.id.timeouttitle;
      TextView timeoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (timeoutTitle == null) {
        break missingId;
      }

      // The root is cast only after all eight children were found; a root that is not a
      // RelativeLayout throws ClassCastException here.
      return new CancelPaymentTimeoutBinding((RelativeLayout) rootView, backgroundImage,
          cancelButton, cancelCard, logoBinding, paymentLogo, progressText, timeoutText,
          timeoutTitle);
    }
    // Turns the int id back into its package:id/name form for the message, for example the name of
    // R.id.timeouttitle when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
