/*
 * Runs a ride order as a pager of steps that can only be moved from code. The start step fills
 * fromAddress and the destination step fills toAddress. The time step then sends both, with the
 * chosen time, to the server, and the answer builds the final page of pickup times. A picked time
 * becomes an order that is launched into the purchase flow. The two address fields are shared
 * state: the step callbacks write them, and the lifecycle callback hands them to each step view.
 * queryInProgress and purchaseInProgress each let only one request or purchase run at a time.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiClient;
import app.journey.PickupMapFragment;
import app.journey.TripTimeFragment;
import app.ui.binding.TravelOrderWizardBinding;
import auth.AuthManager;
import clock.ServerClock;
import helpers.MapUtils;
import listeners.AddressListener;
import model.Account;
import model.ApiResponse;
import model.ProductSelection;
import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.folix.AreaSearchFragment;
import net.valdeza.turunjoukkoliikenne.activities.ui.folix.ToAddressFragment;
import purchase.PurchaseObject;
import util.LocaleContextWrapper;
import util.RequestReference;
import util.StatusBarHelper;

/**
 * Order of a VINKA ride (travel order). Pages: 0 start address, 1 destination, 2 pickup date and
 * time (TripTimeFragment), 3 the pickup times on offer (PickupMapFragment), added once the server
 * has answered. The page numbers are the modes the steps report. A picked time goes on to the
 * purchase with the trip's two points added to the product. Started with PURCHASEOBJECT
 * (required), SELECTED_ACCOUNT and MessageText, like FolixOrderWizardActivity.
 */
public class TravelOrderWizardActivity extends AppCompatActivity {

    /**
     * These constants are both indexes into pages and the mode numbers the steps pass to showPage,
     * so they must match the order in which onCreate adds the pages.
     */
    private static final int PAGE_FROM = 0;
    private static final int PAGE_TO = 1;
    private static final int PAGE_TIME = 2;
    private static final int PAGE_CONFIRM = 3;

    /**
     * Registered as a field so that it exists before the activity starts, which
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onPurchaseResult);

    private TravelOrderWizardBinding binding;
    private PurchaseObject purchaseObject;
    private ProductSelection selectedProduct;
    private Account selectedAccount;
    private String messageText;
    /**
     * The adapter reads this list directly, so every add, set or remove must be followed by
     * notifyDataSetChanged.
     */
    private final ArrayList<Fragment> pages = new ArrayList<>();
    private StepAdapter stepAdapter;
    private ToAddressFragment toStep;
    private TripTimeFragment tripTimeFragment;
    private Address fromAddress;
    private Address toAddress;
    /**
     * Set when a times query is sent and cleared only when its answer arrives in
     * onAvailableTimesLoaded.
     */
    private boolean queryInProgress = false;
    /**
     * Set when an order is launched and cleared only in onPurchaseResult, whatever the result.
     */
    private boolean purchaseInProgress = false;

    /**
     * A page taken out of the list (an earlier times page) is removed from the pager.
     */
    private class StepAdapter extends FragmentStatePagerAdapter {
        StepAdapter() {
            // Only the visible page is resumed; the other live pages stay started but not resumed.
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // The default would report every page as unchanged after notifyDataSetChanged, so a
            // replaced times page would keep showing the old fragment. Here the time step still
            // returns 2, while a PickupMapFragment taken out of the list returns POSITION_NONE and
            // is destroyed.
            int position = pages.indexOf(object);
            return position >= 0 ? position : POSITION_NONE;
        }
    }

