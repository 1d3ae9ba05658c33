/*
 * Holds typed references to a message dialog's ScrollView root, its table, two buttons, title and
 * message text, plus a nested binding for an included image block, built from the message_dialog
 * layout. inflate creates the tree and forwards it to bind, which resolves each child by ID in
 * order. bind returns a binding with every field filled or throws, naming the first ID it did not
 * find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class MessageDialogBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Filled from R.id.TableLayout, an ID spelled like the widget class.
   */
  @NonNull
  public final TableLayout tableLayout;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonOk;

  /**
   * A nested binding for an included block rather than a view; its own bind checks the block's
   * children.
   */
  @NonNull
  public final ImageLayoutShapedBinding imageLayout;

  @NonNull
  public final TextView textMessage;

  @NonNull
  public final TextView textTitle;

  private MessageDialogBinding(@NonNull ScrollView rootView, @NonNull TableLayout tableLayout,
      @NonNull Button buttonCancel, @NonNull Button buttonOk,
      @NonNull ImageLayoutShapedBinding imageLayout, @NonNull TextView textMessage,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.tableLayout = tableLayout;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.imageLayout = imageLayout;
    this.textMessage = textMessage;
    this.textTitle = textTitle;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added to parent by hand only when requested, so parent must be non-null in that
    // case.
    View root = inflater.inflate(R.layout.message_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    missingId: {
      id = R.id.TableLayout;
      TableLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonOk;
      Button buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      // The included block and its image both carry R.id.imageLayout. This lookup must return the
      // outer RelativeLayout. If it returned the ShapeableImageView, ImageLayoutShapedBinding.bind
      // would find no child and throw its missing-view exception.
      View imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }
      // If the included block lacks a child it needs, the exception comes from
      // ImageLayoutShapedBinding.bind, not from the missing-ID message at the end of this method.
      ImageLayoutShapedBinding binding_imageLayout = ImageLayoutShapedBinding.bind(imageLayout);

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

      // The root is cast to ScrollView only after every lookup, so a wrong root type surfaces as
      // ClassCastException once all children are found.
      return new MessageDialogBinding((ScrollView) rootView, tableLayout, buttonCancel, buttonOk,
          binding_imageLayout, textMessage, textTitle);
    }
    // For example, if only text_title is absent, id equals R.id.text_title and the message names
    // that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
