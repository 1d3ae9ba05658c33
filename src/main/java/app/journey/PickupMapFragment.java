/*
 * Shows a map with pickup and destination markers above a list of pickup times, and reports the
 * user's choices through ModeListener and TimeListener. Addresses arrive through setAddresses.
 * Before the map is ready they are only kept and shown as text, and onMapReady calls setAddresses
 * again to create the markers and fit the camera. loadPickupTimes fills selectedTimes, the list
 * the time adapter is built on, so a tapped row's position indexes straight into it. Lifecycle
 * calls are passed on to the child map fragment when the layout has one.
 */
package app.journey;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;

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

import adapters.PickupTimeAdapter;

import net.milafen.oulunjoukkoliikenne.R;

import app.ui.binding.TravelOrderConfirmBinding;

import markers.MarkerIcons;

import util.PickupTimeDiffCallback;

import listeners.AddressListener;

public class PickupMapFragment extends Fragment implements AddressListener {

  private TravelOrderConfirmBinding binding;
  private SupportMapFragment mapFragment;
  private ModeListener modeListener;
  private TimeListener timeListener;

  private PickupTimeAdapter timeAdapter;

  /**
   * Null until onMapReady runs, and mapReady turns true at the same moment.
   */
  private GoogleMap googleMap = null;

  private boolean mapReady = false;

  private Address pickupAddress;
  private Address destinationAddress;
  private Marker pickupMarker = null;
  private Marker destinationMarker = null;

  /**
   * The same list object is handed to timeAdapter, and it is cleared and refilled in place rather
   * than replaced.
   */
  private final List<Long> selectedTimes = new ArrayList<>();

