/*
 * Wraps the bus stop selection layout in one object holding its root LinearLayout, a select
 * button, an AutoCompleteTextView for the location, an address LinearLayout and a title TextView.
 * inflate builds the view tree from the layout resource and passes its root to bind. bind looks up
 * the four child views by id in a fixed order and stops at the first one it cannot find. Callers
 * reach the views through the public final fields and take the top-level view from getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import net.milafen.oulunjoukkoliikenne.R;

import androidx.viewbinding.ViewBindings;

public final class BusStopSelectBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnSelect;

  @NonNull
  public final AutoCompleteTextView editLocation;

  @NonNull
  public final LinearLayout findAddress;

  @NonNull
  public final TextView title;

  private BusStopSelectBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton btnSelect,
      @NonNull AutoCompleteTextView editLocation, @NonNull LinearLayout findAddress,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.btnSelect = btnSelect;
    this.editLocation = editLocation;
    this.findAddress = findAddress;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BusStopSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false makes the inflater return the layout's own root rather
    // than parent, so bind receives the LinearLayout it later casts. A non-null parent still
    // supplies layout parameters for that root.
    View root = inflater.inflate(R.layout.fragment_folix_bus_stop_select, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true, because it is
      // dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BusStopSelectBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so when a lookup yields null and the break skips the
    // return, id still holds the resource id that was not found.
    missingId: {
      id = R.id.btnSelect;
      AppCompatButton btnSelect = ViewBindings.findChildViewById(rootView, id);
      if (btnSelect == null) {
        break missingId;
      }

      id = R.id.editLocation;
      AutoCompleteTextView editLocation = ViewBindings.findChildViewById(rootView, id);
      if (editLocation == null) {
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

      // This line is reached only after all four lookups succeeded; the cast throws
      // ClassCastException if rootView is not a LinearLayout.
      return new BusStopSelectBinding((LinearLayout) rootView, btnSelect, editLocation, findAddress,
          title);
    }
    // getResourceName turns the numeric id back into its package:id/name form, so a missing title
    // view produces a message ending in id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
