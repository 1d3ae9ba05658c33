/*
 * Gives typed access to the place autocomplete layout, whose only required child is a TextView
 * with id editLocation. inflate builds the layout and hands its root to bind. bind then either
 * returns a holder or throws a NullPointerException that names the missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class CustomPlaceAutocompleteBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView editLocation;

    private CustomPlaceAutocompleteBinding(@NonNull LinearLayout rootView,
            @NonNull TextView editLocation) {
        this.rootView = rootView;
        this.editLocation = editLocation;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomPlaceAutocompleteBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent, boolean attachToParent) {
        // attachToRoot is passed as false so that inflate returns the layout root itself rather
        // than the parent. Attaching is then done by hand with addView, which still lets the
        // parent supply layout params during inflation.
        View root = inflater.inflate(R.layout.fragment_custom_place_autocomplete, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CustomPlaceAutocompleteBinding bind(@NonNull View rootView) {
        // id holds the view being looked up so a missing one can be reported by name.
        int id;
        missingId: {
            id = R.id.editLocation;
            TextView editLocation = ViewBindings.findChildViewById(rootView, id);
            if (editLocation == null) {
                break missingId;
            }

            // The cast requires the layout root to be a LinearLayout; any other root type throws
            // ClassCastException instead of the missing-view message.
            return new CustomPlaceAutocompleteBinding((LinearLayout) rootView, editLocation);
        }
        // Only a break reaches this line, so id still holds the lookup that failed, and the
        // message ends with ":id/editLocation".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
