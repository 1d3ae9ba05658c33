/*
 * Gives typed access to the six required views of the fragment_folix_order_confirm layout, two
 * buttons, three text views and a ListView, under a LinearLayout root. inflate creates the tree
 * and passes it to bind. bind resolves each id in turn and either builds the binding or throws
 * naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * The fields are final and set once by the private constructor, so a binding stays tied to the one
 * view tree it was built from.
 */
public final class FolixOrderConfirmBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnSelectFrom;

  @NonNull
  public final AppCompatButton btnSelectTo;

  @NonNull
  public final TextView fromPlace;

  @NonNull
  public final ListView pickupTimeList;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView toPlace;

  private FolixOrderConfirmBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnSelectFrom, @NonNull AppCompatButton btnSelectTo,
      @NonNull TextView fromPlace, @NonNull ListView pickupTimeList, @NonNull TextView title,
      @NonNull TextView toPlace) {
    this.rootView = rootView;
    this.btnSelectFrom = btnSelectFrom;
    this.btnSelectTo = btnSelectTo;
    this.fromPlace = fromPlace;
    this.pickupTimeList = pickupTimeList;
    this.title = title;
    this.toPlace = toPlace;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FolixOrderConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent here only shapes the root's layout params. The tree is attached by addView
    // below, so the value returned to bind is always the LinearLayout root.
    View root = inflater.inflate(R.layout.fragment_folix_order_confirm, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FolixOrderConfirmBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view breaks out with its id.
    int id;
    // The lookups run in field order, btnSelectFrom first and toPlace last, and that order decides
    // which id a failure reports.
    missingId: {
      id = R.id.btnSelectFrom;
      AppCompatButton btnSelectFrom = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectFrom == null) {
        break missingId;
      }

      id = R.id.btnSelectTo;
      AppCompatButton btnSelectTo = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectTo == null) {
        break missingId;
      }

      id = R.id.fromPlace;
      TextView fromPlace = ViewBindings.findChildViewById(rootView, id);
      if (fromPlace == null) {
        break missingId;
      }

      id = R.id.pickup_time_list;
      ListView pickupTimeList = ViewBindings.findChildViewById(rootView, id);
      if (pickupTimeList == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toPlace;
      TextView toPlace = ViewBindings.findChildViewById(rootView, id);
      if (toPlace == null) {
        break missingId;
      }

      // Casting the root to LinearLayout fails with ClassCastException if the layout's top element
      // is some other view type.
      return new FolixOrderConfirmBinding((LinearLayout) rootView, btnSelectFrom, btnSelectTo,
          fromPlace, pickupTimeList, title, toPlace);
    }
    // id is always assigned before the first break can run, so it holds the exact lookup that
    // returned null. For example, a missing pickup_time_list gives a message ending in its
    // package:id/pickup_time_list resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
