/*
 * Reuses the parent's search and selection with its own layout, and keeps fromAddress only for
 * display. newInstance and setAddresses fill it, and showFrom writes it to the layout once the
 * binding exists. The chosen destination is still the parent's selectedAddress, handed out by
 * selectToButton.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLngBounds;

import app.ui.binding.FolixOrderToBinding;

import helpers.MapUtils;

import net.milafen.oulunjoukkoliikenne.R;

import org.json.JSONObject;

/**
 * Trip destination step: shows the start and searches the destination like AreaSearchFragment.
 * btnSelectFrom asks to pick the start again, as a stop on the map.
 */
public class ToAddressFragment extends AreaSearchFragment {

    public interface OnBusStopRequestedListener {
        void onBusStopRequested(int stage);
    }

    private FolixOrderToBinding binding;
    private Address fromAddress;
    private OnBusStopRequestedListener busStopListener;

    public static ToAddressFragment newInstance(LatLngBounds bounds, Address from) {
        ToAddressFragment f = new ToAddressFragment();
        // Goes through setBounds because the parent's bounds field is private.
        f.setBounds(bounds);
        f.fromAddress = from;
        return f;
    }

    public void setOnBusStopRequestedListener(OnBusStopRequestedListener listener) {
        this.busStopListener = listener;
    }

    /**
     * The search keeps to the service area's bounds when the location data has them.
     */
    public void setLocationJson(JSONObject location) {
        // A null from MapUtils.getBounds keeps the bounds set earlier, such as those given to
        // newInstance.
        LatLngBounds area = MapUtils.getBounds(location);
        if (area != null) {
            setBounds(area);
        }
    }

    /**
     * The start shows above the search; the destination is the current choice.
     */
    @Override
    public void setAddresses(Address from, Address to) {
        if (from != null) {
            fromAddress = from;
            // showFrom writes only once the view exists; before that, onCreateView shows the
            // start.
            showFrom();
        }
        if (to != null) {
            showSelected(to);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FolixOrderToBinding.inflate(inflater, container, false);
        binding.titleText.setText(R.string.trip_destination_title);
        setupSearch(inflater, binding.findAddressToLayout, binding.selectToButton);
        // 2 is the start step, as ScheduleFragment reports it.
        binding.selectFromButton.setOnClickListener(v -> {
            if (busStopListener != null) {
                busStopListener.onBusStopRequested(2);
            }
        });
        // Shows a start that was set before the view was created.
        showFrom();
        return binding.getRoot();
    }

    private void showFrom() {
        // Either may be missing: the binding before onCreateView, the start when none was given.
        if (binding != null && fromAddress != null) {
            binding.fromPlaceText.setText(fromAddress.getAddressLine(0));
        }
    }
}
