/*
 * Gives typed access to the views of the dialog_delete_account layout: three buttons, a PIN text
 * field, a row of eight small views and two text labels. inflate creates the tree and calls bind,
 * which finds fifteen required children in order and only then wraps them together with the
 * ConstraintLayout root. The eight dot views are kept as plain View, so callers can use only View
 * methods on them without casting. If any id is absent, binding ends with a NullPointerException
 * naming the first one not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import net.milafen.oulunjoukkoliikenne.R;

public final class DeleteAccountDialogBinding {
  /**
   * Root of the dialog layout, cast from the inflated view in bind.
   */
  private final ConstraintLayout root;

  public final Button btnCancel;

  public final Button btnOk;

  public final Button btnUseBiometric;

  /**
   * dot1Circle to dot4Circle and pinDot1 to pinDot4 are eight separate views, each required by
   * bind even though none needs a more specific type.
   */
  public final View dot1Circle;

  public final View dot2Circle;

  public final View dot3Circle;

  public final View dot4Circle;

  /**
   * Editable PIN field; bind requires it to be an EditText or a subclass of it.
   */
  public final EditText edtPin;

  /**
   * Container looked up by its own id. It is held separately from the eight dot views, which bind
   * also finds directly under the root.
   */
  public final LinearLayout layoutDots;

  public final View pinDot1;

  public final View pinDot2;

  public final View pinDot3;

  public final View pinDot4;

  public final TextView txtTitle;

  public final TextView txtWarning;

  private DeleteAccountDialogBinding(ConstraintLayout rootView, Button btnCancel,
      Button btnOk, Button btnUseBiometric, View dot1Circle,
      View dot2Circle, View dot3Circle, View dot4Circle,
      EditText edtPin, LinearLayout layoutDots, View pinDot1,
      View pinDot2, View pinDot3, View pinDot4,
      TextView txtTitle, TextView txtWarning) {
    this.root = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.btnUseBiometric = btnUseBiometric;
    this.dot1Circle = dot1Circle;
    this.dot2Circle = dot2Circle;
    this.dot3Circle = dot3Circle;
    this.dot4Circle = dot4Circle;
    this.edtPin = edtPin;
    this.layoutDots = layoutDots;
    this.pinDot1 = pinDot1;
    this.pinDot2 = pinDot2;
    this.pinDot3 = pinDot3;
    this.pinDot4 = pinDot4;
    this.txtTitle = txtTitle;
    this.txtWarning = txtWarning;
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  public static DeleteAccountDialogBinding inflate(LayoutInflater inflater) {
    // Detached inflation: no parent is passed and nothing is attached, which suits content built
    // for a dialog window rather than placed inside an existing view group.
    return inflate(inflater, null, false);
  }

  public static DeleteAccountDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater so the view passed to bind is always this layout's
    // root, never the parent. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.dialog_delete_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DeleteAccountDialogBinding bind(View rootView) {
    int id;
    // Each lookup writes its id before searching, so breaking out of this block leaves the failing
    // id in place for the message below.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOk;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.btnUseBiometric;
      Button btnUseBiometric = ViewBindings.findChildViewById(rootView, id);
      if (btnUseBiometric == null) {
        break missingId;
      }

      id = R.id.dot1Circle;
      // Typed as View, so any view class declared for dot1Circle in the layout passes this lookup.
      View dot1Circle = ViewBindings.findChildViewById(rootView, id);
      if (dot1Circle == null) {
        break missingId;
      }

      id = R.id.dot2Circle;
      View dot2Circle = ViewBindings.findChildViewById(rootView, id);
      if (dot2Circle == null) {
        break missingId;
      }

      id = R.id.dot3Circle;
      View dot3Circle = ViewBindings.findChildViewById(rootView, id);
      if (dot3Circle == null) {
        break missingId;
      }

      id = R.id.dot4Circle;
      View dot4Circle = ViewBindings.findChildViewById(rootView, id);
      if (dot4Circle == null) {
        break missingId;
      }

      id = R.id.edtPin;
      EditText edtPin = ViewBindings.findChildViewById(rootView, id);
      if (edtPin == null) {
        break missingId;
      }

      id = R.id.layoutDots;
      LinearLayout layoutDots = ViewBindings.findChildViewById(rootView, id);
      if (layoutDots == null) {
        break missingId;
      }

      id = R.id.pinDot1;
      View pinDot1 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot1 == null) {
        break missingId;
      }

      id = R.id.pinDot2;
      View pinDot2 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot2 == null) {
        break missingId;
      }

      id = R.id.pinDot3;
      View pinDot3 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot3 == null) {
        break missingId;
      }

      id = R.id.pinDot4;
      View pinDot4 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot4 == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txtWarning;
      TextView txtWarning = ViewBindings.findChildViewById(rootView, id);
      if (txtWarning == null) {
        break missingId;
      }

      // The cast to ConstraintLayout comes only after all fifteen lookups succeed, so a wrong root
      // type is reported as ClassCastException rather than as a missing view.
      return new DeleteAccountDialogBinding((ConstraintLayout) rootView, btnCancel, btnOk,
          btnUseBiometric, dot1Circle, dot2Circle, dot3Circle, dot4Circle, edtPin, layoutDots,
          pinDot1, pinDot2, pinDot3, pinDot4, txtTitle, txtWarning);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Because the lookups stop at the first null, the message names only one missing view even if
    // several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
