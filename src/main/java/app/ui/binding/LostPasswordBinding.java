/*
 * Binds the activity_lost_password screen. inflate builds the layout, and bind resolves fifteen
 * children by id, top to bottom, into final fields. Two of those children are included layouts,
 * each wrapped in its own binding. Binding is all or nothing: the first id whose view is absent
 * ends the labelled block, and the method throws NullPointerException with that id's resource
 * name. No partly filled instance is ever returned.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.milafen.oulunjoukkoliikenne.R;

public final class LostPasswordBinding {
  private final FrameLayout rootView;

  /**
   * The field shares its name with its type. Java keeps type names and variable names apart, so
   * both uses compile, and the same holds for TextView below.
   */
  public final TableLayout TableLayout;

  public final TextView TextView;

  public final ImageView appStartBackgroundImage;

  public final AppBarLayout appbar;

  public final Button buttonCancel;

  public final Button buttonOk;

  public final EditText edEmail;

  public final ValidatorTextInputLayout edEmailInput;

  /**
   * Holds the binding of the layout included under R.id.imageView, not the view itself; spinner
   * works the same way with ProgressSpinnerBinding.
   */
  public final ImageLayoutBinding imageView;

  public final TextView lostPasswordDesc;

  public final TextView messageText;

  public final ProgressSpinnerBinding spinner;

  public final RelativeLayout subLayout;

  public final Toolbar toolbar;

  public final ImageView toolbarLogo;

  /**
   * Private; parameter order matches the field order and the single call at the end of bind.
   */
  private LostPasswordBinding(FrameLayout rootView, TableLayout TableLayout,
      TextView TextView, ImageView appStartBackgroundImage,
      AppBarLayout appbar, Button buttonCancel, Button buttonOk,
      EditText edEmail, ValidatorTextInputLayout edEmailInput,
      ImageLayoutBinding imageView, TextView lostPasswordDesc,
      TextView messageText, ProgressSpinnerBinding spinner,
      RelativeLayout subLayout, Toolbar toolbar, ImageView toolbarLogo) {
    this.rootView = rootView;
    this.TableLayout = TableLayout;
    this.TextView = TextView;
    this.appStartBackgroundImage = appStartBackgroundImage;
    this.appbar = appbar;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.edEmail = edEmail;
    this.edEmailInput = edEmailInput;
    this.imageView = imageView;
    this.lostPasswordDesc = lostPasswordDesc;
    this.messageText = messageText;
    this.spinner = spinner;
    this.subLayout = subLayout;
    this.toolbar = toolbar;
    this.toolbarLogo = toolbarLogo;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static LostPasswordBinding inflate(LayoutInflater inflater) {
    // Builds a detached tree: no parent means no parent layout parameters, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  public static LostPasswordBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false is always passed here; attaching is done by addView below, which needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_lost_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LostPasswordBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each id is assigned before its lookup, so when the block is left, id names the view that
      // was not found.
      id = R.id.TableLayout;
      TableLayout TableLayout = ViewBindings.findChildViewById(rootView, id);
      if (TableLayout == null) {
        break missingId;
      }

      id = R.id.TextView;
      // The local takes the type's name, yet later declarations such as TextView lostPasswordDesc
      // still compile, because a name in a declaration's type position is read as a type.
      TextView TextView = ViewBindings.findChildViewById(rootView, id);
      if (TextView == null) {
        break missingId;
      }

      id = R.id.appStartBackgroundImage;
      ImageView appStartBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (appStartBackgroundImage == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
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

      id = R.id.edEmail;
      EditText edEmail = ViewBindings.findChildViewById(rootView, id);
      if (edEmail == null) {
        break missingId;
      }

      id = R.id.edEmailInput;
      ValidatorTextInputLayout edEmailInput = ViewBindings.findChildViewById(rootView, id);
      if (edEmailInput == null) {
        break missingId;
      }

      id = R.id.imageView;
      View imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }
      // The included view is wrapped at once, and the wrapper, not the view, is what reaches the
      // constructor and the imageView field.
      ImageLayoutBinding imageViewBinding = ImageLayoutBinding.bind(imageView);

      id = R.id.lostPasswordDesc;
      TextView lostPasswordDesc = ViewBindings.findChildViewById(rootView, id);
      if (lostPasswordDesc == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.spinner;
      View spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }
      // Same as imageView: the spinner field receives this wrapper rather than the found view.
      ProgressSpinnerBinding spinnerBinding = ProgressSpinnerBinding.bind(spinner);

      id = R.id.subLayout;
      RelativeLayout subLayout = ViewBindings.findChildViewById(rootView, id);
      if (subLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_logo;
      ImageView toolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogo == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeeded; the cast throws ClassCastException if
      // the root is not a FrameLayout.
      return new LostPasswordBinding((FrameLayout) rootView, TableLayout, TextView,
          appStartBackgroundImage, appbar, buttonCancel, buttonOk, edEmail, edEmailInput,
          imageViewBinding, lostPasswordDesc, messageText, spinnerBinding, subLayout, toolbar,
          toolbarLogo);
    }
    // If only toolbar_logo is missing, fourteen lookups succeed and id ends as R.id.toolbar_logo,
    // which the message names. The wrappers already built for imageView and spinner are simply
    // dropped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
