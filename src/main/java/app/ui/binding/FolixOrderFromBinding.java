/*
 * Binds the fragment_folix_order_from layout: inflate creates the tree and bind looks up the
 * btnSelect, findAddress and title children in that order, returning a holder only when all three
 * exist and otherwise throwing a NullPointerException that names the first missing id.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import net.milafen.oulunjoukkoliikenne.R;

public final class FolixOrderFromBinding {
  private final LinearLayout rootView;

  public final AppCompatButton selectButton;

  public final LinearLayout findAddress;

  public final TextView title;

  private FolixOrderFromBinding(LinearLayout rootView,
      AppCompatButton selectButton, LinearLayout findAddress,
      TextView title) {
    this.rootView = rootView;
    this.selectButton = selectButton;
    this.findAddress = findAddress;
    this.title = title;
  }

  public LinearLayout getRootView() {
    return rootView;
  }

  public static FolixOrderFromBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the parent only provides layout parameters; the addView below
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_folix_order_from, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FolixOrderFromBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.btnSelect;
      AppCompatButton selectButton = ViewBindings.findChildViewById(rootView, id);
      if (selectButton == null) {
        break missingId;
      }

      id = R.id.findAddress;
      LinearLayout findAddress = ViewBindings.findChildViewById(rootView, id);
      if (findAddress == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast after the three lookups, so a root that is not a LinearLayout but has
      // every id fails with ClassCastException.
      return new FolixOrderFromBinding((LinearLayout) rootView, selectButton, findAddress, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
