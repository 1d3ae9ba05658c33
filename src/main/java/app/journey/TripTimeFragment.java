/*
 * Lets the user choose when a trip departs, as soon as possible or at a picked date and time,
 * above a map that shows the pickup and destination markers. The date comes from
 * DatePickerFragment into returnCalendar through onDateSelected, and the time comes from
 * TimePickerHelper into departureCalendar. getSelectedDate merges the two when the confirm button
 * is pressed. The confirm button's label chooses the path: while it shows the as-soon text, the
 * current server time is sent, and otherwise both the date and time fields must be filled. After a
 * confirm the three buttons stay disabled until showError or setAddresses enables them again.
 */
package app.journey;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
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

import clock.ServerClock;

import java.util.Calendar;
import java.util.Date;

import net.milafen.oulunjoukkoliikenne.R;

import app.ui.binding.TravelOrderDateTimeBinding;

import markers.MarkerIcons;

import data.AddressFactory;

import listeners.AddressListener;

public class TripTimeFragment extends Fragment implements AddressListener {

  private TravelOrderDateTimeBinding binding;
  private final Intent unusedIntent = null;
  /**
   * The label and hint strings are loaded in onCreateView. onConfirmClick compares the texts on
   * screen with them to tell what the user has filled in.
   */
  private String asSoonText;
  private String selectText;
  private String dateHint;
  private String timeHint;
  private DepartListener departListener;
  private ConfirmListener confirmListener;
  private SupportMapFragment mapFragment;
  private GoogleMap googleMap = null;
  private boolean mapReady = false;
  private Address pickupAddress;
  private Address destinationAddress;
  private Marker pickupMarker = null;
  private Marker destinationMarker = null;
  /**
   * Holds the chosen hour and minute. It is the TimePickerHelper's own calendar object.
   */
  private Calendar departureCalendar;
  /**
   * Holds the chosen day, month and year from the date picker.
   */
  private Calendar returnCalendar;
  private DatePickerFragment.DateListener dateListener;
  private final String initialAddress = null;
  private final int markerColor = R.color.blue;
  private final LatLngBounds bounds = null;

  private Location lastLocation;

  public TripTimeFragment() {
    // Required empty public constructor
  }

  public static TripTimeFragment newInstance() {
    return new TripTimeFragment();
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
   * A new helper is made on each click, so its calendar starts empty and the dialog opens at the
   * current device time.
   */
  private void bindTimeClick(final TextView timeView, Context context) {
    timeView.setOnClickListener(v -> showTimePicker(timeView, context, v));
  }

  /**
   * The label test works because onDateSelected and onTimeSet switch the label to selectText, and
   * onTimeSet switches it back only when it formats an empty time.
   */
  private void onConfirmClick(View view) {
    long selectedPickupTime = 0L;
    if(binding.btnSelectFrom.getText().equals(asSoonText))
    {
      // Only seconds are zeroed here and milliseconds stay, so 12:34:56.789 becomes 12:34:00.789.
      selectedPickupTime = ServerClock.getInstance().now();
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date(selectedPickupTime));
      calendar.set(Calendar.SECOND, 0);
      Date selectedDate = calendar.getTime();
      selectedPickupTime = selectedDate.getTime();
    }
    else {
      // The date is checked before the time, so at most one field turns red per click and nothing
      // is sent.
      if (binding.pickupDate.getText().equals(dateHint)) {
        // highlight
        int colorF = ContextCompat.getColor(getActivity(), R.color.red);
        binding.pickupDate.setTextColor(colorF);
        return;
      }

      if (binding.pickupTime.getText().equals(timeHint)) {
        // highlight
        int colorF = ContextCompat.getColor(getActivity(), R.color.red);
        binding.pickupTime.setTextColor(colorF);
        return;
      } else {
        int colorB = ContextCompat.getColor(getActivity(), R.color.black);
        binding.pickupTime.setTextColor(colorB);
      }
      // When no date comes back, 0 is sent as the pickup time.
      Date selectedDate = getSelectedDate();
      String selectedDateString = "";
      if (selectedDate != null) {
        selectedDateString = selectedDate.toString();
        selectedPickupTime = selectedDate.getTime();
      }
    }
    confirmListener.onConfirmed(selectedPickupTime);

    // The buttons stay disabled until showError or setAddresses enables them again.
    binding.btnSelectFrom.setEnabled(false);
    binding.btnSelectTo.setEnabled(false);
    binding.btnPickupTime.setEnabled(false);

    // Mode 3 follows a confirm, while 0 and 1 come from the two depart buttons.
    departListener.onDepartSelected(3);

  }

