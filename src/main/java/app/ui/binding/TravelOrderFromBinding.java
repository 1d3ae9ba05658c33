/*
 * Binds the travel order "from" layout: a LinearLayout root with a select button and an address
 * LinearLayout. inflate creates the view tree and hands its root to bind. bind looks up the two
 * ids and throws NullPointerException naming the first one it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import net.milafen.oulunjoukkoliikenne.R;

import androidx.viewbinding.ViewBindings;

public final class TravelOrderFromBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from the id btnSelect, so the field name differs from the resource name.
   */
  @NonNull
  public final AppCompatButton selectButton;

  @NonNull
  public final LinearLayout findAddress;

  private TravelOrderFromBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton selectButton, @NonNull LinearLayout findAddress) {
    this.rootView = rootView;
    this.selectButton = selectButton;
    this.findAddress = findAddress;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TravelOrderFromBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching makes the inflater return the LinearLayout root instead of
    // parent; attachment happens separately below.
    View root = inflater.inflate(R.layout.fragment_travel_order_from, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TravelOrderFromBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is assigned before each lookup, so after a break it holds the resource id that was
      // absent.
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

      // The cast requires a LinearLayout root and throws ClassCastException otherwise.
      return new TravelOrderFromBinding((LinearLayout) rootView, selectButton, findAddress);
    }
    // The numeric id is mapped back to its resource name so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
