/*
 * Wraps an inflated toolbar view and looks up its required children by id once, so callers reach
 * them through final fields instead of repeated lookups. bind is the only way to build one. It
 * looks up each child under the given root and casts the root itself to the toolbar. It then
 * either returns a binding that holds all of them or throws, naming the first id that was not
 * found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * Binds a toolbar layout whose root is a RelativeLayout. It offers no inflate or getRoot, so it is
 * built only through bind.
 */
public final class ToolbarBackBinding {
  /**
   * Private and without a getter; bind stores the same object here as in toolbar.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView actionBack;

  @NonNull
  public final ImageView actionDelete;

  @NonNull
  public final RelativeLayout toolbar;

  @NonNull
  public final LinearLayout backButton;

  @NonNull
  public final LinearLayout deleteButton;

  @NonNull
  public final ImageView toolbarLogo;

  private ToolbarBackBinding(@NonNull RelativeLayout rootView, @NonNull ImageView actionBack,
      @NonNull ImageView actionDelete, @NonNull RelativeLayout toolbar,
      @NonNull LinearLayout backButton, @NonNull LinearLayout deleteButton,
      @NonNull ImageView toolbarLogo) {
    this.rootView = rootView;
    this.actionBack = actionBack;
    this.actionDelete = actionDelete;
    this.toolbar = toolbar;
    this.backButton = backButton;
    this.deleteButton = deleteButton;
    this.toolbarLogo = toolbarLogo;
  }

  /**
   * Binding is all or nothing. A missing child aborts with a NullPointerException instead of
   * giving a partial binding, so every public field is non-null once built.
   */
  @NonNull
  public static ToolbarBackBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    // The labeled block lets each failed lookup jump straight to the error path. At that point id
    // still holds the id whose lookup just failed.
    missingId: {
      id = R.id.action_back;
      ImageView actionBack = ViewBindings.findChildViewById(rootView, id);
      if (actionBack == null) {
        break missingId;
      }

      id = R.id.action_delete;
      ImageView actionDelete = ViewBindings.findChildViewById(rootView, id);
      if (actionDelete == null) {
        break missingId;
      }

      // toolbar is the root itself, so it needs no lookup and can never be the missing view. It
      // throws ClassCastException if the root is not a RelativeLayout.
      RelativeLayout toolbar = (RelativeLayout) rootView;

      // back_button is a LinearLayout here, while BarcodeDialogBinding finds a Button under the
      // same id. Each layout decides the type.
      id = R.id.back_button;
      LinearLayout backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.delete_button;
      LinearLayout deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.toolbar_logo;
      ImageView toolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogo == null) {
        break missingId;
      }

      // toolbar and rootView are the same view object.
      return new ToolbarBackBinding((RelativeLayout) rootView, actionBack, actionDelete, toolbar,
          backButton, deleteButton, toolbarLogo);
    }
    // getResourceName turns the int id into its full resource name, so the message names the view
    // instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
