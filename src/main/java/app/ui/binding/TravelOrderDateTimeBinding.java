/*
 * Binds the date and time step of a travel order. The layout holds from and to selection buttons
 * with their place texts, a pickup time button, date and time rows with their texts, a time
 * heading, a destination text, and an error row with its message. inflate creates the layout under
 * a required parent and passes its root to bind. bind resolves thirteen child views one after
 * another and stops at the first absent one, throwing with its resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class TravelOrderDateTimeBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatButton btnPickupTime;

    @NonNull
    public final AppCompatButton btnSelectFrom;

    @NonNull
    public final AppCompatButton btnSelectTo;

    /**
     * date is a LinearLayout container, not a date value; the pickup date text sits in pickupDate.
     */
    @NonNull
    public final LinearLayout date;

    @NonNull
    public final TextView fromPlace;

    @NonNull
    public final LinearLayout llError;

    @NonNull
    public final TextView pickupDate;

    @NonNull
    public final TextView pickupTime;

    /**
     * time is likewise a LinearLayout row; the time text sits in pickupTime.
     */
    @NonNull
    public final LinearLayout time;

    @NonNull
    public final TextView timeHeading;

    @NonNull
    public final TextView toPlace;

    @NonNull
    public final TextView tvDestinationPlace;

    @NonNull
    public final TextView tvError;

    private TravelOrderDateTimeBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatButton btnPickupTime, @NonNull AppCompatButton btnSelectFrom,
            @NonNull AppCompatButton btnSelectTo, @NonNull LinearLayout date,
            @NonNull TextView fromPlace, @NonNull LinearLayout llError,
            @NonNull TextView pickupDate, @NonNull TextView pickupTime,
            @NonNull LinearLayout time, @NonNull TextView timeHeading, @NonNull TextView toPlace,
            @NonNull TextView tvDestinationPlace, @NonNull TextView tvError) {
        this.rootView = rootView;
        this.btnPickupTime = btnPickupTime;
        this.btnSelectFrom = btnSelectFrom;
        this.btnSelectTo = btnSelectTo;
        this.date = date;
        this.fromPlace = fromPlace;
        this.llError = llError;
        this.pickupDate = pickupDate;
        this.pickupTime = pickupTime;
        this.time = time;
        this.timeHeading = timeHeading;
        this.toPlace = toPlace;
        this.tvDestinationPlace = tvDestinationPlace;
        this.tvError = tvError;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TravelOrderDateTimeBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent, boolean attachToParent) {
        // false keeps the returned view as the layout root. Attaching is left to the step below.
        View root = inflater.inflate(R.layout.fragment_travel_order_date_time, parent, false);
        // Attaching only on request lets a caller inflate now and add the view itself later, while
        // the parent still supplies LayoutParams.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TravelOrderDateTimeBinding bind(@NonNull View rootView) {
        // id holds the view being looked up so a missing one can be reported by name.
        int id;
        // A break from any lookup jumps to the throw after the block; success returns from inside
        // the block.
        missingId: {
            id = R.id.btnPickupTime;
            AppCompatButton btnPickupTime = ViewBindings.findChildViewById(rootView, id);
            if (btnPickupTime == null) {
                break missingId;
            }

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

            // The generic lookup result is cast at assignment, so a date view that is not a
            // LinearLayout throws ClassCastException rather than the missing-view message.
            id = R.id.date;
            LinearLayout date = ViewBindings.findChildViewById(rootView, id);
            if (date == null) {
                break missingId;
            }

            id = R.id.fromPlace;
            TextView fromPlace = ViewBindings.findChildViewById(rootView, id);
            if (fromPlace == null) {
                break missingId;
            }

            // The error row and its text, tvError, are two separate required lookups. Either one
            // missing aborts the bind.
            id = R.id.ll_error;
            LinearLayout llError = ViewBindings.findChildViewById(rootView, id);
            if (llError == null) {
                break missingId;
            }

            id = R.id.pickup_date;
            TextView pickupDate = ViewBindings.findChildViewById(rootView, id);
            if (pickupDate == null) {
                break missingId;
            }

            id = R.id.pickup_time;
            TextView pickupTime = ViewBindings.findChildViewById(rootView, id);
            if (pickupTime == null) {
                break missingId;
            }

            // Like date, this is a container lookup. If it were missing, id would hold R.id.time
            // and the message would end with ":id/time".
            id = R.id.time;
            LinearLayout time = ViewBindings.findChildViewById(rootView, id);
            if (time == null) {
                break missingId;
            }

            id = R.id.time_heading;
            TextView timeHeading = ViewBindings.findChildViewById(rootView, id);
            if (timeHeading == null) {
                break missingId;
            }

            id = R.id.toPlace;
            TextView toPlace = ViewBindings.findChildViewById(rootView, id);
            if (toPlace == null) {
                break missingId;
            }

            id = R.id.tv_destination_place;
            TextView tvDestinationPlace = ViewBindings.findChildViewById(rootView, id);
            if (tvDestinationPlace == null) {
                break missingId;
            }

            id = R.id.tv_error;
            TextView tvError = ViewBindings.findChildViewById(rootView, id);
            if (tvError == null) {
                break missingId;
            }

            // The root is cast only here, after all thirteen lookups. A root that is not a
            // LinearLayout therefore fails with ClassCastException only once every child has been
            // found.
            return new TravelOrderDateTimeBinding((LinearLayout) rootView, btnPickupTime,
                    btnSelectFrom, btnSelectTo, date, fromPlace, llError, pickupDate, pickupTime,
                    time, timeHeading, toPlace, tvDestinationPlace, tvError);
        }
        // getResourceName yields "package:type/entry", so a missing error text ends the message
        // with ":id/tv_error".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
