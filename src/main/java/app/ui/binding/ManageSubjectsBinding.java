/*
 * Binds the subject management layout: a RelativeLayout root holding a toolbar include wrapped by
 * ToolbarBackBinding, a buttons LinearLayout, five subject buttons, a select/delete button, a
 * background ImageView and a TextView. Two inflate overloads feed bind; the one-argument form
 * delegates with no parent. bind checks ten ids in a fixed order, converting the toolbar view into
 * its own binding along the way, and throws NullPointerException naming the first id it cannot
 * find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.milafen.oulunjoukkoliikenne.R;

import androidx.viewbinding.ViewBindings;

public final class ManageSubjectsBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ToolbarBackBinding appBar;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final Button selectDeleteButton;

  @NonNull
  public final ImageView serviceInfoBackgroundImage;

  @NonNull
  public final Button subjButton1;

  @NonNull
  public final Button subjButton2;

  @NonNull
  public final Button subjButton3;

  @NonNull
  public final Button subjButton4;

  @NonNull
  public final Button subjButton5;

  @NonNull
  public final TextView textViewForBtns;

  private ManageSubjectsBinding(@NonNull RelativeLayout rootView, @NonNull ToolbarBackBinding appBar,
      @NonNull LinearLayout buttons, @NonNull Button selectDeleteButton,
      @NonNull ImageView serviceInfoBackgroundImage, @NonNull Button subjButton1,
      @NonNull Button subjButton2, @NonNull Button subjButton3, @NonNull Button subjButton4,
      @NonNull Button subjButton5, @NonNull TextView textViewForBtns) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.buttons = buttons;
    this.selectDeleteButton = selectDeleteButton;
    this.serviceInfoBackgroundImage = serviceInfoBackgroundImage;
    this.subjButton1 = subjButton1;
    this.subjButton2 = subjButton2;
    this.subjButton3 = subjButton3;
    this.subjButton4 = subjButton4;
    this.subjButton5 = subjButton5;
    this.textViewForBtns = textViewForBtns;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManageSubjectsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, parent is never dereferenced, but the inflater
    // then has no parent to build layout parameters for the root from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManageSubjectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the RelativeLayout root itself rather than parent, which
    // is what bind casts.
    View root = inflater.inflate(R.layout.activity_service_info_manage_subjects, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManageSubjectsBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each lookup, so after a break it names the view that was absent.
    missingId: {
      id = R.id.appbar;
      // Fetched as a plain View because it is not stored directly; the null check must come first
      // so that ToolbarBackBinding.bind never receives null.
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // Wraps the include with ToolbarBackBinding, not the ToolbarBinding that RepurchaseBinding uses
      // for the same appbar id.
      ToolbarBackBinding appBar = ToolbarBackBinding.bind(appbar);

      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      // The resource id select_delete maps to the field selectDeleteButton; the id name and the
      // field name differ.
      id = R.id.select_delete;
      Button selectDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (selectDeleteButton == null) {
        break missingId;
      }

      id = R.id.serviceInfoBackgroundImage;
      ImageView serviceInfoBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (serviceInfoBackgroundImage == null) {
        break missingId;
      }

      // The five subject buttons each have their own id and field. Adding a sixth means a new id,
      // field, constructor parameter and lookup step here.
      id = R.id.subj_button1;
      Button subjButton1 = ViewBindings.findChildViewById(rootView, id);
      if (subjButton1 == null) {
        break missingId;
      }

      id = R.id.subj_button2;
      Button subjButton2 = ViewBindings.findChildViewById(rootView, id);
      if (subjButton2 == null) {
        break missingId;
      }

      id = R.id.subj_button3;
      Button subjButton3 = ViewBindings.findChildViewById(rootView, id);
      if (subjButton3 == null) {
        break missingId;
      }

      id = R.id.subj_button4;
      Button subjButton4 = ViewBindings.findChildViewById(rootView, id);
      if (subjButton4 == null) {
        break missingId;
      }

      id = R.id.subj_button5;
      Button subjButton5 = ViewBindings.findChildViewById(rootView, id);
      if (subjButton5 == null) {
        break missingId;
      }

      id = R.id.textViewForBtns;
      TextView textViewForBtns = ViewBindings.findChildViewById(rootView, id);
      if (textViewForBtns == null) {
        break missingId;
      }

      // Reached only when all ten views, including the toolbar, were found; the cast needs the
      // root to be a RelativeLayout.
      return new ManageSubjectsBinding((RelativeLayout) rootView, appBar, buttons,
          selectDeleteButton, serviceInfoBackgroundImage, subjButton1, subjButton2, subjButton3,
          subjButton4, subjButton5, textViewForBtns);
    }
    // Converts the numeric id back to its resource name for the exception message, so a missing
    // subj_button3 is reported by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
