/*
 * Lets the user choose a pickup date and time, or keep "as soon as possible", beside a map of the
 * start point and destination, and reports the chosen instant and step changes to listeners. The
 * confirm button also shows the mode: its text stays the as-soon-as-possible string until a date
 * or time is picked, and onConfirmClick branches on that text. Date picks arrive through a
 * DatePickerFragment into dateCalendar and time picks through TimePickerHandler into timeCalendar,
 * and buildSelectedDate joins the two. Addresses are stored by newInstance or setAddresses and
 * drawn as green and blue markers once the map is ready, through a delayed refresh that onMapReady
 * posts. Confirming disables three buttons, and showError or setAddresses enables them again.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.app.TimePickerDialog;
import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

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

import app.ui.binding.FolixOrderDateTimeBinding;

import app.journey.DatePickerFragment;

import markers.MarkerIcons;

import listeners.AddressListener;

public class ScheduleFragment extends Fragment implements AddressListener {

    /**
     * onConfirmClick reports 6, and the two select buttons report 2 and 3. None of these calls
     * checks for null, so the listener must be set before the buttons are used.
     */
    public interface StepListener {
        public void onStepChanged(int prevStep);
    }

    /**
     * Receives the pickup instant in epoch millis. onConfirmClick does not check it for null
     * either.
     */
    public interface TimeListener {
        public void onTimeSelected(long utcTime);
    }

    private FolixOrderDateTimeBinding binding;
    private StepListener stepListener;
    private TimeListener timeListener;
    /**
     * Built in onCreateView and handed to each new date picker. Through onDateSelected it stores
     * the date and leaves as-soon-as-possible mode.
     */
    private DatePickerFragment.DateListener datePickerListener;
    /**
     * All four texts come from string resources in onCreateView. The date and time placeholders
     * double as "not set" markers, because onConfirmClick compares the labels with them. Comparing
     * the button text with asSoonAsPossibleText decides the mode.
     */
    private String selectText;
    private String asSoonAsPossibleText;
    private String setDateText;
    private String setTimeText;
    /**
     * showTimePicker builds a new handler on every tap, so calendar is null at each show. Each
     * dialog therefore opens at the device's current hour and minute. The 24-hour style follows
     * the system setting.
     */
    public class TimePickerHandler implements TimePickerDialog.OnTimeSetListener {
        private final TextView timeView;
        private final Context context;
        private Calendar calendar;
        private java.text.DateFormat timeFormat;

        TimePickerHandler(TextView timeView, Context context) {
            this.timeView = timeView;
            this.context = context;
        }

        public void show() {
            if (calendar == null) calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            boolean is24Hour = DateFormat.is24HourFormat(getActivity());

            TimePickerDialog dialog = new TimePickerDialog(context,
                    R.style.MaterialDatePickerTheme,
                    this,
                    hour,
                    minute,
                    is24Hour);
            dialog.show();
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            if (this.timeFormat == null) {
                this.timeFormat = DateFormat.getTimeFormat(getActivity());
            }
            long timeNowMillis = ServerClock.getInstance().now();
            Date present = new Date(timeNowMillis);
            calendar.setTime(present);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            String timeString = timeFormat.format(calendar.getTime());
            // The fragment keeps this calendar object itself, not a copy.
            ScheduleFragment.this.timeCalendar = this.calendar;
            // A non-empty time leaves as-soon-as-possible mode, shows the time and turns the label
            // black, which undoes the red set by a failed confirm. An empty one puts the button
            // back to as-soon-as-possible.
            if (timeString.length() > 0) {
                binding.pickupTimeButton.setText(selectText);
                this.timeView.setText(timeString);
                int black = ContextCompat.getColor(getActivity(), R.color.black);
                binding.pickupTime.setTextColor(black);
            } else {
                binding.pickupTimeButton.setText(asSoonAsPossibleText);
            }
        }
    }


    private SupportMapFragment mapFragment;
    private GoogleMap map = null;
    /**
     * Set only in onMapReady. setAddresses draws nothing until it is true.
     */
    private boolean mapReady = false;

    private Address fromAddress;
    private Marker fromMarker = null;
    private Address toAddress;
    private Marker toMarker = null;

    /**
     * Both stay null until the user picks a value. They are read only on the scheduled path of
     * onConfirmClick.
     */
    private Calendar dateCalendar;
    private Calendar timeCalendar;


    /**
     * Markers are placed 300 ms after the map arrives, posted on the main looper, and not inside
     * this callback. A step left in the meantime places none.
     */
    private void onMapReady(GoogleMap googleMapInstance) {
        map = googleMapInstance;

        // set user interface properties
        UiSettings settings = googleMapInstance.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setCompassEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        settings.setMapToolbarEnabled(false);

        // Must be set before the delayed refresh runs, because the refresh calls setAddresses,
        // which would otherwise return at once.
        mapReady = true;

        // Zoom is held between 8 and 16, and zoom gestures and zoom buttons are both off, so only
        // fitCameraToMarkers changes the zoom.
        map.setMinZoomPreference(8f);
        map.setMaxZoomPreference(16f);
        map.getUiSettings().setZoomGesturesEnabled(false);
        map.setOnMapClickListener(ScheduleFragment::onMapClick);

        // place the markers once the map has settled
        new Handler(Looper.getMainLooper()).postDelayed(this::refreshMarkers, 300);
    }

    // clicks on the map are not handled
    private static void onMapClick(LatLng point) {
    }

    /**
     * The fragment may have been removed during the 300 ms delay, and then this returns without
     * touching the binding. Otherwise the stored addresses are passed back in, which draws their
     * markers.
     */
    private void refreshMarkers() {
        if (!isAdded()) return;
        setAddresses(fromAddress,toAddress);
    }

    /**
     * The addresses go straight into fields, not into the arguments Bundle. onCreateView fills the
     * place labels from them.
     */
    public static ScheduleFragment newInstance(Address fromAddress, Address toAddress) {
        ScheduleFragment fragment = new ScheduleFragment();
        fragment.fromAddress = fromAddress;
        fragment.toAddress = toAddress;
        return fragment;
    }

    private void bindTimeClick(final TextView pickupTime, Context context) {
        // Each tap opens a new time dialog bound to the tapped label.
        pickupTime.setOnClickListener(view -> showTimePicker(pickupTime,context,view));
    }

    private void showTimePicker(TextView pickupTime, Context context, View view) {
        TimePickerHandler picker = new TimePickerHandler(pickupTime,context);
        picker.show();

    }

    /**
     * The mode is read from the button text. In as-soon-as-possible mode, the server time is taken
     * with seconds zeroed and milliseconds kept, so 12:34:56.789 gives 12:34:00.789. In scheduled
     * mode, a placeholder date or time turns that label red and returns without reporting.
     * Otherwise the combined date is reported, or 0 if buildSelectedDate gives null. After
     * reporting, the three buttons are disabled and step 6 is signalled.
     */
    private void onConfirmClick(View view) {
        long utcPickupTime = 0;
        String utcTimePickupText = "";
        if (binding.pickupTimeButton.getText().equals(this.asSoonAsPossibleText)) {
            long timeNowMillis = ServerClock.getInstance().now();
            Calendar timeNow = Calendar.getInstance();
            Date present = new Date(timeNowMillis);
            timeNow.setTime(present);
            timeNow.set(Calendar.SECOND, 0);

            Date localPickupTime = timeNow.getTime();
            utcPickupTime = localPickupTime.getTime();
        } else {
            CharSequence pickupDateText = binding.pickupDate.getText();
            // The date is checked first, so when both are unset only the date label turns red.
            if (pickupDateText.equals(this.setDateText)) {
                int red = ContextCompat.getColor(getActivity(), R.color.red);
                binding.pickupDate.setTextColor(red);
                return;
            }
            CharSequence pickupTimeText = binding.pickupTime.getText();
            if (pickupTimeText.equals(this.setTimeText)) {
                int red = ContextCompat.getColor(getActivity(), R.color.red);
                binding.pickupTime.setTextColor(red);
                return;
            }
            // Only the time label is reset to black here. The date label is reset in
            // onDateSelected.
            int  black = ContextCompat.getColor(getActivity(), R.color.black);
            binding.pickupTime.setTextColor(black);
            Date dateTime = buildSelectedDate();
            if (dateTime != null) {
                utcTimePickupText = dateTime.toString();
                utcPickupTime = dateTime.getTime();
            }
        }
        timeListener.onTimeSelected(utcPickupTime);
        binding.pickupTimeButton.setEnabled(false);
        binding.selectFromButton.setEnabled(false);
        binding.selectToButton.setEnabled(false);
        stepListener.onStepChanged(6);
    }

    /**
     * Hides any error and reports step 2. This button is one of the three disabled after a
     * confirm.
     */
    private void onCloseDateClick(View view) {
        binding.errorLayout.setVisibility(View.GONE);
        stepListener.onStepChanged(2);
    }

    /**
     * Same as the date button, but reports step 3.
     */
    private void onCloseTimeClick(View view) {
        binding.errorLayout.setVisibility(View.GONE);
        stepListener.onStepChanged(3);
    }

    /**
     * Black undoes the red from a failed confirm, and the date uses the locale's long format.
     * Changing the button text leaves as-soon-as-possible mode, so a time is also required from
     * then on.
     */
    private void onDateSelected(Calendar cal) {
        int  black = ContextCompat.getColor(getActivity(), R.color.black);
        binding.pickupDate.setTextColor(black);

        java.text.DateFormat dateFormat = DateFormat.getLongDateFormat(getActivity());
        String formattedDate = dateFormat.format(cal.getTime());
        binding.pickupDate.setText(formattedDate);
        this.dateCalendar = cal;
        binding.pickupTimeButton.setText(selectText);
    }

    /**
     * Creates a new dialog fragment on each tap and shows it through the parent fragment manager
     * under the tag "datePicker". The result comes back through datePickerListener.
     */
    private void showDatePicker(View view) {
        DatePickerFragment dateView = new DatePickerFragment();
        dateView.setDateListener(datePickerListener);
        dateView.show(getParentFragmentManager(), "datePicker");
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
        // The button starts with asSoonAsPossibleText and the labels start with their
        // placeholders. onConfirmClick later relies on these starting texts to tell what has been
        // set. The address labels are filled from the values given to newInstance.
        binding = FolixOrderDateTimeBinding.inflate(inflater, container, false);
        LinearLayout root = binding.getRootView();
        binding.errorLayout.setVisibility(View.GONE);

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

        binding.pickupTimeButton.setOnClickListener(view -> onConfirmClick(view));

        asSoonAsPossibleText = getContext().getString(R.string.as_soon_as_possible);
        binding.pickupTimeButton.setText(asSoonAsPossibleText);

        selectText = getContext().getString(R.string.select);
        bindTimeClick(binding.pickupTime, getContext());

        setDateText = getContext().getString(R.string.set_date);
        binding.pickupDate.setText(setDateText);
        setTimeText = getContext().getString(R.string.set_time);
        binding.pickupTime.setText(setTimeText);

        binding.selectFromButton.setOnClickListener(view -> onCloseDateClick(view));
        binding.selectToButton.setOnClickListener(view -> onCloseTimeClick(view));

        datePickerListener = (cal) -> {
            onDateSelected(cal);
        };
        binding.pickupDate.setOnClickListener(view -> showDatePicker(view));

        // onMapReady follows once the map is usable.
        this.mapFragment.getMapAsync(this::onMapReady);
        return root;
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
        // Leaving the screen also hides the error panel.
        hideLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapFragment.onResume();
        // After a resume, the markers are framed again without animation, once the map exists.
        if (mapReady) {
            fitCameraToMarkers(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mapFragment.onStart();
    }

    public void setStepListener(StepListener listener) {
        stepListener = listener;
    }

    public void setTimeListener(TimeListener listener) {
        this.timeListener = listener;
    }

    /**
     * Takes the hour and minute from timeCalendar and the day, month and year from dateCalendar,
     * and sets them on a calendar holding the current device time. Seconds are zeroed but
     * milliseconds keep their current value. Both calendars must be set before the call.
     * onConfirmClick calls it only when neither label shows its placeholder, which means both
     * pickers have reported.
     */
    public Date buildSelectedDate() {
        int hours = timeCalendar.get(Calendar.HOUR_OF_DAY);
        int minutes = timeCalendar.get(Calendar.MINUTE);

        int day = dateCalendar.get(Calendar.DAY_OF_MONTH);
        int month = dateCalendar.get(Calendar.MONTH);
        int year = dateCalendar.get(Calendar.YEAR);

        if ((dateCalendar == null)||(timeCalendar == null)) {
            return null;
        }

        Calendar calSelected = Calendar.getInstance();
        // set time
        calSelected.set(Calendar.HOUR_OF_DAY, hours);
        calSelected.set(Calendar.MINUTE, minutes);

        // set date
        calSelected.set(Calendar.DAY_OF_MONTH,day); // 1 - 31
        calSelected.set(Calendar.MONTH,month);      // 0 - 11
        calSelected.set(Calendar.YEAR,year);
        // set seconds to zero
        calSelected.set(Calendar.SECOND,0);
        return calSelected.getTime();
    }

    /**
     * Shows the text in the error panel and enables the three buttons that onConfirmClick
     * disabled, so the user can try again.
     */
    public void showError(String text) {
        binding.errorText.setText(text);
        binding.errorLayout.setVisibility(View.VISIBLE);
        if (binding.pickupTimeButton != null) {
            binding.pickupTimeButton.setEnabled(true);
            binding.selectFromButton.setEnabled(true);
            binding.selectToButton.setEnabled(true);
        }
    }

    /**
     * Only hides the panel. It also runs on every pause.
     */
    public void hideLoading() {
        binding.errorLayout.setVisibility(View.GONE);
    }

    /**
     * Frames one or both markers with 10 px of padding and no extra margin. For a single marker
     * the bounds are one point, and the zoom stops at the maximum preference of 16.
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
        LatLngBounds mapBounds = builder.build();
        int padding = getResources().getDisplayMetrics().widthPixels;
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(mapBounds, 10);
        if (this.map != null) {
            if (useAnim) {
                this.map.animateCamera(cu);
            } else {
                this.map.moveCamera(cu);
            }
        }
    }

    /**
     * Each call enables the three buttons again. A null argument keeps the stored address. Until
     * the map is ready only the fields change, and refreshMarkers replays them later. The info
     * windows are reopened on every call, and the camera move is animated.
     */
    @Override
    public void setAddresses(Address fromAddress, Address toAddress) {
        if (binding.pickupTimeButton != null) {
            binding.pickupTimeButton.setEnabled(true);
            binding.selectFromButton.setEnabled(true);
            binding.selectToButton.setEnabled(true);
        }

        if (fromAddress != null) {
            this.fromAddress = fromAddress;
        }
        if (toAddress != null) {
            this.toAddress = toAddress;
        }
        // The fields are stored before this return, so the delayed refresh from onMapReady draws
        // them.
        if ((map == null)||(!mapReady)) {
            return;
        }
        if (this.fromAddress != null) {
            if (binding.fromPlace != null) {
                binding.fromPlace.setText(this.fromAddress.getAddressLine(0));
            }
            LatLng point = new LatLng(this.fromAddress.getLatitude(), this.fromAddress.getLongitude());
            if (this.fromMarker != null) {
                this.fromMarker.setPosition(point);
                this.fromMarker.setTitle(this.fromAddress.getAddressLine(0));
            } else {
                this.fromMarker = this.map.addMarker(new MarkerOptions()
                        .position(point)
                        .title(this.fromAddress.getAddressLine(0))
                        .icon(MarkerIcons.fromColor(getActivity(), R.color.green))
                );
            }
            this.fromMarker.showInfoWindow();
        }
        if (this.toAddress != null) {
            binding.toPlace.setText(this.toAddress.getAddressLine(0));
            LatLng point = new LatLng(this.toAddress.getLatitude(), this.toAddress.getLongitude());
            if (this.toMarker != null) {
                this.toMarker.setPosition(point);
                this.toMarker.setTitle(this.toAddress.getAddressLine(0));
            } else {
                this.toMarker = this.map.addMarker(new MarkerOptions()
                        .position(point)
                        .title(this.toAddress.getAddressLine(0))
                        .icon(MarkerIcons.fromColor(getActivity(), R.color.blue)
                ));
            }
            this.toMarker.showInfoWindow();
        }
        // While there is no destination, a blue marker sits on the start point. A later
        // destination moves that marker instead of adding another.
        if ((this.toAddress == null)&&(this.toMarker == null)&&(this.fromAddress != null)) {
            LatLng point = new LatLng(this.fromAddress.getLatitude(), this.fromAddress.getLongitude());
            this.toMarker = this.map.addMarker(new MarkerOptions()
                    .position(point)
                    .title(this.fromAddress.getAddressLine(0))
                    .icon(MarkerIcons.fromColor(getActivity(), R.color.blue)
                    ));
            this.toMarker.showInfoWindow();
        }
        fitCameraToMarkers(true);
    }
}
