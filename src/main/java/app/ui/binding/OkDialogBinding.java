/*
 * Holds typed references to the five views of the ok_dialog layout, whose root is a ScrollView.
 * inflate creates the tree, optionally attaches it, and passes it to bind. bind finds a
 * TableLayout, a button, an image and two text views by id and builds the holder only when all are
 * present. Otherwise it throws a NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import net.milafen.oulunjoukkoliikenne.R;

public final class OkDialogBinding {
  /**
   * Root of the dialog content, typed as ScrollView by the cast in bind.
   */
  private final ScrollView root;

  /**
   * Filled from the id named TableLayout.
   */
  public final TableLayout tableLayout;

  public final Button buttonOk;

  public final ImageView imageView;

  public final TextView textMessage;

  public final TextView textTitle;

  private OkDialogBinding(ScrollView rootView, TableLayout tableLayout,
      Button buttonOk, ImageView imageView, TextView textMessage,
      TextView textTitle) {
    this.root = rootView;
    this.tableLayout = tableLayout;
    this.buttonOk = buttonOk;
    this.imageView = imageView;
    this.textMessage = textMessage;
    this.textTitle = textTitle;
  }

  public ScrollView getRoot() {
    return root;
  }

  public static OkDialogBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent and no attaching, returning a tree that is not yet placed in any
    // container.
    return inflate(inflater, null, false);
  }

  public static OkDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attaching is handled by hand so bind always gets the layout root. When attachToParent is
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.ok_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OkDialogBinding bind(View rootView) {
    int id;
    // Each lookup records its id before searching, so a break out of this block leaves the missing
    // view's id for the message.
    missingId: {
      id = R.id.TableLayout;
      TableLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      id = R.id.buttonOk;
      Button buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.text_message;
      TextView textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The root cast happens only after every lookup succeeds; a root that is not a ScrollView
      // throws ClassCastException here.
      return new OkDialogBinding((ScrollView) rootView, tableLayout, buttonOk, imageView,
          textMessage, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported, because the lookups stop at the first null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
