/*
 * Runs a multi-step order wizard for a trip product. It loads the product's location data when it
 * is missing, lets the user pick a start and a destination by address search or on a stop map,
 * asks for a date and time, queries the available pickup times and then launches the purchase
 * screens. Each step is a fragment swapped into one container by showFragment, and each create
 * method wires that fragment's callbacks back into this activity. The chosen addresses, pickup
 * time and product live in fields that later steps read, so fromAddress and toAddress must be set
 * before requestAvailableTimes or submitOrder runs. An OK purchase result finishes the activity.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import api.ApiClient;

import auth.AuthManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.ui.binding.OrderWizardBinding;

import util.LocaleContextWrapper;
import helpers.MapUtils;
import util.StatusBarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.Account;
import model.ApiResponse;
import model.ProductList;
import model.ProductSelection;

import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.SelectPaymentPrePurchaseActivity;
import net.milafen.oulunjoukkoliikenne.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import purchase.PurchaseObject;

import util.AppSettings;
import util.RequestReference;
import clock.ServerClock;

public class FolixOrderWizardActivity extends AppCompatActivity {

    /**
     * Registered in a field initializer, because the Activity Result API needs registration before
     * the activity reaches the started state.
     */
    final private ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onPurchaseResult(result)
    );
    /**
     * Read from the launching intent and passed on to the purchase screens, with the selection set
     * to the new order in submitOrder.
     */
    private PurchaseObject purchaseObject;
    private Account selectedAccount = null;
    private String messageText = null;
    private OrderWizardBinding binding;
    /**
     * Starts as the selection in purchaseObject; it is replaced by the first loaded product when
     * its location data is missing.
     */
    private ProductSelection selectedProduct = null;
    /**
     * Map area taken from the product's location data, or from its template locations as a
     * fallback; every map and search fragment created afterwards receives it.
     */
    private LatLngBounds bounds = null;
    /**
     * Center passed to the address search; applySelectedProduct resets it to the bounds' center
     * when it is null or lies outside the bounds.
     */
    private Location centerLocation = null;
    private DialogFragment activeDialog = null;
    private JSONObject productData;
    public FolixOrderWizardActivity(){
        super();
    }
    /* Updates the view content by inserting a page fragment based on stage index */
    private void onChoiceSelected(int stage) {

        Fragment newFragment;
        String fragmentName = "";
        if (stage == 1) {
            busStopSelected = false;
            newFragment = createFromFragment();
            fragmentName = "From";
        } else {
            busStopSelected = true;
            newFragment = createMapFragment(true,defaultFromAddress);
            fragmentName = "BusStop";
        }

        showFragment(newFragment,fragmentName,false);

    }

    private Address toAddress;
    private Address fromAddress;
    private ArrayList<Address> tripToAddresses;
    private Address defaultFromAddress;
    private Address defaultToAddress;
    private final boolean ready = false;
    /**
     * Milliseconds chosen in the date and time step, formatted with ServerClock when the
     * availability query is sent.
     */
    private long pickupTime = 0;
    /**
     * Blocks a second submitOrder until onPurchaseResult clears it.
     */
    private boolean purchaseInProgress = false;
    /**
     * Blocks overlapping availability queries; cleared as soon as a response arrives.
     */
    private boolean dateQueryInProgress = false;

    /**
     * The picked timestamp goes straight to submitOrder; pickupTime keeps the time asked for in
     * the date and time step.
     */
    private void onPurchaseTimeSelected(long pickupTimeMillis) {

        submitOrder(pickupTimeMillis);

    }

    private final float mapZoom = 12;
    private final int padding = 0;
    /**
     * True when the start was taken from the stop map rather than the address search.
     */
    private boolean busStopSelected = false;
    /* Updates the view content by inserting a page fragment based on stage selection */
    private ScheduleFragment dateTimeFragment;

    /**
     * Stage 2 reopens the start step and stage 3 the destination step, each in the form first
     * chosen. On the stop path, the start is the stop map preset to fromAddress and the
     * destination is the To fragment. On the search path, the start is the address search and the
     * destination is the stop map preset to toAddress. Any other stage leaves the screen
     * unchanged.
     */
    private void onDateTimeStepSelected(int stage) {

        Fragment newFragment = null;
        String fragmentName = "";

        switch (stage) {
            case 2: {
                if (busStopSelected) {
                    newFragment = createMapFragment(true,fromAddress);
                    fragmentName = "BusStop";
                } else {
                    newFragment = createFromFragment();
                    fragmentName = "From";
                }
                break;
            }
            case 3:
                if (busStopSelected) {
                    newFragment = createToFragment();
                    fragmentName = "To";
                } else {
                    newFragment = createMapFragment(false,this.toAddress);
                    fragmentName = "BusStop";
                }
                break;
        }

        if (newFragment != null) {
            showFragment(newFragment,fragmentName,false);
        }

    }

    /**
     * The answer to the query arrives later in onAvailableTimesLoaded.
     */
    private void onDateTimeSelected(long millis) {

        pickupTime = millis;

        requestAvailableTimes();

    }
    /**
     * After an address search for the start, the destination is picked on the stop map preset to
     * defaultToAddress, and that pick returns through onAddressPicked with from false.
     */
    private void onFromAddressSelected(Address address) {
        Fragment newFragment = null;
        String fragmentName;
        fromAddress = address;

        newFragment = createMapFragment(false,defaultToAddress);
        fragmentName = "BusStop";
        showFragment(newFragment, fragmentName, false);
    }

    /**
     * The date and time fragment reads both addresses when it is created, so toAddress is stored
     * first.
     */
    private void onToAddressSelected(Address address) {
        Fragment newFragment = null;
        String fragmentName;
        toAddress = address;

        newFragment = createDateTimeFragment();
        fragmentName = "DateTime";
        showFragment(newFragment,fragmentName,false);
    }
    /**
     * Reopens the start stop map preset to the current fromAddress, so the user can switch from
     * the destination step to picking a start stop.
     */
    private void onBusStopRequested(int stage) {
        Fragment newFragment;
        String fragmentName;

        newFragment = createMapFragment(true,fromAddress);
        fragmentName = "BusStop";

        showFragment(newFragment,fragmentName,false);
    }

    /**
     * Clears dateQueryInProgress first so a later query can start whatever this response holds.
     * Only status 1 with a non-empty JSON object is parsed. Each product entry adds its timestamps
     * only when its available_times_reason is empty, but the reason of the last entry decides the
     * outcome. For example, with reasons "" then "closed", the first entry's times are collected
     * yet the error "closed" is shown instead of the list. An error or an unreadable answer
     * shows a general message on the date and time step, which also enables its buttons again.
     */
    private boolean onAvailableTimesLoaded(ApiResponse result) {
        dateQueryInProgress = false;
        List<String> availableTimes = new ArrayList<>();
        String reason = "";
        boolean answered = false;
        if (result.getStatus() == 1) {
            JSONObject data = result.getJson();
            if (data != null) {
                if (data.length() > 0) {
                    try {
                        // A missing key throws a JSONException, caught below, so answered stays
                        // false and the general error message is shown.
                        JSONArray arr = data.getJSONArray("product");
                        for (int n=0;n<arr.length();n++) {
                            JSONObject product = arr.getJSONObject(n);
                            reason = product.getString("available_times_reason");
                            if (reason.length()==0) {

                                JSONArray timesArray = product.getJSONArray("available_times");

                                for (int m=0;m<timesArray.length();m++) {
                                    JSONObject timeEntry = timesArray.getJSONObject(m);
                                    String timestamp = timeEntry.getString("timestamp");
                                    availableTimes.add(timestamp);
                                }
                            }
                        }

                        if (reason.length()==0) {
                            RouteMapFragment availF = createAvailableTimesFragment();
                            // The times are handed over as the server's timestamp strings, before
                            // the fragment is shown.
                            availF.setPickupTimes(availableTimes);

                            showFragment(availF, "Confirm", true);
                            // The step shows the trip's addresses once its view exists.
                            getSupportFragmentManager().executePendingTransactions();
                            availF.setAddresses(fromAddress, toAddress);
                        } else {
                            dateTimeFragment.showError(reason);
                        }
                        answered = true;


                    } catch (Exception ex) {
                        Log.e("FolixOrderWizardA",ex.getMessage());

                    }
                }
            }
        }
        if (!answered) {
            dateTimeFragment.showError(getString(R.string.err_request_failed));
        }
        hideProgress();
        return false;
    }

    /**
     * Clearing the guard lets a cancelled or failed purchase be submitted again; only RESULT_OK
     * closes the wizard.
     */
    private void onPurchaseResult(final ActivityResult result) {
        purchaseInProgress = false;
        if (result.getResultCode() == Activity.RESULT_OK) {
            finish();
        } else {

            int resultCode = result.getResultCode();
        }

    }

    /**
     * Takes the first product of the response. With an error status or an empty list,
     * selectedProduct keeps the intent's product and applySelectedProduct does not run, so bounds
     * and stop lists stay unset.
     */
    private boolean onProductLoaded(ApiResponse result) {
        if (result.getStatus() == 1) {
            ProductList products = result.getData();
            if (products.size() > 0) {
                selectedProduct = products.get(0);
                applySelectedProduct();
            }
        }
        hideProgress();
        return false;
    }

    private void applySelectedProduct() {
        if (selectedProduct == null) {
            Log.e("FolixOrderWizardA", "mSelectedProduct is NULL!");
            return;
        }
        productData = selectedProduct.getLocationData(); // location data of the product
        JSONObject templateData = selectedProduct.getTemplateData(); // template data of the product

        bounds = MapUtils.getBounds(productData); // bounds from the product data
        // Only products flagged ENFORCE_ONE_LOCATION fill the stop list and the default start and
        // destination, each default being the first entry of its list. For other products
        // tripToAddresses stays null, so the stop maps show no markers or suggestions.
        boolean enforceSingleLocation = selectedProduct.getFlags().contains("ENFORCE_ONE_LOCATION");
        if (enforceSingleLocation) {
            ArrayList<Address> tripFromAddresses = MapUtils.getAddresses(templateData, "trip_from");
            tripToAddresses = MapUtils.getAddresses(templateData, "trip_to");
            ArrayList<Address> defaultFromAddresses = MapUtils.getAddresses(templateData, "default_trip_from");
            ArrayList<Address> defaultToAddresses = MapUtils.getAddresses(templateData, "default_trip_to");

            if (defaultFromAddresses.size() > 0) {
                defaultFromAddress = defaultFromAddresses.get(0);
            }
            if (defaultToAddresses.size() > 0) {
                defaultToAddress = defaultToAddresses.get(0);
            }
        }

        if (bounds == null && templateData != null) {
            bounds = MapUtils.getBoundsOfLocations(templateData); // fall back to bounds from the template data
        }


        // Example: with centerLocation null, reposition is true and the center becomes the bounds'
        // center. A center inside the bounds is kept, and one outside is moved. With no bounds, a
        // fresh Location whose coordinates were never set replaces a null center.
        boolean reposition = centerLocation == null;
        if (bounds != null && centerLocation != null) {
            LatLng centered = new LatLng(centerLocation.getLatitude(),centerLocation.getLongitude());
            reposition = !bounds.contains(centered);
        }

        if (reposition) {
            centerLocation = new Location("CENTER");
            if (bounds != null) // center the map on the bounds of the product
            {
                centerLocation.setLatitude(bounds.getCenter().latitude);
                centerLocation.setLongitude(bounds.getCenter().longitude);
            }
        }

    }

    // Replace current fragment with the one given as parameter. History tracking is disabled.
    private void showFragment(Fragment fragment, String name, boolean addToStack) {


        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            // commit only schedules the change, which is why onAvailableTimesLoaded runs
            // executePendingTransactions before using the new fragment. A commit after the
            // activity state is saved throws IllegalStateException, which is logged, and the step
            // is not shown.
            fragmentTransaction.replace(R.id.fragmentcontainer, fragment, name);
            fragmentTransaction.commit();
        } catch (Exception ex) {
            Log.e("FolixOrderWizardA", "Exception, could not activate fragment", ex);
        }
    }

    private void hideProgress() {
        if (binding.progressSpinner.getRoot() != null) {
            binding.progressSpinner.getRoot().setVisibility(View.GONE);
        }
    }

    private void showProgress() {
        if (binding.progressSpinner.getRoot() != null) {
            binding.progressSpinner.getRoot().setVisibility(View.VISIBLE);
        }
    }
    /* when an address is picked in search, replace with the second select fragment */

    private void onAddressPicked(boolean from, Address add) {
        Fragment newFragment;

        boolean stack = false;

        String fragmentName = "";
        if (from) {
            fromAddress = add;
            newFragment = createToFragment();
            fragmentName = "To";
            stack = true;

        } else {
            toAddress = add;
            newFragment = createDateTimeFragment();
            fragmentName = "DateTime";
            stack = false;
        }
        showFragment(newFragment,fragmentName,stack);

    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleContextWrapper before anything reads resources.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        binding = OrderWizardBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        StatusBarHelper.setStatusBarColor(this, R.color.statusBarColor);

        // The intent must carry PURCHASEOBJECT; without it purchaseObject is null and getSelection
        // throws.
        purchaseObject = (PurchaseObject) getIntent().getSerializableExtra("PURCHASEOBJECT");
        selectedAccount = (Account) getIntent().getSerializableExtra("SELECTED_ACCOUNT");
        messageText = getIntent().getStringExtra("MessageText");
        selectedProduct = purchaseObject.getSelection();


        binding.progressSpinner.getRoot().setVisibility(View.GONE);

        HashMap<String, String> startPoint = AppSettings.getInstance().getStartPoint();
        try {
            double lon = Double.parseDouble(startPoint.get("LONGITUDE"));
            double lat = Double.parseDouble(startPoint.get("LATITUDE"));
            Location startLocation = new Location("GEO");
            startLocation.setLatitude(lat);
            startLocation.setLongitude(lon);

        } catch (Exception e) {
            // start point missing or not a number
        }

        Fragment newFragment = createChoiceFragment();

        showFragment(newFragment, "Choice", false);
    }

    /**
     * Runs on every start, not only the first. A null product closes the wizard before any step
     * can use it. Missing location data triggers a product load; otherwise applySelectedProduct
     * recomputes the bounds and defaults.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (selectedProduct == null) {
            finish();
            return;
        }
        if (selectedProduct.getLocationData() == null) {
            showProgress();
            ApiClient.getInstance().loadProduct(selectedProduct.getId(), (ApiResponse result) -> onProductLoaded(result));
        } else {
            applySelectedProduct();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Each call builds a new stop map with the current bounds and tripToAddresses; the from flag
     * only decides, in onAddressPicked, whether the picked stop becomes the start or the
     * destination.
     */
    public FolixFromFragment createMapFragment(boolean from, Address defaultAddress) {
        FolixFromFragment f = FolixFromFragment.newInstance(bounds,defaultAddress, tripToAddresses);
        f.setListener((Address add) -> onAddressPicked(from, add));
        return f;
    }

    /* Fragment that lets user choose between address search and bus stop selection */
    public SelectionFragment createChoiceFragment() {
        SelectionFragment choiceF = SelectionFragment.newInstance();
        choiceF.setListener((int index) -> onChoiceSelected(index));
        return choiceF;
    }

    /* Fragment that lets user pick a timestamp from the list. The picked time starts the purchase */
    public RouteMapFragment createAvailableTimesFragment() {
        RouteMapFragment f = RouteMapFragment.newInstance();
        f.setTimeListener((long timestamp) -> onPurchaseTimeSelected(timestamp));
        // Its start and destination buttons reopen those steps, as the date and time step's do.
        f.setOptionListener((int option) -> onDateTimeStepSelected(option == 0 ? 2 : 3));
        return f;
    }

    /**
     * Kept in dateTimeFragment because requestAvailableTimes and onAvailableTimesLoaded report
     * loading state and errors to it; each call replaces the reference.
     */
    public ScheduleFragment createDateTimeFragment() {
        dateTimeFragment = ScheduleFragment.newInstance(fromAddress,toAddress);
        dateTimeFragment.setStepListener((int mode) -> onDateTimeStepSelected(mode));
        dateTimeFragment.setTimeListener((long timestamp) -> onDateTimeSelected(timestamp));

        return dateTimeFragment;
    }

    /* Fragment for picking the start address */
    public AreaSearchFragment createFromFragment() {
        // The bounds reach the fragment both through newInstance and through setBounds, and the
        // current start and destination are passed through setAddresses.
        AreaSearchFragment fromF = AreaSearchFragment.newInstance(bounds,centerLocation);
        fromF.setOnAddressSelectedListener((Address address) -> onFromAddressSelected(address));
        fromF.setBounds(this.bounds);
        fromF.setAddresses(fromAddress,toAddress);

        return fromF;
    }

    /* Fragment that shows the bus stop map for getting to the destination */
    public ToAddressFragment createToFragment() {
        // Besides bounds and addresses, this step receives productData, the product's location
        // JSON.
        ToAddressFragment f = ToAddressFragment.newInstance(bounds,fromAddress);
        f.setOnAddressSelectedListener((Address add) -> onToAddressSelected(add));
        f.setOnBusStopRequestedListener((int s) -> onBusStopRequested(s));
        f.setBounds(bounds);
        f.setLocationJson(productData);
        f.setAddresses(fromAddress,toAddress);

        return f;
    }

    public synchronized void submitOrder(long timestamp) {
        // The guard is cleared only in onPurchaseResult, so later taps are ignored until the
        // purchase screen returns. Both addresses must be set, or reading their coordinates
        // throws.
        if (!purchaseInProgress) {
            purchaseInProgress = true;
            HashMap<String, String> fromMap = new HashMap<String, String>();
            fromMap.put("type", "trip_from");
            fromMap.put("timestamp", ServerClock.getInstance().format(timestamp));
            // Coordinates are sent as decimal strings from String.valueOf; for example, 60.45
            // becomes "60.45". Only the start carries the pickup timestamp.
            fromMap.put("latitude", String.valueOf(fromAddress.getLatitude()));
            fromMap.put("longitude", String.valueOf(fromAddress.getLongitude()));
            fromMap.put("normalized", fromAddress.getAddressLine(0));

            HashMap<String, String> toMap = new HashMap<String, String>();
            toMap.put("type", "trip_to");
            toMap.put("latitude", String.valueOf(toAddress.getLatitude()));
            toMap.put("longitude", String.valueOf(toAddress.getLongitude()));
            toMap.put("normalized", toAddress.getAddressLine(0));

            // Each try starts from the product as loaded, so a retry after a cancelled purchase
            // adds the trip's points only once.
            ProductSelection order = ProductSelection.fromProduct(selectedProduct.toJson());
            order.addLocation(fromMap);
            order.addLocation(toMap);

            JSONObject body = selectedProduct.toJson();
            JSONArray locations = new JSONArray();
            try {
                JSONObject fromJson = new JSONObject();
                JSONObject toJson = new JSONObject();
                fromJson.putOpt("type", "trip_from");
                fromJson.putOpt("timestamp", ServerClock.getInstance().format(timestamp));
                fromJson.putOpt("latitude", String.valueOf(fromAddress.getLatitude()));
                fromJson.putOpt("longitude", String.valueOf(fromAddress.getLongitude()));
                fromJson.putOpt("normalized", fromAddress.getAddressLine(0));

                toJson.putOpt("type", "trip_to");
                toJson.putOpt("latitude", String.valueOf(toAddress.getLatitude()));
                toJson.putOpt("longitude", String.valueOf(toAddress.getLongitude()));
                toJson.putOpt("normalized", toAddress.getAddressLine(0));
                locations.put(fromJson);
                locations.put(toJson);
                body.putOpt("location", locations);
            } catch (JSONException e) {
                Log.e("FolixOrderWizardA", "Could not create JSON from locations!", e);
            }
            // The order reaches the purchase screens inside purchaseObject, which also travels in
            // the intent below.
            if (purchaseObject != null) {
                purchaseObject.setSelection(order);
            }

            // continue to the purchase, or to the payment selection first when required
            Intent intent = new Intent();
            intent.setClass(this, PurchaseActivity.class);
            // Logged-in users go to payment selection first, with the order also attached as
            // SELECTED_PRODUCTS; everyone else goes straight to PurchaseActivity.
            if (AuthManager.getInstance().isLoggedIn()) {
                intent.setClass(this, SelectPaymentPrePurchaseActivity.class);
                intent.putExtra("SELECTED_PRODUCTS", order);
            }
            intent.putExtra("PURCHASEOBJECT", purchaseObject);
            intent.putExtra("MessageText", messageText);
            intent.putExtra("SELECTED_ACCOUNT", selectedAccount);
            // SINGLE_TOP reuses an instance of the target that is already on top of the task
            // instead of creating another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultLauncher.launch(intent);
        }

    }

    /**
     * Reads pickupTime, fromAddress, toAddress and dateTimeFragment, so the date and time step
     * must have run first. A call made while a query is pending is dropped. The spinner is
     * hidden again in onAvailableTimesLoaded.
     */
    public synchronized void requestAvailableTimes() {
        if (!dateQueryInProgress) {
            dateQueryInProgress = true;
            String timestamp = ServerClock.getInstance().format(pickupTime);


            ArrayList<HashMap<String, String>> locations = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> fromMap = new HashMap<String, String>();


            fromMap.put("latitude", String.valueOf(fromAddress.getLatitude()));
            fromMap.put("longitude", String.valueOf(fromAddress.getLongitude()));
            fromMap.put("type", "trip_from");
            fromMap.put("normalized", fromAddress.getAddressLine(0));
            // Only the start entry carries the pickup time, formatted by ServerClock the same way
            // as in submitOrder.
            fromMap.put("timestamp", timestamp);
            locations.add(fromMap);

            HashMap<String, String> toMap = new HashMap<String, String>();
            toMap.put("latitude", String.valueOf(toAddress.getLatitude()));
            toMap.put("longitude", String.valueOf(toAddress.getLongitude()));
            toMap.put("type", "trip_to");
            toMap.put("normalized", toAddress.getAddressLine(0));
            locations.add(toMap);

            HashMap<String, Object> params = new HashMap<String, Object>();
            // Both locations are sent under the key location, in start then destination order.
            params.put("location", locations);
            showProgress();
            dateTimeFragment.hideLoading();

            String requester = RequestReference.create("purchase", "query for Fölix order product with time & places");
            // The product id comes from selectedProduct, so the product must already be set when
            // this runs.
            ApiClient.getInstance().queryProductDetails(params, selectedProduct.getId(), requester, (ApiResponse result) -> onAvailableTimesLoaded(result));

        }
    }


}
