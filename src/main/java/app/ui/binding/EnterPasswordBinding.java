/*
 * Holds the views of the password entry layout: a RelativeLayout root, a TableLayout, a control
 * LinearLayout, a password EditText with a ValidatorTextInputLayout, heading, info and error
 * TextViews, a next button, and a GoogleSignInView with a title and a separate label. inflate
 * creates the tree and hands its root to bind. bind resolves eleven child ids one after another
 * and throws on the first absent one. Callers use the public fields directly. Only bind calls the
 * private constructor, so a built instance has every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.valdeza.turunjoukkoliikenne.views.GoogleSignInView;
import net.milafen.oulunjoukkoliikenne.R;

import androidx.viewbinding.ViewBindings;

public final class EnterPasswordBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout controlLayout;

  @NonNull
  public final TableLayout enterPasswordLayout;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView googleLoginTitle;

  /**
   * Typed by the local variable in bind, so a view of another class under this id fails with
   * ClassCastException at assignment rather than returning null.
   */
  @NonNull
  public final GoogleSignInView googleSignInView;

  @NonNull
  public final TextView infoMessage;

  @NonNull
  public final AppCompatButton nextButton;

  @NonNull
  public final TextView orLabel;

  @NonNull
  public final EditText passwordEdit;

  @NonNull
  public final TextView passwordHeading;

  /**
   * passwordEdit and passwordInput are found independently by id; bind does not check that the
   * EditText sits inside this layout.
   */
  @NonNull
  public final ValidatorTextInputLayout passwordInput;

  private EnterPasswordBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout controlLayout, @NonNull TableLayout enterPasswordLayout,
      @NonNull TextView errorMessage, @NonNull TextView googleLoginTitle,
      @NonNull GoogleSignInView googleSignInView, @NonNull TextView infoMessage,
      @NonNull AppCompatButton nextButton, @NonNull TextView orLabel,
      @NonNull EditText passwordEdit, @NonNull TextView passwordHeading,
      @NonNull ValidatorTextInputLayout passwordInput) {
    // The constructor only stores references. All checks happen in bind, and since the constructor
    // is private, bind is its one caller.
    this.rootView = rootView;
    this.controlLayout = controlLayout;
    this.enterPasswordLayout = enterPasswordLayout;
    this.errorMessage = errorMessage;
    this.googleLoginTitle = googleLoginTitle;
    this.googleSignInView = googleSignInView;
    this.infoMessage = infoMessage;
    this.nextButton = nextButton;
    this.orLabel = orLabel;
    this.passwordEdit = passwordEdit;
    this.passwordHeading = passwordHeading;
    this.passwordInput = passwordInput;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnterPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false here and applied by hand below, so the returned view is
    // the layout's RelativeLayout root even when the caller asked for attachment.
    View root = inflater.inflate(R.layout.fragment_enter_password, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true; otherwise this call fails.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnterPasswordBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before the lookup, so when the break fires, id names the first view in
    // this order that is missing, for example errorMessage when control_layout and
    // enterPasswordLayout were both found.
    missingId: {
      id = R.id.control_layout;
      LinearLayout controlLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlLayout == null) {
        break missingId;
      }

      id = R.id.enterPasswordLayout;
      TableLayout enterPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (enterPasswordLayout == null) {
        break missingId;
      }

      id = R.id.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.googleLoginTitle;
      TextView googleLoginTitle = ViewBindings.findChildViewById(rootView, id);
      if (googleLoginTitle == null) {
        break missingId;
      }

      id = R.id.googleSignInView;
      GoogleSignInView googleSignInView = ViewBindings.findChildViewById(rootView, id);
      if (googleSignInView == null) {
        break missingId;
      }

      id = R.id.infoMessage;
      TextView infoMessage = ViewBindings.findChildViewById(rootView, id);
      if (infoMessage == null) {
        break missingId;
      }

      id = R.id.nextButton;
      AppCompatButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.orLabel;
      TextView orLabel = ViewBindings.findChildViewById(rootView, id);
      if (orLabel == null) {
        break missingId;
      }

      id = R.id.passwordEdit;
      EditText passwordEdit = ViewBindings.findChildViewById(rootView, id);
      if (passwordEdit == null) {
        break missingId;
      }

      id = R.id.passwordHeading;
      TextView passwordHeading = ViewBindings.findChildViewById(rootView, id);
      if (passwordHeading == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      ValidatorTextInputLayout passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      // Reached only after all eleven lookups returned non-null; the cast fails with
      // ClassCastException if the root is not a RelativeLayout.
      return new EnterPasswordBinding((RelativeLayout) rootView, controlLayout,
          enterPasswordLayout, errorMessage, googleLoginTitle, googleSignInView, infoMessage,
          nextButton, orLabel, passwordEdit, passwordHeading, passwordInput);
    }
    // The numeric id is converted back to its resource name so the NullPointerException message
    // identifies the missing view by name instead of by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
