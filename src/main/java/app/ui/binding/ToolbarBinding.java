/*
 * Binds an already inflated toolbar whose root is a LinearLayout holding delete, reload and help
 * containers, two action icons, a logo and a title. bind resolves each id in order and returns a
 * binding, or throws naming the first absent id. TravelcardListBinding calls bind on its appbar
 * child, so any layout bound through it must provide these ids as well.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class ToolbarBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final ImageView actionDelete;

  @NonNull
  public final ImageView actionReload;

  /**
   * The same object as root. bind assigns the cast root view here instead of finding a child.
   */
  @NonNull
  public final LinearLayout rootLayout;

  /**
   * deleteButton, helpButton and reloadButton are typed as LinearLayout, not Button, and are bound
   * separately from the actionDelete and actionReload images.
   */
  @NonNull
  public final LinearLayout deleteButton;

  @NonNull
  public final LinearLayout helpButton;

  @NonNull
  public final LinearLayout layoutToolbarTitle;

  @NonNull
  public final LinearLayout reloadButton;

  @NonNull
  public final ImageView toolbarLogo;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Private, so a ToolbarBinding is only built by bind once every child has been found.
   */
  private ToolbarBinding(@NonNull LinearLayout root, @NonNull ImageView actionDelete,
      @NonNull ImageView actionReload, @NonNull LinearLayout rootLayout,
      @NonNull LinearLayout deleteButton, @NonNull LinearLayout helpButton,
      @NonNull LinearLayout layoutToolbarTitle, @NonNull LinearLayout reloadButton,
      @NonNull ImageView toolbarLogo, @NonNull TextView toolbarTitle) {
    this.root = root;
    this.actionDelete = actionDelete;
    this.actionReload = actionReload;
    this.rootLayout = rootLayout;
    this.deleteButton = deleteButton;
    this.helpButton = helpButton;
    this.layoutToolbarTitle = layoutToolbarTitle;
    this.reloadButton = reloadButton;
    this.toolbarLogo = toolbarLogo;
    this.toolbarTitle = toolbarTitle;
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.action_delete;
      ImageView actionDelete = ViewBindings.findChildViewById(rootView, id);
      if (actionDelete == null) {
        break missingId;
      }

      id = R.id.action_reload;
      ImageView actionReload = ViewBindings.findChildViewById(rootView, id);
      if (actionReload == null) {
        break missingId;
      }

      // This cast runs before the delete_button lookup. A non-LinearLayout root throws
      // ClassCastException here, even if a later id is also missing.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.delete_button;
      LinearLayout deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.help_button;
      LinearLayout helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.layout_toolbar_title;
      LinearLayout layoutToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutToolbarTitle == null) {
        break missingId;
      }

      id = R.id.reload_button;
      LinearLayout reloadButton = ViewBindings.findChildViewById(rootView, id);
      if (reloadButton == null) {
        break missingId;
      }

      // ActivityAppStartBinding also reads toolbar_logo. Each bind searches only under its own
      // root view, so the same id in the two layouts does not clash.
      id = R.id.toolbar_logo;
      ImageView toolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogo == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      return new ToolbarBinding((LinearLayout) rootView, actionDelete, actionReload, rootLayout,
          deleteButton, helpButton, layoutToolbarTitle, reloadButton, toolbarLogo, toolbarTitle);
    }
    // If help_button is missing, the first two lookups succeeded and id is R.id.help_button here,
    // so that is the name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
