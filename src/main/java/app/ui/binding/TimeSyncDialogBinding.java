/*
 * Binds the time_sync_dialog layout: a ScrollView root with a TableLayout, OK and Cancel buttons,
 * clock and logo images, and title and message texts. The one-argument inflate delegates to the
 * three-argument one. That overload inflates the layout and passes the root to bind. bind resolves
 * the seven ids in order and returns a binding with every field set, or throws naming the first id
 * it could not find.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class TimeSyncDialogBinding {
  @NonNull
  private final ScrollView root;

  /**
   * The field is named TableLayout, like its type. In type positions the name still means the
   * widget class, so the constructor parameter and the local in bind can share it.
   */
  @NonNull
  public final TableLayout TableLayout;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final ImageView imageViewClock;

  @NonNull
  public final ImageView imageViewLogo;

  @NonNull
  public final TextView textMessage;

  @NonNull
  public final TextView textTitle;

  /**
   * Private, so instances come only from bind, after every argument has been found.
   */
  private TimeSyncDialogBinding(@NonNull ScrollView root, @NonNull TableLayout TableLayout,
      @NonNull Button buttonCancel, @NonNull Button buttonOk, @NonNull ImageView imageViewClock,
      @NonNull ImageView imageViewLogo, @NonNull TextView textMessage,
      @NonNull TextView textTitle) {
    this.root = root;
    this.TableLayout = TableLayout;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.imageViewClock = imageViewClock;
    this.imageViewLogo = imageViewLogo;
    this.textMessage = textMessage;
    this.textTitle = textTitle;
  }

  @NonNull
  public static TimeSyncDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is created with no parent, gets no
    // parent-derived layout parameters, and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimeSyncDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the root is added below only when attachToParent is true, which
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.time_sync_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimeSyncDialogBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.TableLayout;
      TableLayout TableLayout = ViewBindings.findChildViewById(rootView, id);
      if (TableLayout == null) {
        break missingId;
      }

      // buttonCancel is looked up before buttonOk, so if both are missing the error names
      // buttonCancel.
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

      id = R.id.imageViewClock;
      ImageView imageViewClock = ViewBindings.findChildViewById(rootView, id);
      if (imageViewClock == null) {
        break missingId;
      }

      id = R.id.imageViewLogo;
      ImageView imageViewLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageViewLogo == null) {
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

      // The root is cast to ScrollView only after all seven lookups. A root of another type fails
      // here with ClassCastException.
      return new TimeSyncDialogBinding((ScrollView) rootView, TableLayout, buttonCancel, buttonOk,
          imageViewClock, imageViewLogo, textMessage, textTitle);
    }
    // If text_title is the only missing view, id holds R.id.text_title here, because every earlier
    // lookup succeeded and reassigned id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