    /**
     * The steps show the addresses only once their views exist, so each step gets the current
     * ones when its view is made.
     */
    private final FragmentManager.FragmentLifecycleCallbacks stepViews = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle savedInstanceState) {
            // The fields are read when the view is made, not when the callback is created, so a
            // step whose view is made after a selection gets the latest addresses.
            if (f instanceof AddressListener) {
                ((AddressListener) f).setAddresses(fromAddress, toAddress);
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = TravelOrderWizardBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.setStatusBarColor(this, R.color.statusBarColor);
        binding.titleText.setText(R.string.travel_order_title);
        binding.progressSpinner.getRoot().setVisibility(View.GONE);

        purchaseObject = (PurchaseObject) getIntent().getSerializableExtra("PURCHASEOBJECT");
        selectedAccount = (Account) getIntent().getSerializableExtra("SELECTED_ACCOUNT");
        messageText = getIntent().getStringExtra("MessageText");
        selectedProduct = purchaseObject.getSelection();
        // Without a product selection there is nothing to order, so the screen closes before
        // building any page.
        if (selectedProduct == null) {
            finish();
            return;
        }

        // The searches keep to the product's area, or to the area of its stops.
        LatLngBounds bounds = MapUtils.getBounds(selectedProduct.getLocationData());
        if (bounds == null) {
            bounds = MapUtils.getBoundsOfLocations(selectedProduct.getTemplateData());
        }

        // There is no address yet to pass as the second argument.
        AreaSearchFragment fromStep = AreaSearchFragment.newInstance(bounds, null);
        fromStep.setOnAddressSelectedListener(this::onFromSelected);
        // fromAddress is still null at this point; the destination step gets the real start in
        // onFromSelected.
        toStep = ToAddressFragment.newInstance(bounds, fromAddress);
        toStep.setOnAddressSelectedListener(this::onToSelected);
        // A request for a bus stop goes back to the start step; the stage value is not used.
        toStep.setOnBusStopRequestedListener(stage -> showPage(PAGE_FROM));
        toStep.setLocationJson(selectedProduct.getLocationData());
        tripTimeFragment = TripTimeFragment.newInstance();
        // The time step's back navigation reports a page number, which goes through the same
        // bounds check as every other move.
        tripTimeFragment.setDepartListener(this::showPage);
        // Confirming on the time step passes the chosen pickup time to the server query.
        tripTimeFragment.setConfirmListener(this::requestAvailableTimes);
        pages.add(fromStep);
        pages.add(toStep);
        pages.add(tripTimeFragment);

        // Registered before setAdapter, so the first page views the pager creates already receive
        // addresses (both null at this point).
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(stepViews, false);
        stepAdapter = new StepAdapter();
        // Pages change only through the steps' buttons, and all of them stay alive. The pager keeps
        // no state: the steps' listeners are set here, so a recreated activity starts anew.
        binding.viewPager.setPagingEnabled(false);
        // With a limit of 3 around the current page, all four pages stay alive from any position.
        binding.viewPager.setOffscreenPageLimit(PAGE_CONFIRM);
        binding.viewPager.setSaveEnabled(false);
        binding.viewPager.setAdapter(stepAdapter);
    }

    /**
     * A page that does not exist yet (the times page before the answer) leaves the current one.
     */
    private void showPage(int page) {
        // For example, showPage(3) while only three pages exist does nothing.
        if (page < pages.size()) {
            binding.viewPager.setCurrentItem(page);
        }
    }

    private void onFromSelected(Address address) {
        fromAddress = address;
        // null is passed as the destination, so the destination step shows only the new start. The
        // toAddress field itself keeps any earlier choice until another one is selected.
        toStep.setAddresses(fromAddress, null);
        showPage(PAGE_TO);
    }

    private void onToSelected(Address address) {
        toAddress = address;
        // If the time step has no view yet, the stepViews callback hands it the addresses when its
        // view is made.
        if (tripTimeFragment.getView() != null) {
            tripTimeFragment.setAddresses(fromAddress, toAddress);
        }
        showPage(PAGE_TIME);
    }

    private static HashMap<String, String> tripPoint(String type, Address address) {
        HashMap<String, String> point = new HashMap<>();
        point.put("type", type);
        // The coordinates go as decimal strings, for example 65.0121 becomes "65.0121", and the
        // first address line is sent as the readable text.
        point.put("latitude", String.valueOf(address.getLatitude()));
        point.put("longitude", String.valueOf(address.getLongitude()));
        point.put("normalized", address.getAddressLine(0));
        return point;
    }

    /**
     * Asks the server which pickup times it offers around the chosen time; the time goes on the
     * trip_from point. A request while one is pending is dropped.
     */
    private void requestAvailableTimes(long pickupTime) {
        if (queryInProgress) {
            return;
        }
        queryInProgress = true;
        // The times of an earlier query are no longer on offer.
        if (pages.size() > PAGE_CONFIRM) {
            // The old times page is removed before the query, so it can't be reached while the new
            // answer is pending.
            pages.remove(PAGE_CONFIRM);
            stepAdapter.notifyDataSetChanged();
        }
        ArrayList<HashMap<String, String>> locations = new ArrayList<>();
        HashMap<String, String> from = tripPoint("trip_from", fromAddress);
        // ServerClock formats the time for the server; only the start point carries a time.
        from.put("timestamp", ServerClock.getInstance().format(pickupTime));
        locations.add(from);
        locations.add(tripPoint("trip_to", toAddress));
        HashMap<String, Object> params = new HashMap<>();
        params.put("location", locations);

        binding.progressSpinner.getRoot().setVisibility(View.VISIBLE);
        tripTimeFragment.hideError();
        String requester = RequestReference.create("purchase", "query for travel order product with time & places");
        // The answer comes back through onAvailableTimesLoaded, which is the only place that
        // clears queryInProgress.
        ApiClient.getInstance().queryProductDetails(params, selectedProduct.getId(), requester, this::onAvailableTimesLoaded);
    }

    /**
     * As in FolixOrderWizardActivity, the reason of the last product decides: empty shows the
     * times, otherwise the reason is shown on the time step. An error or an unreadable answer
     * shows a general message there, which also enables the step's buttons again.
     */
    private boolean onAvailableTimesLoaded(ApiResponse result) {
        // Cleared before any check, so every outcome, including an error, allows a new query.
        queryInProgress = false;
        binding.progressSpinner.getRoot().setVisibility(View.GONE);
        // Only status 1 counts as an answer; any other status is treated like an unreadable one.
        JSONObject data = result.getStatus() == 1 ? result.getJson() : null;
        JSONArray products = data != null ? data.optJSONArray("product") : null;
        if (products == null || products.length() == 0) {
            tripTimeFragment.showError(getString(R.string.err_request_failed));
            return true;
        }
        List<String> times = new ArrayList<>();
        String reason = "";
        // reason is overwritten for each product, while times from earlier products with an empty
        // reason are kept. For example, if product 0 has no reason and two times but product 1 has
        // reason "x", "x" is shown and the two times are dropped. In the reverse case, only
        // product 1's times are shown.
        for (int n = 0; n < products.length(); n++) {
            JSONObject product = products.optJSONObject(n);
            // A null entry counts as having an empty reason.
            reason = product != null ? product.optString("available_times_reason", "") : "";
            JSONArray available = product != null ? product.optJSONArray("available_times") : null;
            if (reason.isEmpty() && available != null) {
                for (int m = 0; m < available.length(); m++) {
                    JSONObject time = available.optJSONObject(m);
                    if (time != null) {
                        // A time entry without a timestamp adds "" to the list.
                        times.add(time.optString("timestamp"));
                    }
                }
            }
        }
        if (reason.isEmpty()) {
            // With no reason, the page opens even when no product offered any time, and then it
            // shows an empty list.
            showPickupTimes(times);
        } else {
            tripTimeFragment.showError(reason);
        }
        return true;
    }

    /**
     * A new times page replaces the previous one. The times go in before its view is made, so the
     * view shows them.
     */
    private void showPickupTimes(List<String> times) {
        PickupMapFragment confirm = PickupMapFragment.newInstance();
        confirm.loadPickupTimes(times);
        // The times page reports page numbers for going back, in the same way as the time step.
        confirm.setModeListener(this::showPage);
        confirm.setTimeListener(this::submitOrder);
        if (pages.size() > PAGE_CONFIRM) {
            // A previous times page at index 3 is replaced; getItemPosition then drops it from the
            // pager.
            pages.set(PAGE_CONFIRM, confirm);
        } else {
            pages.add(confirm);
        }
        stepAdapter.notifyDataSetChanged();
        showPage(PAGE_CONFIRM);
    }

    /**
     * Orders the ride at the picked time: the product, with the trip's two points, goes to the
     * purchase (through the payment selection when logged in). Each try starts from the product
     * as loaded, so a retry after a cancelled purchase adds the points only once.
     */
    private void submitOrder(long pickupTime) {
        if (purchaseInProgress) {
            return;
        }
        purchaseInProgress = true;
        // Going through toJson and fromProduct gives a separate object, so selectedProduct is
        // never changed.
        ProductSelection order = ProductSelection.fromProduct(selectedProduct.toJson());
        HashMap<String, String> from = tripPoint("trip_from", fromAddress);
        from.put("timestamp", ServerClock.getInstance().format(pickupTime));
        order.addLocation(from);
        order.addLocation(tripPoint("trip_to", toAddress));
        // The shared purchase object always holds the order of the latest try.
        purchaseObject.setSelection(order);

        Intent intent = new Intent();
        intent.setClass(this, PurchaseActivity.class);
        // When logged in, the payment screen comes first and forwards all of these extras to
        // PurchaseActivity, replacing SELECTED_ACCOUNT with the account picked there. Otherwise
        // the order goes straight to PurchaseActivity.
        if (AuthManager.getInstance().isLoggedIn()) {
            intent.setClass(this, SelectPaymentPrePurchaseActivity.class);
            intent.putExtra("SELECTED_PRODUCTS", order);
        }
        intent.putExtra("PURCHASEOBJECT", purchaseObject);
        intent.putExtra("MessageText", messageText);
        intent.putExtra("SELECTED_ACCOUNT", selectedAccount);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultLauncher.launch(intent);
    }

    /**
     * A finished purchase closes the wizard; otherwise another time can be picked.
     */
    private void onPurchaseResult(ActivityResult result) {
        purchaseInProgress = false;
        if (result.getResultCode() == Activity.RESULT_OK) {
            finish();
        }
    }
}
