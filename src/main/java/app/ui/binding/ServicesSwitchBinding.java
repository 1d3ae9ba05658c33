/*
 * Collects five LinearLayout children of a LinearLayout root: three switch rows and two rows named
 * startEmpty and endEmpty. bind is the only entry point, so the caller supplies an already
 * inflated view. Each id is looked up in order, and the first missing one aborts with a
 * NullPointerException naming it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * The public fields are final. A caller reads them directly from the object bind returns.
 */
public final class ServicesSwitchBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout endEmpty;

  @NonNull
  public final LinearLayout servicesBikeSwitch;

  @NonNull
  public final LinearLayout servicesBoatSwitch;

  @NonNull
  public final LinearLayout servicesBusSwitch;

  @NonNull
  public final LinearLayout startEmpty;

  /**
   * The root is kept in a private field. Its type matches the cast made in bind.
   */
  private ServicesSwitchBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout endEmpty,
      @NonNull LinearLayout servicesBikeSwitch, @NonNull LinearLayout servicesBoatSwitch,
      @NonNull LinearLayout servicesBusSwitch, @NonNull LinearLayout startEmpty) {
    this.rootView = rootView;
    this.endEmpty = endEmpty;
    this.servicesBikeSwitch = servicesBikeSwitch;
    this.servicesBoatSwitch = servicesBoatSwitch;
    this.servicesBusSwitch = servicesBusSwitch;
    this.startEmpty = startEmpty;
  }

  @NonNull
  public static ServicesSwitchBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view breaks out with its id.
    int id;
    missingId: {
      // The lookups run end_empty, bike, boat, bus, start_empty. That is alphabetical order, not
      // the order the rows appear on screen.
      id = R.id.end_empty;
      LinearLayout endEmpty = ViewBindings.findChildViewById(rootView, id);
      if (endEmpty == null) {
        break missingId;
      }

      id = R.id.services_bike_switch;
      LinearLayout servicesBikeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (servicesBikeSwitch == null) {
        break missingId;
      }

      id = R.id.services_boat_switch;
      LinearLayout servicesBoatSwitch = ViewBindings.findChildViewById(rootView, id);
      if (servicesBoatSwitch == null) {
        break missingId;
      }

      id = R.id.services_bus_switch;
      LinearLayout servicesBusSwitch = ViewBindings.findChildViewById(rootView, id);
      if (servicesBusSwitch == null) {
        break missingId;
      }

      id = R.id.start_empty;
      LinearLayout startEmpty = ViewBindings.findChildViewById(rootView, id);
      if (startEmpty == null) {
        break missingId;
      }

      // The cast requires the bound view to be a LinearLayout; otherwise ClassCastException is
      // thrown instead of the missing-id error.
      return new ServicesSwitchBinding((LinearLayout) rootView, endEmpty, servicesBikeSwitch,
          servicesBoatSwitch, servicesBusSwitch, startEmpty);
    }
    // Example: with services_boat_switch absent, the bike lookup succeeds, id is then set to
    // R.id.services_boat_switch, the break jumps here, and that name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