  public PickupMapFragment() {
    // Required empty public constructor
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Clears the shown times before reporting mode 0, so no time from the earlier mode can be
   * tapped. modeListener must be set before the buttons are used.
   */
  private void onDepartNowClick(View view) {
    selectedTimes.clear();
    timeAdapter.notifyDataSetChanged();
    modeListener.onModeSelected(0);
  }

  /**
   * Same as onDepartNowClick but reports mode 1.
   */
  private void onDepartLaterClick(View view) {
    selectedTimes.clear();
    timeAdapter.notifyDataSetChanged();
    modeListener.onModeSelected(1);
  }

  private void onTimeItemClick(int position) {
    long selectedPickupTime = selectedTimes.get(position);  // UTC
    timeListener.onTimePicked(selectedPickupTime);
  }

  private static void onMapClick(LatLng point) {
    // Map clicks are ignored.
  }

  private void onMapReady(GoogleMap map) {

    googleMap = map;

    // Limits zoom to levels 10 to 16, which also bounds how far fitMapBounds can zoom in or out.
    googleMap.setMinZoomPreference(10);
    googleMap.setMaxZoomPreference(16);

    UiSettings uiSettings = map.getUiSettings();
    uiSettings.setZoomControlsEnabled(false);
    uiSettings.setCompassEnabled(true);
    uiSettings.setMyLocationButtonEnabled(true);
    uiSettings.setMapToolbarEnabled(false);


    mapReady = true;
    googleMap.setOnMapClickListener(PickupMapFragment::onMapClick);

    // The 150 px top padding moves the area used for camera fitting down by that much.
    googleMap.setPadding(0, 150, 0, 0); // left,top,right,bottom

    // Replays addresses that were stored before the map existed, now that markers can be added.
    setAddresses(pickupAddress, destinationAddress);

    fitMapBounds(false);
  }

  public static PickupMapFragment newInstance() {
    return new PickupMapFragment();
  }


  @Override
  public void setAddresses(Address aPickup, Address aDestination) {
    if (aPickup != null) {
      pickupAddress = aPickup;
      binding.fromPlace.setText(pickupAddress.getAddressLine(0));
      LatLng position = new LatLng(pickupAddress.getLatitude(), pickupAddress.getLongitude());
      if (pickupMarker != null) {
        pickupMarker.setPosition(position);
        pickupMarker.setTitle(pickupAddress.getAddressLine(0));
      } else {
        if(googleMap != null) {
          pickupMarker = googleMap.addMarker(new MarkerOptions()
                  .position(position)
                  .title(pickupAddress.getAddressLine(0)).icon(MarkerIcons.fromColor(getActivity(), R.color.green)));
          pickupMarker.showInfoWindow();
        }
      }
    }

    if (aDestination != null) {
      destinationAddress = aDestination;
      binding.toPlace.setText(destinationAddress.getAddressLine(0));
      LatLng position = new LatLng(destinationAddress.getLatitude(), destinationAddress.getLongitude());
      if (destinationMarker != null) {
        destinationMarker.setPosition(position);
        destinationMarker.setTitle(destinationAddress.getAddressLine(0));
      } else {
        if(googleMap != null) {
          destinationMarker = googleMap.addMarker(new MarkerOptions()
                  .position(position)
                  .title(destinationAddress.getAddressLine(0)).icon(MarkerIcons.fromColor(getActivity(), R.color.blue)));
          destinationMarker.showInfoWindow();
        }
      }
    }

    // With no destination, a blue marker is placed on the pickup spot. It fills the
    // destinationMarker slot, so a later destination moves this same marker.
    if (destinationAddress == null && destinationMarker == null && pickupAddress != null) {
      LatLng position = new LatLng(pickupAddress.getLatitude(), pickupAddress.getLongitude());
      if(googleMap != null) {
        destinationMarker = googleMap.addMarker(new MarkerOptions()
                .position(position)
                .title(pickupAddress.getAddressLine(0)).icon(MarkerIcons.fromColor(getActivity(), R.color.blue)));
        destinationMarker.showInfoWindow();
      }
    }


    // Refits only after onMapReady, because the camera cannot be moved before then.
    if (mapReady) {
      fitMapBounds(false);
    }
  }

  @Override
  public View onCreateView(
          LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {

    // Inflate the layout for this fragment
    binding = TravelOrderConfirmBinding.inflate(inflater, container, false);
    View view = binding.getRoot();

    // Puts back address text kept from before the view was made, for example when the view is
    // re-created.
    if (pickupAddress != null && pickupAddress.getAddressLine(0).length() > 0) {
      binding.fromPlace.setText(pickupAddress.getAddressLine(0));
    }

    if (destinationAddress != null && destinationAddress.getAddressLine(0).length() > 0) {
      binding.toPlace.setText(destinationAddress.getAddressLine(0));
    }

    // The map is a child fragment from the layout. When it is missing, getMapAsync and the
    // lifecycle forwarding below are skipped.
    mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map);

    binding.btnSelectFrom.setOnClickListener(this::onDepartNowClick);
    binding.btnSelectTo.setOnClickListener(this::onDepartLaterClick);

    timeAdapter = new PickupTimeAdapter(getActivity(), selectedTimes,this::onTimeItemClick);
    binding.pickupTimeList.setAdapter(timeAdapter);

    if(mapFragment != null) {
      mapFragment.getMapAsync(this::onMapReady);
    }

    return view;

  }


  @Override
  public void onLowMemory() {
    super.onLowMemory();
    if(mapFragment != null)
      mapFragment.onLowMemory();
  }

  @Override
  public void onPause() {
    super.onPause();
    if(mapFragment != null)
      mapFragment.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Refits on resume so the markers are framed again after the fragment returns.
    if(mapFragment != null) {
      mapFragment.onResume();
      if (mapReady)
        fitMapBounds(false);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    if( mapFragment != null)
      mapFragment.onStart();
  }


  /**
   * Replaces all times in place, and an empty input empties the list. Each string is turned into
   * milliseconds by ServerClock. The diff of the shown times against the new ones is taken before
   * the list is refilled and sent to timeAdapter, once the view has made it, rather than
   * triggering a full refresh.
   */
  public void loadPickupTimes(List<String> timeItems) {
    final DiffUtil.DiffResult timeDiffResult = DiffUtil.calculateDiff(new PickupTimeDiffCallback(selectedTimes, timeItems));
    selectedTimes.clear();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    sdf.setTimeZone(TimeZone.getDefault());
    for(int i = 0; i < timeItems.size(); i++) {
      final String dateOnly = timeItems.get(i);
      long milliSeconds = ServerClock.getInstance().parseTimestamp(dateOnly);
      selectedTimes.add(milliSeconds);
    }
    // Before onCreateView the adapter does not exist yet. The list is still refilled, and the
    // adapter reads it once it is made.
    if (timeAdapter != null) {
      timeDiffResult.dispatchUpdatesTo(timeAdapter);
    }

  }

  /**
   * Each setter keeps one listener and replaces any earlier one.
   */
  public void setModeListener(ModeListener l) {
    modeListener = l;
  }
  public void setTimeListener(TimeListener l) {
    timeListener = l;
  }

  /**
   * Receives 0 from the depart-now button and 1 from the depart-later button.
   */
  public interface ModeListener {
    public void onModeSelected(int mode);
  }
  public interface TimeListener {
    /**
     * @param time in UTC
     */
    public void onTimePicked(long time);
  }

  /**
   * Frames both markers with margins in degrees: 0.005 south, 0.008 north and 0.005 east and west.
   * A lone pickup at 65.0, 25.5 gives bounds from 64.995 to 65.008 and from 25.495 to 25.505, so
   * even a single point has an area to fit. currentLocationSet chooses a jump over an animation.
   */
  public void fitMapBounds(boolean currentLocationSet) {

    // With no markers the camera stays where it is.
    if (destinationMarker == null && pickupMarker == null) return;

    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    if(pickupMarker != null) builder.include(pickupMarker.getPosition());
    if(destinationMarker != null) builder.include(destinationMarker.getPosition());

    LatLngBounds bounds = builder.build();

    float deltaNegativeY = 0.005f;
    float deltaPositiveY = 0.008f;
    float deltaX = 0.005f;

    LatLng southWestBounds = new LatLng(bounds.southwest.latitude - deltaNegativeY, bounds.southwest.longitude - deltaX);
    LatLng northEast = new LatLng(bounds.northeast.latitude + deltaPositiveY, bounds.northeast.longitude + deltaX);

    LatLngBounds tripBound = new LatLngBounds.Builder().include(northEast).include(southWestBounds).build();

    // 40 % of half the screen width, e.g. 216 px on a screen 1080 px wide. The map must stay
    // larger than twice the padding.
    double halfWidth = getResources().getDisplayMetrics().widthPixels / 2;
    // widthPixels / 2 is integer division, so a 1081 px screen gives 540 and then 216 px of
    // padding.
    double padding = halfWidth*0.4;
    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(tripBound,(int)padding);

    // The update is built whatever the map state, but it is applied only when a map is present.
    if (googleMap != null) {
      if (currentLocationSet) {
        googleMap.moveCamera(cu);
      } else {
        googleMap.animateCamera(cu);
      }

    }
  }

}