  /**
   * Each depart button hides any shown error before reporting its mode.
   */
  private void onDepartNowClick(View view) {
    binding.llError.setVisibility(View.GONE);
    departListener.onDepartSelected(0);
  }

  private void onDepartLaterClick(View view) {
    binding.llError.setVisibility(View.GONE);
    departListener.onDepartSelected(1);
  }


  /**
   * Keeps the picker's calendar object itself and switches the confirm label, so the next confirm
   * uses the date and time path.
   */
  private void onDateSelected(Calendar returnDate) {
    int colorB = ContextCompat.getColor(getActivity(), R.color.black);
    binding.pickupDate.setTextColor(colorB);
    java.text.DateFormat dateFormat = DateFormat.getLongDateFormat(getActivity());
    String pickupDate = dateFormat.format(returnDate.getTime());
    binding.pickupDate.setText(pickupDate);
    returnCalendar = returnDate;
    binding.btnSelectFrom.setText(selectText);
  }

  /**
   * Opens a fresh picker each time, wired to the dateListener set up in onCreateView.
   */
  private void showDatePicker(View view) {
    DatePickerFragment datePickerFragment = new DatePickerFragment();
    datePickerFragment.setDateListener(dateListener);
    datePickerFragment.show(getParentFragmentManager(), "datePicker");
  }

  private static void onMapClick(LatLng point) {
    // Map clicks are ignored.
  }

  /**
   * Every map control and zoom gesture is turned off. The stored addresses are then replayed, and
   * the camera is fitted with an animation.
   */
  private void onMapReady(GoogleMap map) {

    googleMap = map;

    UiSettings uiSettings = map.getUiSettings();

    uiSettings.setZoomControlsEnabled(false);
    uiSettings.setCompassEnabled(false);
    uiSettings.setMyLocationButtonEnabled(false);
    uiSettings.setMapToolbarEnabled(false);


    mapReady = true;
    googleMap.getUiSettings().setZoomGesturesEnabled(false);
    googleMap.setOnMapClickListener(TripTimeFragment::onMapClick);

    setAddresses(pickupAddress, destinationAddress);

    // forceFit false frames only the destination marker when one exists.
    fitMapBounds(false, false);

  }

  private void showTimePicker(TextView timeView, Context context, View v) {
    TimePickerHelper timePicker = new TimePickerHelper(timeView, context);
    timePicker.show();
  }

  public void setDepartListener(DepartListener l) {
    departListener = l;
  }

  public void setConfirmListener(ConfirmListener l) {
    confirmListener = l;
  }

  /**
   * Shows the message and enables the buttons again, so the user can change the choice after a
   * failed confirm.
   */
  public void showError(String message) {
    binding.tvError.setText(message);
    binding.llError.setVisibility(View.VISIBLE);
    if (binding.btnSelectFrom != null) {
      binding.btnSelectFrom.setEnabled(true);
      binding.btnSelectTo.setEnabled(true);
      binding.btnPickupTime.setEnabled(true);
    }
  }

  /**
   * The address string is passed twice to AddressFactory. A marker is created only when the map
   * exists, and otherwise the destination waits for setAddresses in onMapReady.
   */
  public void setDestination(String name, String address, double latitude, double longitude) {
    destinationAddress = AddressFactory.create(name, address, address, latitude, longitude);
    binding.btnPickupTime.setEnabled(true);

    if (destinationMarker == null) {
      if (googleMap != null) {
        destinationMarker = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .title(initialAddress)
                .icon(MarkerIcons.fromColor(getActivity(), markerColor)));
      }
    }

    // The title given at creation is replaced here with name.
    if (destinationMarker != null) {
      destinationMarker.setPosition(new LatLng(latitude, longitude));
      destinationMarker.setTitle(name);
      destinationMarker.showInfoWindow();
    }

    // True makes fitMapBounds jump instead of animating.
    boolean currentPositionSet = true;

