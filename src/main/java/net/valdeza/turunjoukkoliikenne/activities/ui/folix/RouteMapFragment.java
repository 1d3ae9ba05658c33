/*
 * Shows a start point and a destination on a map together with a list of pickup times, and passes
 * the user's choices on to listeners that the host sets. Addresses come in through setAddresses,
 * which fills the two place labels and creates or moves a green start marker and a blue end
 * marker. Markers can only be made once the map exists, so onMapReady replays the stored addresses
 * and then frames the camera. Pickup times come in as strings through setPickupTimes and are
 * parsed to millis into a list shared with the adapter; tapping an item reports that millis value.
 * Both option buttons empty the time list before reporting option 0 or 1.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import clock.ServerClock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.milafen.oulunjoukkoliikenne.R;

import adapters.PickupTimeAdapter;

import app.ui.binding.FolixOrderConfirmBinding;

import markers.MarkerIcons;

import util.PickupTimeDiffCallback;

import listeners.AddressListener;

public class RouteMapFragment extends Fragment implements AddressListener {

    public interface OptionListener {
        public void onOptionSelected(int option);
    }

    public interface TimeListener {
        public void onTimeSelected(long utcTime);
    }

    /**
     * Set in onCreateView. setAddresses writes the place labels through it, so setAddresses must
     * not be called before the view exists.
     */
    private FolixOrderConfirmBinding binding;
    private PickupTimeAdapter adapter;
    /**
     * May stay null, since both option buttons check it. The time listener is not checked, so it
     * must be set before any pickup time can be tapped.
     */
    private OptionListener optionListener;
    private TimeListener timeListener;

    /**
     * Null when the layout has no child with R.id.map. In that case getMapAsync is never called,
     * no markers are created and the lifecycle forwarders below do nothing.
     */
    private SupportMapFragment mapFragment;
    private GoogleMap map = null;
    /**
     * True only after onMapReady. setAddresses and onResume fit the camera only when it is set.
     */
    private boolean mapReady = false;

    /**
     * Kept so that onMapReady can replay it, because the markers need the map and the map may
     * arrive after the address.
     */
    private Address fromAddress;
    private Marker fromMarker = null;
    private Address toAddress;
    private Marker toMarker = null;

    /**
     * The same list object is handed to the adapter in onCreateView. It is only cleared and
     * refilled, never replaced, and every change must be announced to the adapter.
     */
    private final List<Long> pickupTimes = new ArrayList<>();

    /**
     * Clearing and a full refresh run before option 0 is reported, so times from the earlier
     * choice are gone before the listener reacts.
     */
    private void onOptionOneClick(View view) {
        pickupTimes.clear();
        this.adapter.notifyDataSetChanged();
        if (optionListener != null) {
            optionListener.onOptionSelected(0);
        }
    }

    /**
     * Works like the first option but reports 1.
     */
    private void onOptionTwoClick(View view) {
        pickupTimes.clear();
        this.adapter.notifyDataSetChanged();
        if (optionListener != null) {
            optionListener.onOptionSelected(1);
        }
    }

    /**
     * The adapter position indexes pickupTimes directly, so the adapter must show items in list
     * order. The value passed on is the parsed millis, not the shown text.
     */
    private void onTimeItemClick(int selectedItem) {
        long utcPickupTime = this.pickupTimes.get(selectedItem);
        timeListener.onTimeSelected(utcPickupTime);
    }

    // clicks on the map are not handled
    private static void onMapClick(LatLng point) {
    }

    /**
     * Zoom is held between 10 and 16, and a 150 px top padding keeps markers below the top edge.
     * Addresses set before the map existed only updated the labels, so they are replayed here to
     * create the markers, and then the camera is framed without animation.
     */
    private void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        this.map.setMinZoomPreference(10f);
        this.map.setMaxZoomPreference(16f);

        // set user interface properties
        UiSettings settings = googleMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setCompassEnabled(true);
        settings.setMyLocationButtonEnabled(true);
        settings.setMapToolbarEnabled(false);

        mapReady = true;
        this.map.setOnMapClickListener(RouteMapFragment::onMapClick);
        this.map.setPadding(0,150,0,0);

        setAddresses(fromAddress,toAddress);
        fitCameraToMarkers(false);
    }

    public static RouteMapFragment newInstance() {
        return new RouteMapFragment();
    }

    /**
     * A null argument leaves that side unchanged. An existing marker is moved and retitled rather
     * than added again, so each side has at most one marker. With no map yet, only the label and
     * the field change, and onMapReady adds the marker later.
     */
    @Override
    public void setAddresses(Address fromAddress, Address toAddress) {
        if (fromAddress != null) {
            this.fromAddress = fromAddress;
            binding.fromPlace.setText(fromAddress.getAddressLine(0));
            LatLng point = new LatLng(this.fromAddress.getLatitude(), this.fromAddress.getLongitude());
            if (this.fromMarker != null) {
                this.fromMarker.setPosition(point);
                this.fromMarker.setTitle(this.fromAddress.getAddressLine(0));
            } else {
                if (this.map != null) {
                    this.fromMarker = this.map.addMarker(new MarkerOptions()
                            .position(point)
                            .title(this.fromAddress.getAddressLine(0))
                            .icon(MarkerIcons.fromColor(getActivity(), R.color.green))
                            );
                    this.fromMarker.showInfoWindow();
                }
            }
        }
        if (toAddress != null) {
            this.toAddress = toAddress;
            binding.toPlace.setText(this.toAddress.getAddressLine(0));
            LatLng point = new LatLng(this.toAddress.getLatitude(), this.toAddress.getLongitude());
            if (this.toMarker != null) {
                this.toMarker.setPosition(point);
                this.toMarker.setTitle(this.toAddress.getAddressLine(0));
            } else {
                if (this.map != null) {
                    this.toMarker = this.map.addMarker(new MarkerOptions()
                            .position(point)
                            .title(this.toAddress.getAddressLine(0))
                            .icon(MarkerIcons.fromColor(getActivity(), R.color.blue))
                    );
                    this.toMarker.showInfoWindow();
                }
            }
        }
        // While there is no destination, a blue marker is put on the start point. When a
        // destination arrives later, toMarker already exists, so it is moved there instead of a
        // third marker being added.
        if ((this.toAddress == null)&&(this.toMarker == null)&&(this.fromAddress != null)) {
            LatLng point = new LatLng(this.fromAddress.getLatitude(), this.fromAddress.getLongitude());
            if (this.map != null) {
                this.toMarker = this.map.addMarker(new MarkerOptions()
                        .position(point)
                        .title(this.fromAddress.getAddressLine(0))
                        .icon(MarkerIcons.fromColor(getActivity(), R.color.blue)
                ));
                this.toMarker.showInfoWindow();
            }
        }
        // Before the map is ready there is nothing to frame, so onMapReady does it instead.
        if (mapReady) fitCameraToMarkers(false);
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
        binding = FolixOrderConfirmBinding.inflate(inflater, container, false);
        LinearLayout root = binding.getRoot();

        // Shows addresses that were given before the view existed. An empty first address line
        // keeps the layout's own text.
        if (this.fromAddress != null) {
            if (fromAddress.getAddressLine(0).length() > 0) {
                binding.fromPlace.setText(fromAddress.getAddressLine(0));
            }
        }

        if (this.toAddress != null) {
            if (toAddress.getAddressLine(0).length() > 0) {
                binding.toPlace.setText(toAddress.getAddressLine(0));
            }
        }

        mapFragment = ((SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.map));

        binding.btnSelectFrom.setOnClickListener(this::onOptionOneClick);
        binding.btnSelectTo.setOnClickListener(this::onOptionTwoClick);
        // The adapter gets this same list instance and the handler that turns a position into
        // millis.
        this.adapter = new PickupTimeAdapter(getActivity(), this.pickupTimes, this::onTimeItemClick);
        binding.pickupTimeList.setAdapter(this.adapter);
        if (this.mapFragment != null) {
            // onMapReady runs later, on the main thread, once the map is usable.
            this.mapFragment.getMapAsync(this::onMapReady);
        }
        return root;
    }

    /**
     * Each lifecycle forwarder below passes the event on only if the map fragment was found.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (this.mapFragment != null) {
            this.mapFragment.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mapFragment != null) {
            this.mapFragment.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.mapFragment != null) {
            this.mapFragment.onResume();
            // After a resume, the markers are framed again without animation, once the map exists.
            if (mapReady) {
                fitCameraToMarkers(false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.mapFragment != null) {
            this.mapFragment.onStart();
        }
    }

    /**
     * Replaces the whole list with the parsed millis, so an empty input clears it. The diff
     * compares the millis shown so far with the new raw strings, so it is taken before the list
     * changes; before onCreateView there is no adapter to tell.
     */
    public void setPickupTimes(List<String> timeStampList) {
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new PickupTimeDiffCallback(pickupTimes,timeStampList));
        this.pickupTimes.clear();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getDefault());
        for (int i = 0; i<timeStampList.size(); i++) {
            String ts = timeStampList.get(i);
            // Each string becomes epoch millis through the server clock parser. The list keeps the
            // input order, which the diff and the adapter both rely on.
            long t = ServerClock.getInstance().parseTimestamp(ts);
            this.pickupTimes.add(t);
        }

        if (this.adapter != null) {
            // The cast requires the adapter to implement ListUpdateCallback. With no adapter yet,
            // the list is still filled, and the adapter shows it once it is built.
            diff.dispatchUpdatesTo((ListUpdateCallback) this.adapter);
        }
    }

    public void setOptionListener(OptionListener listener) {
        this.optionListener = listener;
    }

    public void setTimeListener(TimeListener listener) {
        this.timeListener = listener;
    }

    /**
     * Does nothing when there are no markers. The bounds cover one or both markers, then the
     * margins below enlarge them so that a single marker still gives an area, with more room on
     * the north side.
     */
    public void fitCameraToMarkers(boolean useAnim) {
        if ((this.toMarker == null)&&(this.fromMarker == null)) return;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (this.fromMarker != null) {
            builder.include(this.fromMarker.getPosition());
        }
        if (this.toMarker != null) {
            builder.include(this.toMarker.getPosition());
        }
        LatLngBounds markerBounds = builder.build();
        // add a margin around the markers
        LatLng southWest = new LatLng(markerBounds.southwest.latitude - 0.005f,markerBounds.southwest.longitude - 0.005f);
        LatLng northEast = new LatLng(markerBounds.northeast.latitude + 0.008f,markerBounds.northeast.longitude + 0.005f);
        LatLngBounds mapBounds = new LatLngBounds.Builder().include(northEast).include(southWest).build();
        // 40 % of half the screen width, e.g. 216 px on a screen 1080 px wide. The map must stay
        // larger than twice the padding.
        int size = getResources().getDisplayMetrics().widthPixels / 2;
        size *= 0.40;
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(mapBounds, (int)size);
        if (this.map != null) {
            if (useAnim) {
                this.map.animateCamera(cu);
            } else {
                this.map.moveCamera(cu);
            }
        }
    }
}
