/*
 * Shows a list of stop addresses as markers on a Google map, next to an autocomplete field that
 * lists their feature names, and reports the chosen address to a registered listener when the
 * select button is pressed. newInstance stores the bounds, a default address and the address list
 * before any view exists. onCreateView then fills the dropdown and requests the map
 * asynchronously. setupMap applies the stored bounds and location JSON, adds one marker per
 * address and frames the camera. Picking a name in the dropdown or clicking a marker's info window
 * sets selectedAddress and enables the select button; the default address alone leaves the button
 * disabled.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.ui.binding.BusStopSelectBinding;

import util.KeyboardUtils;
import helpers.MapUtils;

import java.util.ArrayList;

import listeners.AddressListener;

import markers.MarkerIcons;

import net.milafen.oulunjoukkoliikenne.R;

import org.json.JSONObject;

// Class that provides a map view for selecting bus stop
public class FolixFromFragment extends Fragment implements AddressListener {

    /**
     * Child map fragment found in the inflated layout; the lifecycle callbacks below forward
     * onStart, onResume, onPause and onLowMemory to it.
     */
    private SupportMapFragment mapFragment;
    private GoogleMap map = null;
    /**
     * Set once setupMap has configured the map and cleared on detach; setBounds, setLocationJson,
     * setAddresses and onResume touch the camera or draw only while it is true.
     */
    private boolean mapReady = false;
    /**
     * Marker whose info window is open; while it is non-null, setBounds leaves the camera where it
     * is.
     */
    private Marker selectedMarker = null;
    private OnAddressSelectedListener listener;
    private final String markerTitle = null;
    private final int markerColor = R.color.green;
    /**
     * Kept until the map exists, then replayed through setBounds in setupMap.
     */
    private LatLngBounds bounds = null;
    private Address selectedAddress;
    /**
     * Stored by setLocationJson so that setupMap can draw it if it arrived before the map did.
     */
    private JSONObject locationJson = null;
    /**
     * One marker per address added in setupMap, each tagged with its Address; fitCamera frames
     * these, and onSuggestionSelected finds the picked address among their tags.
     */
    private final ArrayList<Marker> markers = new ArrayList<>();
    private BusStopSelectBinding binding;
    /**
     * Guards MapUtils.drawLocations so the location JSON is drawn at most once per fragment
     * instance.
     */
    boolean locationsDrawn = false;
    private ArrayList<Address> addresses;
    /**
     * Address preselected when the view is built; if it is null, setupMap makes the first address
     * of the list the default.
     */
    private Address defaultAddress;

    /**
     * The names keep the order of addresses, so a name's index is its address's index. Null
     * addresses give an empty list.
     */
    private ArrayList<String> featureNames() {
        ArrayList<String> featureNames = new ArrayList<>();
        if (addresses != null) {
            for (Address address : addresses) {
                featureNames.add(address.getFeatureName());
            }
        }
        return featureNames;
    }

    private void onInputClick(View v) {
        // The threshold of 0 set in onCreateView lets the full list drop down even while the field
        // is empty.
        binding.editLocation.showDropDown();
    }

    private void onInputFocus(View v, boolean hasFocus) {
        if (hasFocus) {
            binding.editLocation.showDropDown();
        }
    }

    private void onSuggestionSelected(AdapterView parent, View view, int position, long id) {
        // The dropdown lists only the stops matching the typed text, so position counts in that
        // filtered list: the stop is found by the picked name. Names not in the list are ignored.
        int index = featureNames().indexOf((String) parent.getItemAtPosition(position));
        if (index < 0) return;
        selectedAddress = addresses.get(index);
        // If no marker's tag equals the picked address, selectedMarker keeps its earlier value,
        // but the camera is still refitted and the button is enabled.
        for (Marker marker : markers) {
            if (marker.getTag().equals(selectedAddress)) {
                selectedMarker = marker;
                selectedMarker.showInfoWindow();
                break;
            }
        }
        // Frames all stop markers rather than zooming to the picked one; animated because the map
        // is already on screen.
        fitCamera(true);
        KeyboardUtils.hideKeyboard(getActivity(), view);
        binding.btnSelect.setEnabled(true);
    }

    /**
     * Passes the current selectedAddress, which may still be the default set in onCreateView; with
     * no listener set, the click does nothing.
     */
    private void onSelectClick(View v) {
        if (listener != null) {
            listener.onAddressSelected(selectedAddress);
        }
    }

    /**
     * Both views are inflated once, when the adapter is created, and are reused for every marker,
     * so each call overwrites the title and snippet left by the previous marker.
     */
    class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View firstInfoView = getLayoutInflater().inflate(R.layout.map_bus_info_window, null);
        private final View secondInfoView = getLayoutInflater().inflate(R.layout.map_bus_info_window, null);

        private void fillInfoWindow(Marker marker, View v) {
            Address address = (Address) marker.getTag();
            String title = marker.getTitle();
            TextView titleText = v.findViewById(R.id.title);
            titleText.setText(title);
            String snippet = marker.getSnippet();
            TextView snText = v.findViewById(R.id.snippet);
            snText.setText(snippet);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            View v = firstInfoView;
            fillInfoWindow(marker, v);
            // Returning the view containing InfoWindow contents
            return v;
        }

        @Override
        public View getInfoContents(Marker marker) {
            View v = secondInfoView;
            fillInfoWindow(marker, v);
            // Returning the view containing InfoWindow contents
            return v;
        }
    }

    /**
     * Wired to info window clicks in setupMap. Markers without an Address tag, such as the one
     * setAddresses adds, are ignored; otherwise the field shows the stop's name.
     */
    private void onMarkerClick(Marker marker) {
        Address address = (Address) marker.getTag();
        if (address != null) {
            selectedAddress = address;
            binding.btnSelect.setEnabled(true);
            binding.editLocation.setText(address.getFeatureName());
        }
    }

    private void setupMap(GoogleMap googleMap) {
        map = googleMap;

        // Zoom stays between 8 and 16 for every later camera update, including the fit to all
        // markers.
        map.setMinZoomPreference(8.0f);
        map.setMaxZoomPreference(16.0f);
        MarkerInfoWindowAdapter infoAdapter = new MarkerInfoWindowAdapter();
        map.setInfoWindowAdapter(infoAdapter);
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(true);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setMapToolbarEnabled(false);
        // Set before the stored bounds and JSON are replayed, because setBounds and
        // setLocationJson act only while mapReady is true.
        mapReady = true;
        map.setOnInfoWindowClickListener((Marker marker) -> onMarkerClick(marker));
        if (bounds != null) {
            setBounds(bounds);
        }
        if (locationJson != null) {
            setLocationJson(locationJson);
        }
        if (addresses != null) {
            for (Address address : addresses) {
                LatLng point = new LatLng(address.getLatitude(), address.getLongitude());
                MarkerOptions mo = new MarkerOptions().position(point).title(address.getFeatureName()).snippet(address.getPremises()).icon(MarkerIcons.fromColor(getActivity(), markerColor));
                Marker marker = map.addMarker(mo);
                marker.setTag(address);
                markers.add(marker);
                // A marker is selected when its coordinates equal the default's exactly; with no
                // default, the first address becomes the default. Example: three addresses and a
                // null default. Pass 0 sets defaultAddress to address 0 and selects marker 0.
                // Passes 1 and 2 compare against address 0 and continue unless they share its
                // coordinates. If several match, the last match stays selected.
                if (defaultAddress != null) {
                    if (defaultAddress.getLatitude() != address.getLatitude() || defaultAddress.getLongitude() != address.getLongitude()) {
                        continue;
                    }
                } else {
                    defaultAddress = address;
                }
                selectedMarker = marker;
                selectedMarker.showInfoWindow();

            }
        }
        // Frames all stop markers at once; with no addresses, fitCamera does nothing and the
        // camera stays where setBounds put it.
        fitCamera(false);
    }

    /**
     * Public no-argument constructor, which the fragment framework needs in order to recreate
     * fragments.
     */
    public FolixFromFragment() {

    }

    // Create fragment with the specific bounds and list of addresses to show as bus stop positions on map
    public static FolixFromFragment newInstance(LatLngBounds bounds, Address defaultAddress,ArrayList<Address> addresses) {
        FolixFromFragment f = new FolixFromFragment();
        f.bounds = bounds;
        f.defaultAddress = defaultAddress;
        f.addresses = addresses;
        return f;
    }

    /**
     * Only the from address is used. Its marker has no tag and is not added to markers, so
     * fitCamera leaves it out and an info window click on it does nothing. If the map does not
     * exist yet, only selectedAddress changes.
     */
    @Override
    public void setAddresses(Address from, Address to) {
        if (from != null) {
            selectedAddress = from;
            LatLng point = new LatLng(from.getLatitude(), from.getLongitude());
            MarkerOptions mo = new MarkerOptions().position(point).title(markerTitle).icon(MarkerIcons.fromColor(getActivity(), markerColor));
            if (map != null) {
                selectedMarker = map.addMarker(mo);
                selectedMarker.showInfoWindow();
            }

        }
        if (mapReady) {
            fitCamera(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = BusStopSelectBinding.inflate(inflater, container, false);
        LinearLayout root = binding.getRoot();
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (addresses != null) {
            ArrayAdapter<String> addressAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, featureNames());
            binding.editLocation.setAdapter(addressAdapter);
        }
        binding.editLocation.setThreshold(0);
        binding.editLocation.setOnClickListener((View v) -> onInputClick(v));
        binding.editLocation.setOnFocusChangeListener((View view, boolean hasFocus) -> onInputFocus(view, hasFocus));
        binding.editLocation.setOnItemClickListener((AdapterView<?> p, View v, int pos, long id) -> onSuggestionSelected(p, v, pos, id));
        if (defaultAddress != null) {
            selectedAddress = defaultAddress;
            binding.editLocation.setText(selectedAddress.getFeatureName());
        }
        binding.btnSelect.setEnabled(false);

        binding.btnSelect.setOnClickListener((View v) -> onSelectClick(v));
        mapFragment.getMapAsync((GoogleMap googleMap) -> setupMap(googleMap));

        return root;
    }

    @Override
    public void onDetach() {
        // Cleared so that calls arriving after detach no longer move the camera or draw on the
        // map.
        mapReady = false;
        super.onDetach();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapFragment.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapFragment.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapFragment.onResume();
        // Refits without animation on return, provided the map was set up before.
        if (mapReady) {
            fitCamera(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mapFragment.onStart();
    }

    /**
     * Stores the bounds even when they are null. The camera is animated to them with 10 px
     * padding, and its target is limited to them, only when the map is ready and no marker is
     * selected. Any exception from these calls is logged and the bounds stay stored.
     */
    public synchronized void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        if (bounds != null) {
            try {
                if (mapReady && selectedMarker == null) {
                    if (map != null) {
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(this.bounds, 10);
                        map.setLatLngBoundsForCameraTarget(this.bounds);
                        map.animateCamera(cu);
                    }
                }
            } catch (Exception e) {
                Log.e("FolixFromFragment", "Error setting bounds", e);
            }

        }
    }

    /**
     * Always stores the JSON, but drawing happens once, on the first call that finds the map
     * ready; later calls only replace the stored value.
     */
    public synchronized void setLocationJson(JSONObject location) {
        try {
            locationJson = location;
            if (map != null && mapReady && !locationsDrawn) {
                locationsDrawn = true;
                MapUtils.drawLocations(location, map, getActivity());
            }
        } catch (Exception e) {
            Log.e("FolixFromFragment", "Error setting bounds", e);
        }

    }

    public interface OnAddressSelectedListener {
        public void onAddressSelected(Address address);
    }

    public void setListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    // Position the map camera to fit all markers. With no stops there is nothing to fit, and
    // LatLngBounds.Builder.build would throw.
    public void fitCamera(boolean animated) {
        if (!markers.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : markers) {
                builder.include(marker.getPosition());
            }

            LatLngBounds bounds = builder.build();

            // Example: on a 1080 x 1920 screen the padding is 324 px per side, so the markers must
            // fit in a 432 px wide strip. The full screen size is used, not the map view's size.
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            int padding = (int) (width * 0.30); // offset from edges of the map 30% of screen width
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            if (map != null) {
                if (animated) {
                    map.animateCamera(cu);
                } else {
                    map.moveCamera(cu);
                }
            }
        }
    }
}
