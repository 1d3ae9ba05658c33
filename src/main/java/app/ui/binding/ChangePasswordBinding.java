/*
 * Holds typed references to the change-password screen's ScrollView root and its required
 * children, built from the activity_change_password layout. inflate produces the view tree and
 * hands it to bind, or callers pass an existing tree to bind directly. bind looks children up by
 * ID in a fixed order and wraps the two included blocks, appbar and progress_spinner, in their own
 * binding classes. A returned instance has every field set; otherwise bind throws, naming the
 * first ID it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.milafen.oulunjoukkoliikenne.R;

public final class ChangePasswordBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ScrollView scrollView;

  /**
   * A nested binding for the included toolbar rather than a view; its inner views are reached
   * through ToolbarBinding's own fields.
   */
  @NonNull
  public final ToolbarBinding appbar;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final EditText edNewPassword;

  @NonNull
  public final ValidatorTextInputLayout edNewPasswordInput;

  @NonNull
  public final ValidatorTextInputLayout edOldPasswordInput;

  @NonNull
  public final EditText edPassword;

  @NonNull
  public final ImageView imageView;

  /**
   * A nested binding for the included spinner block, built by ProgressSpinnerBinding.bind from the
   * view carrying R.id.progress_spinner.
   */
  @NonNull
  public final ProgressSpinnerBinding progressSpinner;

  @NonNull
  public final LinearLayout subLayout;

  @NonNull
  public final TextView textMessage;

  @NonNull
  public final TextView titleText;

  private ChangePasswordBinding(@NonNull ScrollView rootView, @NonNull ScrollView scrollView,
      @NonNull ToolbarBinding appbar, @NonNull Button buttonOk, @NonNull EditText edNewPassword,
      @NonNull ValidatorTextInputLayout edNewPasswordInput,
      @NonNull ValidatorTextInputLayout edOldPasswordInput, @NonNull EditText edPassword,
      @NonNull ImageView imageView, @NonNull ProgressSpinnerBinding progressSpinner,
      @NonNull LinearLayout subLayout, @NonNull TextView textMessage,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.appbar = appbar;
    this.buttonOk = buttonOk;
    this.edNewPassword = edNewPassword;
    this.edNewPasswordInput = edNewPasswordInput;
    this.edOldPasswordInput = edOldPasswordInput;
    this.edPassword = edPassword;
    this.imageView = imageView;
    this.progressSpinner = progressSpinner;
    this.subLayout = subLayout;
    this.textMessage = textMessage;
    this.titleText = titleText;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false here so the parent only supplies LayoutParams; the view is
    // added below when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_change_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangePasswordBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a ScrollView fails with
      // ClassCastException before any missing-ID check runs.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.appbar;
      View appbarView = ViewBindings.findChildViewById(rootView, id);
      if (appbarView == null) {
        break missingId;
      }
      // This method reports only a missing appbar view; checks on views inside it belong to
      // ToolbarBinding.bind, and any exception from there passes through unchanged.
      ToolbarBinding appbar = ToolbarBinding.bind(appbarView);

      id = R.id.buttonOk;
      Button buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.edNewPassword;
      EditText edNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (edNewPassword == null) {
        break missingId;
      }

      id = R.id.edNewPasswordInput;
      // The result is cast to ValidatorTextInputLayout on assignment, so another widget type under
      // this ID throws ClassCastException instead of counting as missing.
      ValidatorTextInputLayout edNewPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (edNewPasswordInput == null) {
        break missingId;
      }

      id = R.id.edOldPasswordInput;
      ValidatorTextInputLayout edOldPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (edOldPasswordInput == null) {
        break missingId;
      }

      id = R.id.edPassword;
      EditText edPassword = ViewBindings.findChildViewById(rootView, id);
      if (edPassword == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.progress_spinner;
      View progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }
      // The wrapped binding, not the raw spinner view, is what the constructor receives for
      // progressSpinner.
      ProgressSpinnerBinding binding_progressSpinner = ProgressSpinnerBinding.bind(progressSpinner);

      id = R.id.subLayout;
      LinearLayout subLayout = ViewBindings.findChildViewById(rootView, id);
      if (subLayout == null) {
        break missingId;
      }

      id = R.id.text_message;
      TextView textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ChangePasswordBinding((ScrollView) rootView, scrollView, appbar, buttonOk,
          edNewPassword, edNewPasswordInput, edOldPasswordInput, edPassword, imageView,
          binding_progressSpinner, subLayout, textMessage, titleText);
    }
    // With eleven lookups in order, a layout lacking both buttonOk and titleText reports only
    // buttonOk; the later one surfaces once the earlier is present.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
