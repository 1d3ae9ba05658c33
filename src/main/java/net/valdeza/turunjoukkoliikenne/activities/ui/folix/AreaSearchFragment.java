/*
 * The search field's editor action calls search, which asks the Geocoder on a background thread
 * and posts the list back to showResults. showResults fills results and the dropdown. A picked
 * label is matched back to its Address in onResultPicked and shown by showSelected.
 * selectedAddress is the single choice that the select button hands to the listener; the button is
 * disabled while it is null. Subclasses reuse setupSearch and showSelected with their own layouts.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import app.ui.binding.CustomPlaceAutocompleteBinding;
import app.ui.binding.FolixOrderFromBinding;

import listeners.AddressListener;

import net.milafen.oulunjoukkoliikenne.R;

import util.KeyboardUtils;

/**
 * Trip start step: searches addresses inside the product's area with the Geocoder and reports the
 * picked one. The search runs when the keyboard's search action is pressed; the found addresses
 * drop down under the field.
 */
public class AreaSearchFragment extends Fragment implements AddressListener {

    public interface OnAddressSelectedListener {
        void onAddressSelected(Address address);
    }

    /**
     * Upper limit on the addresses asked from the Geocoder in every query.
     */
    private static final int MAX_RESULTS = 5;

    /**
     * Search area, read once at the start of each search; null lets the Geocoder search without
     * limits.
     */
    private LatLngBounds bounds;
    private Address selectedAddress;
    private OnAddressSelectedListener listener;
    /**
     * The addresses behind the dropdown labels of the latest search, in the same order.
     */
    private final ArrayList<Address> results = new ArrayList<>();
    private AutoCompleteTextView searchField;
    private Button selectButton;

    /**
     * center is the middle of bounds, so the bounds alone set the search area (none: anywhere).
     */
    public static AreaSearchFragment newInstance(LatLngBounds bounds, Location center) {
        AreaSearchFragment f = new AreaSearchFragment();
        f.bounds = bounds;
        return f;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    public void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    /**
     * The start address shows as the current choice.
     */
    @Override
    public void setAddresses(Address from, Address to) {
        // A null start leaves the current choice as it is.
        if (from != null) {
            showSelected(from);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FolixOrderFromBinding binding = FolixOrderFromBinding.inflate(inflater, container, false);
        binding.title.setText(R.string.trip_start_title);
        setupSearch(inflater, binding.findAddress, binding.selectButton);
        return binding.getRootView();
    }

    /**
     * Puts the search field into holder; button reports the chosen address and is enabled only
     * while there is one.
     */
    protected void setupSearch(LayoutInflater inflater, LinearLayout holder, Button button) {
        searchField = (AutoCompleteTextView) CustomPlaceAutocompleteBinding.inflate(inflater, holder, true).editLocation;
        // The search action, or Enter on a keyboard (searched on key down only).
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            // A null event comes from the soft keyboard's action; a hardware Enter sends both key
            // down and key up.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                search(v.getText().toString());
            }
            // Returning true consumes every editor action, so the default action handling never
            // runs.
            return true;
        });
        searchField.setOnItemClickListener((parent, view, position, id) ->
                onResultPicked((String) parent.getItemAtPosition(position)));
        selectButton = button;
        selectButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAddressSelected(selectedAddress);
            }
        });
        // Shows a choice set before the view existed, such as through setAddresses, and disables
        // the button when there is none.
        showSelected(selectedAddress);
    }

    protected void showSelected(Address address) {
        selectedAddress = address;
        // Before onCreateView there is no field, so only the choice is kept; setupSearch shows it
        // later.
        if (searchField != null) {
            selectButton.setEnabled(address != null);
            if (address != null) {
                // false keeps the AutoCompleteTextView from filtering and opening its dropdown for
                // this text set from code.
                searchField.setText(address.getAddressLine(0), false);
            }
        }
    }

    /**
     * The Geocoder blocks, so it runs on its own thread; the answer is shown on the main thread.
     */
    private void search(String text) {
        final Context context = getContext();
        // Blank text and a detached fragment do nothing. The context is taken now because the
        // thread may finish after detachment.
        if (context == null || text.trim().isEmpty()) {
            return;
        }
        // bounds is copied, so a setBounds call during the query does not change the area
        // mid-search.
        final LatLngBounds area = bounds;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<Address> found = null;
            try {
                Geocoder geocoder = new Geocoder(context);
                if (area != null) {
                    // The box is given as lower-left latitude and longitude, then upper-right,
                    // which is the order the Geocoder overload takes.
                    found = geocoder.getFromLocationName(text, MAX_RESULTS,
                            area.southwest.latitude, area.southwest.longitude,
                            area.northeast.latitude, area.northeast.longitude);
                } else {
                    found = geocoder.getFromLocationName(text, MAX_RESULTS);
                }
            } catch (Exception e) {
                // no geocoder service or no network: shown as nothing found
            }
            // A null answer and a failure both become an empty list, which showResults reports as
            // nothing found.
            final List<Address> addresses = found != null ? found : new ArrayList<>();
            main.post(() -> showResults(addresses));
        }).start();
    }

    private void showResults(List<Address> addresses) {
        // The answer may arrive after the fragment left its activity, or before its view exists;
        // it is then dropped.
        if (!isAdded() || searchField == null) {
            return;
        }
        // Cleared first, so a pick is matched only against the latest result list.
        results.clear();
        ArrayList<String> labels = new ArrayList<>();
        for (Address address : addresses) {
            // The steps after this one read the address from its first line.
            if (address.getAddressLine(0) == null) {
                address.setAddressLine(0, address.getFeatureName() != null ? address.getFeatureName() : "");
            }
            results.add(address);
            labels.add(address.getAddressLine(0));
        }
        // An empty answer shows a toast and leaves the dropdown adapter as it was.
        if (results.isEmpty()) {
            Toast.makeText(getContext(), R.string.address_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        searchField.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, labels));
        searchField.showDropDown();
    }

    private void onResultPicked(String label) {
        for (Address address : results) {
            // Matches by label text, so when two results share the same first line the earlier one
            // is taken.
            if (address.getAddressLine(0).equals(label)) {
                showSelected(address);
                KeyboardUtils.hideKeyboard(getActivity(), searchField);
                return;
            }
        }
    }
}
