/*
 * Binds the travel order confirmation layout: from and to selection buttons, the from and to place
 * texts, and a pickup time list. inflate creates the layout under a required parent and passes its
 * root to bind. bind resolves the five children in a fixed order and either builds the holder or
 * throws naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class TravelOrderConfirmBinding {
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
    public final TextView toPlace;

    private TravelOrderConfirmBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatButton btnSelectFrom, @NonNull AppCompatButton btnSelectTo,
            @NonNull TextView fromPlace, @NonNull ListView pickupTimeList,
            @NonNull TextView toPlace) {
        this.rootView = rootView;
        this.btnSelectFrom = btnSelectFrom;
        this.btnSelectTo = btnSelectTo;
        this.fromPlace = fromPlace;
        this.pickupTimeList = pickupTimeList;
        this.toPlace = toPlace;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TravelOrderConfirmBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent, boolean attachToParent) {
        // false makes inflate return the layout root, not the parent, which is the view bind must
        // search.
        View root = inflater.inflate(R.layout.fragment_travel_order_confirm, parent, false);
        // The view is attached only on request. Either way the parent already supplied its
        // LayoutParams during inflation.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TravelOrderConfirmBinding bind(@NonNull View rootView) {
        // id holds the view being looked up so a missing one can be reported by name.
        int id;
        missingId: {
            // Setting id before each lookup is what lets the throw below report exactly which view
            // was absent.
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
            // The list view is only located here; no adapter or items are set by this binding.
            ListView pickupTimeList = ViewBindings.findChildViewById(rootView, id);
            if (pickupTimeList == null) {
                break missingId;
            }

            id = R.id.toPlace;
            TextView toPlace = ViewBindings.findChildViewById(rootView, id);
            if (toPlace == null) {
                break missingId;
            }

            // The root cast throws ClassCastException if the layout root is not a LinearLayout.
            return new TravelOrderConfirmBinding((LinearLayout) rootView, btnSelectFrom,
                    btnSelectTo, fromPlace, pickupTimeList, toPlace);
        }
        // Only a break reaches this line. If toPlace were the only missing view, the message would
        // end with ":id/toPlace". getResourceName throws Resources.NotFoundException for an
        // unknown id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
