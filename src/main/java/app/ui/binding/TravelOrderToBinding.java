/*
 * Binds the travel order "to" layout: a LinearLayout root with separate "from" and "to" select
 * buttons, an address LinearLayout and a TextView for the origin place. inflate creates the tree
 * and passes its root to bind. bind checks four ids in order and raises NullPointerException for
 * the first one it cannot find. Callers use the public fields and getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import net.milafen.oulunjoukkoliikenne.R;

import androidx.viewbinding.ViewBindings;

public final class TravelOrderToBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnSelectFrom;

  @NonNull
  public final AppCompatButton btnSelectTo;

  @NonNull
  public final LinearLayout findAddressTo;

  @NonNull
  public final TextView fromPlace;

  private TravelOrderToBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnSelectFrom, @NonNull AppCompatButton btnSelectTo,
      @NonNull LinearLayout findAddressTo, @NonNull TextView fromPlace) {
    this.rootView = rootView;
    this.btnSelectFrom = btnSelectFrom;
    this.btnSelectTo = btnSelectTo;
    this.findAddressTo = findAddressTo;
    this.fromPlace = fromPlace;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TravelOrderToBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the inflater returns the layout's LinearLayout root, which bind
    // casts; parent, if given, only provides layout parameters here.
    View root = inflater.inflate(R.layout.fragment_travel_order_to, parent, false);
    if (attachToParent) {
      // Precondition: parent is non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TravelOrderToBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, so a break reports the exact view that was missing; for
    // example, if btnSelectFrom and btnSelectTo exist but findAddressTo does not, the message
    // names findAddressTo.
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

      // This id differs from the plain findAddress id that the "from" layout binding uses.
      id = R.id.findAddressTo;
      LinearLayout findAddressTo = ViewBindings.findChildViewById(rootView, id);
      if (findAddressTo == null) {
        break missingId;
      }

      id = R.id.fromPlace;
      TextView fromPlace = ViewBindings.findChildViewById(rootView, id);
      if (fromPlace == null) {
        break missingId;
      }

      // Reached only once all four views were found; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new TravelOrderToBinding((LinearLayout) rootView, btnSelectFrom, btnSelectTo,
          findAddressTo, fromPlace);
    }
    // getResourceName converts the id into its package:id/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