    fitMapBounds(currentPositionSet, false);

  }


  /**
   * The pickup marker is included only when forceFit is set, and otherwise the camera frames the
   * destination alone. Unlike the pickup map, no degree margins are added around the markers.
   */
  public void fitMapBounds(boolean currentLocationSet, boolean forceFit) {

    // With no markers, the camera moves only to the preset bounds, and not at all while they are
    // null.
    if (destinationMarker == null && pickupMarker == null) {
      if (mapReady && googleMap != null) {
        if (bounds == null) {
          return;
        }
        // 40 % of half the screen width, as below.
        double halfWidth = getResources().getDisplayMetrics().widthPixels / 2;
        double padding = halfWidth * 0.4;
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, (int) padding);
        googleMap.moveCamera(cu);
      }
      return;
    }

    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    if (pickupMarker != null && forceFit) builder.include(pickupMarker.getPosition());
    if (destinationMarker != null) builder.include(destinationMarker.getPosition());
    LatLngBounds tripBound = builder.build();

    // 40 % of half the screen width, e.g. 216 px on a screen 1080 px wide. The map must stay
    // larger than twice the padding.
    double halfWidth = getResources().getDisplayMetrics().widthPixels / 2;
    // widthPixels / 2 is integer division, so an odd width such as 1081 px gives 540 and then 216
    // px.
    double padding = halfWidth * 0.4;
    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(tripBound, (int) padding);

    if (googleMap != null) {
      if (currentLocationSet) {
        googleMap.moveCamera(cu);
      } else {
        googleMap.animateCamera(cu);
      }
    }

  }


  /**
   * Enabling the buttons first means a new address also lifts the lock left by an earlier confirm.
   * A null argument keeps that end's earlier address.
   */
  @Override
  public void setAddresses(Address aPickup, Address aDestination) {

    if (binding.btnSelectFrom != null) {
      binding.btnSelectFrom.setEnabled(true);
      binding.btnSelectTo.setEnabled(true);
      binding.btnPickupTime.setEnabled(true);
    }

    if (aPickup != null) {
      pickupAddress = aPickup;
      binding.fromPlace.setText(pickupAddress.getAddressLine(0));
      LatLng position = new LatLng(pickupAddress.getLatitude(), pickupAddress.getLongitude());
      if (pickupMarker != null) {
        pickupMarker.setPosition(position);
        pickupMarker.setTitle(pickupAddress.getAddressLine(0));
      } else if (googleMap != null) {
        // Before the map is ready the address is only kept; onMapReady calls this again and the
        // marker is made then.
        pickupMarker = googleMap.addMarker(new MarkerOptions()
                .position(position)
                .title(pickupAddress.getAddressLine(0)).icon(MarkerIcons.fromColor(getActivity(), R.color.green)));
      }
      if (pickupMarker != null) pickupMarker.showInfoWindow();
    }

    if (aDestination != null) {
      destinationAddress = aDestination;
      binding.toPlace.setText(destinationAddress.getAddressLine(0));
      LatLng position = new LatLng(destinationAddress.getLatitude(), destinationAddress.getLongitude());
      if (destinationMarker != null) {
        destinationMarker.setPosition(position);
        destinationMarker.setTitle(destinationAddress.getAddressLine(0));
      } else if (googleMap != null) {
        destinationMarker = googleMap.addMarker(new MarkerOptions()
                .position(position)
                .title(destinationAddress.getAddressLine(0)).icon(MarkerIcons.fromColor(getActivity(), R.color.blue)));
      }
      if (destinationMarker != null) destinationMarker.showInfoWindow();
    }

    // With no destination, a blue marker is put on the pickup spot, and a later destination moves
    // this same marker.
    if (googleMap != null && destinationAddress == null && destinationMarker == null && pickupAddress != null) {
      LatLng position = new LatLng(pickupAddress.getLatitude(), pickupAddress.getLongitude());
      destinationMarker = googleMap.addMarker(new MarkerOptions()
              .position(position)
              .title(pickupAddress.getAddressLine(0)).icon(MarkerIcons.fromColor(getActivity(), R.color.blue)));
      destinationMarker.showInfoWindow();
    }

    if (mapReady) {
      // Jumps to a frame around both markers after any address change, once the map is ready.
      fitMapBounds(true, true);
    }

  }

  @Override
  public View onCreateView(
          LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {

    // Inflate the layout for this fragment
    binding = TravelOrderDateTimeBinding.inflate(inflater, container, false);
    View view = binding.getRoot();
    // Any error starts hidden and appears only through showError.
    binding.llError.setVisibility(View.GONE);

    if (pickupAddress != null && pickupAddress.getAddressLine(0).length() > 0) {
      binding.fromPlace.setText(pickupAddress.getAddressLine(0));
    }

    if (destinationAddress != null && destinationAddress.getAddressLine(0).length() > 0) {
      binding.toPlace.setText(destinationAddress.getAddressLine(0));
    }

    mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

    // btnSelectFrom works as the confirm button, btnSelectTo reports depart now and btnPickupTime
    // reports depart later.
    binding.btnSelectFrom.setOnClickListener(this::onConfirmClick);
    asSoonText = getContext().getString(R.string.as_soon_as_possible);
    binding.btnSelectFrom.setText(asSoonText);

    selectText = getContext().getString(R.string.select);

    bindTimeClick(binding.pickupTime, getContext());

    dateHint = getContext().getString(R.string.set_date);
    binding.pickupDate.setText(dateHint);

    timeHint = getContext().getString(R.string.set_time);
    binding.pickupTime.setText(timeHint);

    binding.btnSelectTo.setOnClickListener(this::onDepartNowClick);

    binding.btnPickupTime.setOnClickListener(this::onDepartLaterClick);

    dateListener = this::onDateSelected;
    binding.pickupDate.setOnClickListener(this::showDatePicker);

    mapFragment.getMapAsync(this::onMapReady);

    if (initialAddress != null && initialAddress.length() > 0) {
      if (lastLocation != null) {
        setDestination(initialAddress, "", lastLocation.getLatitude(), lastLocation.getLongitude());
      }
    }

    return view;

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
    // Hiding the error on pause keeps it from showing when the user comes back.
    hideError();
  }

  @Override
  public void onResume() {
    super.onResume();
    mapFragment.onResume();
    // Refits with both markers, using an animation, after the fragment resumes.
    if (mapReady) fitMapBounds(false, true);
  }

  @Override
  public void onStart() {
    super.onStart();
    mapFragment.onStart();
  }

  /**
   * Takes hour and minute from departureCalendar and day, month and year from returnCalendar, and
   * puts them into a fresh calendar with seconds set to 0. A picked time of 14:30 gives the chosen
   * day at 14:30:00. Calendar recomputes only when getTime is called, so setting the day before
   * the month does not roll the date over.
   */
  public Date getSelectedDate() {
    int hour = departureCalendar.get(Calendar.HOUR_OF_DAY);
    int minute = departureCalendar.get(Calendar.MINUTE);
    int day = returnCalendar.get(Calendar.DATE);
    int month = returnCalendar.get(Calendar.MONTH);
    int year = returnCalendar.get(Calendar.YEAR);
    if (returnCalendar != null && departureCalendar != null) {
      Calendar selectedDate = Calendar.getInstance();
      selectedDate.set(Calendar.HOUR_OF_DAY, hour);
      selectedDate.set(Calendar.MINUTE, minute);
      selectedDate.set(Calendar.DATE, day);
      selectedDate.set(Calendar.MONTH, month);
      selectedDate.set(Calendar.YEAR, year);
      selectedDate.set(Calendar.SECOND, 0);
      return selectedDate.getTime();
    }
    return null;
  }


  /**
   * Called on pause and reached by the depart buttons through their own visibility change.
   */
  public void hideError() {
    binding.llError.setVisibility(View.GONE);
  }

  // Time picker that writes the chosen time into the given text view
  public class TimePickerHelper implements TimePickerDialog.OnTimeSetListener {
    private final TextView timeView;
    private java.text.DateFormat timeFormat;
    /**
     * Null until show runs. onTimeSet reuses the calendar created there.
     */
    private Calendar calendar;
    private final Context context;

    TimePickerHelper(TextView timeView, Context context) {
      this.timeView = timeView;
      this.context = context;
    }

    /**
     * The first show opens at the current device time, because the calendar is created here.
     */
    public void show() {

      if (calendar == null) {
        calendar = Calendar.getInstance();
      }
      int hour = calendar.get(Calendar.HOUR_OF_DAY);
      int minute = calendar.get(Calendar.MINUTE);

      // The dialog follows the device's 12 or 24 hour setting.
      boolean is24HourFormat = DateFormat.is24HourFormat(getActivity());

      new TimePickerDialog(context, R.style.MaterialDatePickerTheme, this, hour, minute, is24HourFormat).show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
      if (timeFormat == null) {
        timeFormat = DateFormat.getTimeFormat(getActivity());
      }
      long now = ServerClock.getInstance().now();
      Date date = new Date(now);
      calendar.setTime(date);
      calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
      calendar.set(Calendar.MINUTE, minute);
      String timeString = timeFormat.format(calendar.getTime());
      departureCalendar = calendar;
      // An empty formatted time puts the confirm label back to the as-soon text, so the next
      // confirm sends the current time.
      if (timeString.length() > 0) {
        binding.btnSelectFrom.setText(selectText);
        timeView.setText(timeString);
        int colorB = ContextCompat.getColor(getActivity(), R.color.black);
        binding.pickupTime.setTextColor(colorB);
      } else {
        binding.btnSelectFrom.setText(asSoonText);
      }
    }
  }

  /**
   * Receives the pickup time in milliseconds, or 0 when no date was found.
   */
  public interface ConfirmListener {
    public void onConfirmed(long time);
  }

  /**
   * Receives 0 for depart now, 1 for depart later and 3 after a confirm.
   */
  public interface DepartListener {
    public void onDepartSelected(int mode);
  }

}
