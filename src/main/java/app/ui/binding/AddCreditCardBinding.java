/*
 * Binds the activity_add_credit_card layout: a title, a progress image, an error text and a
 * WebView under a LinearLayout root. inflate creates the layout and delegates to bind. bind
 * resolves each child by id in a fixed order and throws on the first one that is absent, so a
 * returned instance always has every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class AddCreditCardBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView addPaymentTitle;

  @NonNull
  public final ImageView progressImage;

  @NonNull
  public final TextView webErrorView;

  @NonNull
  public final WebView webView;

  private AddCreditCardBinding(@NonNull LinearLayout root, @NonNull TextView addPaymentTitle,
      @NonNull ImageView progressImage, @NonNull TextView webErrorView, @NonNull WebView webView) {
    this.root = root;
    this.addPaymentTitle = addPaymentTitle;
    this.progressImage = progressImage;
    this.webErrorView = webErrorView;
    this.webView = webView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static AddCreditCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddCreditCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; it is added below only when attachToParent is
    // true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_add_credit_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddCreditCardBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.add_payment_title;
      TextView addPaymentTitle = ViewBindings.findChildViewById(rootView, id);
      if (addPaymentTitle == null) {
        break missingId;
      }

      // progressImage is looked up under milafenProgress, so searching the layout for the field name
      // will not find it.
      id = R.id.milafenProgress;
      ImageView progressImage = ViewBindings.findChildViewById(rootView, id);
      if (progressImage == null) {
        break missingId;
      }

      id = R.id.webErrorView;
      TextView webErrorView = ViewBindings.findChildViewById(rootView, id);
      if (webErrorView == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all four lookups. A root of another type
      // passes every lookup and then fails with ClassCastException.
      return new AddCreditCardBinding((LinearLayout) rootView, addPaymentTitle, progressImage,
          webErrorView, webView);
    }
    // If webView is absent, id equals R.id.webView when the break fires, so the message ends with
    // that entry's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
