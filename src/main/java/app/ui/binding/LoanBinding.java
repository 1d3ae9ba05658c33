/*
 * Wraps the activity_loan layout, whose LinearLayout root holds a web view, an agreement checkbox
 * inside its own layout, and OK and cancel buttons. inflate builds the view tree, and bind
 * resolves every child by id in a fixed order. bind either returns an instance with all five views
 * set or throws a NullPointerException naming the first id not found. Calling bind alone suits a
 * view the caller has already inflated.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class LoanBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final LinearLayout agreeLayout;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button okButton;

  @NonNull
  public final CheckBox agreeCheckBox;

  @NonNull
  public final WebView webView;

  private LoanBinding(@NonNull LinearLayout rootLayout, @NonNull LinearLayout agreeLayout,
      @NonNull Button cancelButton, @NonNull Button okButton, @NonNull CheckBox agreeCheckBox,
      @NonNull WebView webView) {
    this.rootLayout = rootLayout;
    this.agreeLayout = agreeLayout;
    this.cancelButton = cancelButton;
    this.okButton = okButton;
    this.agreeCheckBox = agreeCheckBox;
    this.webView = webView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static LoanBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent, so the root gets no parent-derived layout
    // parameters and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_loan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoanBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported below.
    int id;
    missingId: {
      id = R.id.agreeLayout;
      LinearLayout agreeLayout = ViewBindings.findChildViewById(rootView, id);
      if (agreeLayout == null) {
        break missingId;
      }

      // Field names differ from ids here: btnCancel, btnOk and cbAgree feed cancelButton, okButton
      // and agreeCheckBox.
      id = R.id.btnCancel;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.btnOk;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.cbAgree;
      CheckBox agreeCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (agreeCheckBox == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root view is cast only once all five children are found, so a root that is not a
      // LinearLayout throws ClassCastException at this step instead.
      return new LoanBinding((LinearLayout) rootView, agreeLayout, cancelButton, okButton,
          agreeCheckBox, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
