/*
 * Keeps the user's transaction data current and publishes it, along with login results and alert
 * changes, through LiveData. One second after construction it shows the cached response and
 * schedules the next transaction request from that cached profile. It also starts a cycle that
 * reloads server and shop info. Each request runs updateTransactions, whose response handler
 * publishes the result and schedules the next request, so requests chain. postTransactionsRequest
 * is the single scheduling point: it keeps at most one request pending on mainHandler and replaces
 * it only with one due sooner. The stopped and cleared flags end these chains.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import errors.ErrorParser;
import callbacks.RequestCallback;
import model.ApiResponse;
import model.CacheRule;
import model.ProfileInfo;

import storage.PreferenceStore;
import callbacks.ResponseCallback;

import util.RequestReference;
import clock.ServerClock;

import storage.AppDataStore;
import api.CacheStore;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import api.NetworkRequest;

import core.AppSession;

public class TransactionsViewModel extends ViewModel {
    /**
     * Latest transaction response, cached or fresh; handleResponse sets it for every status.
     */
    private MutableLiveData<ApiResponse> responseData;
    /**
     * Receives only fastLogin's error response; success is not published.
     */
    private MutableLiveData<ApiResponse> loginResponseData;
    /**
     * Set true by handleResponse for error codes 5 and 30, or to any value by postLoginError.
     */
    private MutableLiveData<Boolean> loginErrorData;
    /**
     * Set true from checkAlerts when the remote alerts differ from the stored file as checkAlerts
     * describes.
     */
    private MutableLiveData<Boolean> alertsChangedData;

    /**
     * Describes the refresh that is currently scheduled. Null means none is scheduled. It is reset
     * when an update actually starts, and when stopUpdates removes it.
     */
    private MutableLiveData<RefreshRequest> pendingRefresh;

    // Keep reference to runnable for cancelling
    private Runnable pendingRequest;

    // Synchronized only when accessing 'updating' field
    private boolean updating = false;

    /**
     * Set only by onCleared and never reset, unlike stopped, which resume clears. forceRefresh,
     * checkAlerts and the retry in scheduleNextUpdate test this flag.
     */
    private boolean cleared = false;

    private synchronized boolean isUpdating() {
        return updating;
    }

    /**
     * Carries the pending transaction request and the alert notifications; stopUpdates removes
     * every post on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Carries only the one-second initial load, so stopUpdates before then also cancels
     * initialization.
     */
    private final Handler delayHandler = new Handler(Looper.getMainLooper());

    /**
     * requestTime is when the refresh was scheduled, not when it fires; it fires at requestTime +
     * delayMs. The constructor takes the delay before the time.
     */
    static class RefreshRequest implements Serializable {
        final long requestTime;
        final long delayMs;
        final String reason;

        RefreshRequest(long delayMs, long requestTime, String reason) {
            this.requestTime = requestTime;
            this.delayMs = delayMs;
            this.reason = reason;
        }
    }

    private boolean fastLoginEnabled = false;
    private boolean loginComplete = false;
    private boolean loginPending = false;
    private boolean tokenRefreshPending = false;

    // For sure we don't want updates anymore..
    private boolean stopped = false;

    /**
     * Initialization waits one second on delayHandler; stopUpdates or onCleared before then
     * removes it.
     */
    public TransactionsViewModel() {
        delayHandler.postDelayed(createInitRunnable(), 1000);
    }

    /**
     * Only lifts the stop; nothing is rescheduled here, so requests resume with the next call that
     * schedules one, such as requestTransactionsSoon.
     */
    public void resume() {
        stopped = false;
    }

    /**
     * Each completed shop info load, whatever its result, schedules the next one, so the load
     * repeats.
     */
    private boolean onForceRefresh(ApiResponse response) {
        scheduleInitialRequests();
        return true;
    }

    /**
     * The cleared check ends the cycle, because scheduleInitialRequests posts on its own Handler,
     * which stopUpdates does not empty.
     */
    private void forceRefresh() {
        if (cleared) {
            return;
        }

        AppSession.getInstance().loadServerAndShopInfo(response -> onForceRefresh(response), "force_skip_cache");
    }

    /**
     * Runs for each transaction response. When stopped, the response is dropped unpublished and
     * updating stays true. Updating is cleared before scheduleNextUpdate because that method
     * returns early while an update is in flight.
     */
    private boolean handleResponse(ApiResponse response) {
        if (stopped)
            return false;

        ProfileInfo profile = null;
        String status = response.getStatusName();

        getResponseData().setValue(response);
        ErrorParser.ErrorInfo errorInfo;
        // Only "accept" yields a payload. Any other status leaves profile null, so
        // scheduleNextUpdate retries after 15 s with force_cache.
        switch (status) {
            case "pending":
                break;
            case "accept":
                profile = (ProfileInfo) response.getData();
                clearTransactionStamps();
                AppSession.getInstance().getPreferences().logEvent("received_transactions", "requestProducts status:" + response.getStatus());
                break;
            case "reject":
                errorInfo = ErrorParser.parse(response);
                Log.e("MainActivityVM", "callback reject: " + errorInfo.getMessage());
                break;
            case "error":
                // Codes 5 and 30 also raise the login error flag; every error status is logged
                // through ErrorParser.
                if (response.getErrorCode() == 5) {
                    Log.e("MainActivityVM", "onComplete. Invalid login");
                    getLoginErrorData().setValue(true);
                } else if (response.getErrorCode() == 30) {
                    Log.e("MainActivityVM", "onComplete. Wrong OTP");
                    getLoginErrorData().setValue(true);
                }
                errorInfo = ErrorParser.parse(response);
                Log.e("MainActivityVM", "callback reject: " + errorInfo.getMessage());
                break;
            default:
                Log.e("MainActivityVM", "Error, in middle state.. ? ");
                break;
        }

        setUpdating(false);
        scheduleNextUpdate(profile);
        return true;
    }

    /**
     * Parses the body and reads the stored file on a new thread, then posts results back through
     * mainHandler, since LiveData.setValue must run on the main thread. A change is signalled when
     * readAlertsJson returns null, when the stored JSON lacks an "alerts" array, or when the new
     * array is longer. For example, 3 stored and 4 received signals a change; 4 and 4 does not,
     * and neither does a missing new array.
     */
    private boolean checkAlerts(final String body) {
        if (cleared) {
            return true;
        }
        Thread alertsReader = new Thread(new Runnable() {

            private void onFirstAlerts() {
                getAlertsChangedData().setValue(true);
            }

            private void onNewAlerts() {
                getAlertsChangedData().setValue(true);
            }

            private void onNoStoredAlerts() {
                getAlertsChangedData().setValue(true);
            }

            @Override
            public void run() {
                if (body == null || body.length() <= 0) {
                    return;
                }

                // try to parse
                JSONObject jobj = parseJson(body);
                if (jobj == null) {
                    Log.e("MainActivityVM", "parse json failed!");
                    return;
                }

                // Compare to stored values
                JSONObject storedJobj = readAlertsJson();

                // local values exists, compare!
                if (storedJobj != null) {
                    JSONArray oldArray = storedJobj.optJSONArray("alerts");
                    if (oldArray == null) {
                        mainHandler.post(() -> onFirstAlerts());
                    } else {
                        JSONArray newArray = jobj.optJSONArray("alerts");
                        if (newArray != null && newArray.length() > oldArray.length()) {
                            mainHandler.post(() -> onNewAlerts());
                        }
                    }
                } else {
                    mainHandler.post(() -> onNoStoredAlerts());
                }
            }
        });
        alertsReader.start();
        return true;
    }

    private static boolean ignoreResponse(ApiResponse response) {
        return false;
    }

    private void refreshTransactions(String reason) {
        updateTransactions(reason);
    }

    private static boolean acceptResponse(ApiResponse response) {
        return true;
    }

    /**
     * Picks the next request's delay from the profile's cache rules. It starts five hours out with
     * reason cache_rules, then takes the earliest positive time among: signature refresh and valid
     * times (rules with a signature only), picture valid time (positive validity only) and product
     * valid time. Any of these switches the reason to force_skip_cache. Example: now 1,000,000,
     * product valid 1,300,000 and signature refresh 1,600,000 give a 300,000 ms delay with
     * force_skip_cache.
     */
    private void scheduleNextUpdate(ProfileInfo root) {
        if (stopped)
            return;

        if (isUpdating()) {
            return;
        }

        // No payload means a non-accept status or nothing cached; retry in 15 s with force_cache
        // unless the model is cleared.
        if (root == null) {
            if (!cleared) {
                postTransactionsRequest(DateUtils.SECOND_IN_MILLIS * 15, "force_cache");
            }
            return;
        }

        ArrayList<CacheRule> rules = parseCacheRules(root);

        long productStamp = root.getTransactionTime();
        long now = ServerClock.getInstance().now();
        long nextRequest = now + DateUtils.HOUR_IN_MILLIS * 5;
        String reasonStr = "cache_rules";

        if (rules != null) {
            for (int idx = 0; idx < rules.size(); idx++) {
                CacheRule r = rules.get(idx);
                long signatureRefreshTime = r.getSignatureRefreshTime(productStamp);
                long signatureValidTime = r.getSignatureValidTime(productStamp);

                long pictureValidTime = 0;
                double pictureValidity = r.getPictureValidity();
                if (pictureValidity > 0) {
                    pictureValidTime = r.getPictureValidTime(productStamp);
                }

                long productValidTime = r.getValidTime();

                if (r.hasSignature()) {
                    if (signatureRefreshTime > 0 && signatureRefreshTime < nextRequest) {
                        nextRequest = signatureRefreshTime;
                        reasonStr = "force_skip_cache";
                    }
                    if (signatureValidTime > 0 && signatureValidTime < nextRequest) {
                        nextRequest = signatureValidTime;
                        reasonStr = "force_skip_cache";
                    }
                }

                if (pictureValidTime > 0 && pictureValidTime < nextRequest) {
                    nextRequest = pictureValidTime;
                    reasonStr = "force_skip_cache";
                }

                if (productValidTime > 0 && productValidTime < nextRequest) {
                    nextRequest = productValidTime;
                    reasonStr = "force_skip_cache";
                }
            }
        }

        long refreshPeriod;
        if (nextRequest > 0) {
            refreshPeriod = nextRequest - now;
            // A deadline already passed, for example a valid time 5,000 ms before now, gives a
            // negative period, which is replaced by a 3 s wait.
            if (refreshPeriod <= 0) {
                refreshPeriod = 3000;
            }
        } else {
            refreshPeriod = DateUtils.SECOND_IN_MILLIS * 18;
        }

        postTransactionsRequest(refreshPeriod, reasonStr);
    }

    /**
     * Returns null for null, empty or malformed text, so callers need only a null check.
     */
    private JSONObject parseJson(String body) {

        JSONObject jobj = null;

        if (body != null && !body.isEmpty()) {

            try {
                jobj = new JSONObject(body);
            } catch (Exception ex) {
                Log.e("MainActivityVM", "Couldn't parse data as JSON");

            }
        }

        return jobj;
    }

    /**
     * An invalid OTP triggers a reset and a missing login user aborts; in both cases nothing is
     * scheduled.
     */
    private void postTransactionsRequest(long delay, String reason) {
        if (stopped) {
            return;
        }

        if (AppSession.getInstance().getPreferences().isOtpValid() == false) {
            Log.e("MainActivityVM", "OTP is broken when reloading transactions");
            AppSession.getInstance().getPreferences().resetOtp(response -> ignoreResponse(response));
            return;
        }

        if (AppSession.getInstance().getPreferences().hasLoginUser() == false) {
            Log.e("MainActivityVM", "No user exists when reloading transactions!");
            return;
        }

        long now = ServerClock.getInstance().now();

        // Allow one hour at maximum, if not requested before
        long pendingRequestTime = now;
        long pendingRequestDelay = DateUtils.HOUR_IN_MILLIS;

        long requestTime = now + delay;

        RefreshRequest pending = getPendingRefresh().getValue();
        if (pending != null && pending.reason != null) {
            // A pending force_cache reason carries over to the request that replaces it.
            if (pending.reason.equals("force_cache")) {
                reason = "force_cache";
            }
            pendingRequestTime = pending.requestTime;
            pendingRequestDelay = pending.delayMs;
        }

        // A new request is kept only if it fires before the pending one, or before an hour from
        // now when none is pending. Example: pending scheduled at 0 with 60,000 ms; a call at
        // 10,000 with 200 ms fires at 10,200 and replaces it, while 100,000 ms (firing at 110,000)
        // is dropped. With nothing pending, a delay of an hour or more, such as the five-hour
        // default, is dropped.
        if (requestTime >= pendingRequestDelay + pendingRequestTime) {
            return;
        }

        // removeCallbacksAndMessages(null) clears every post on mainHandler, not only the old
        // request, including alert notifications queued by checkAlerts.
        if (pendingRequest != null) {
            mainHandler.removeCallbacks(pendingRequest);
            mainHandler.removeCallbacksAndMessages(null);
        }

        // Recorded before posting so that later calls are measured against this request.
        getPendingRefresh().setValue(new RefreshRequest(delay, now, reason));

        pendingRequest = createUpdateRunnable(reason);
        mainHandler.postDelayed(pendingRequest, delay);


    }

    private Runnable createUpdateRunnable(final String reason) {
        return () -> {
            refreshTransactions(reason);
        };
    }

    private Runnable createInitRunnable() {
        return () -> {
            initialize();
        };
    }

    synchronized void setUpdating(boolean updating) {
        this.updating = updating;
    }

    /**
     * The posted task runs forceRefresh, whose completed load comes back here, so each pass
     * schedules the next.
     */
    private void scheduleInitialRequests() {
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(createForceRefreshTask(), calculateInitDelay());
        onInitScheduled();
    }

    private void onInitScheduled() {
    }

    /**
     * Waits out the rest of a six-hour window from the cached shop info timestamp, otherwise 500
     * ms. Example: shop info stored two hours ago with server info cached gives four hours. Shop
     * info stored seven hours ago, stamped in the future, or without cached server info gives 500
     * ms.
     */
    private long calculateInitDelay() {
        boolean hasCachedServerInfo = AppSession.getInstance().hasServerAndShopInfo();
        long shopInfoTime = CacheStore.getTimestamp("shopinfo");
        long now = ServerClock.getInstance().now();
        long shopInfoAgeMsec = now - shopInfoTime;

        // Schedule update, remaining time of the six hour period
        long tryMs = 500;
        if (shopInfoAgeMsec > 0 && shopInfoAgeMsec <= DateUtils.HOUR_IN_MILLIS * 6 && hasCachedServerInfo) {
            tryMs = (shopInfoTime + DateUtils.HOUR_IN_MILLIS * 6) - now;
        }

        return tryMs;
    }

    private Runnable createForceRefreshTask() {
        return () -> forceRefresh();
    }

    private ResponseCallback createResponseCallback() {
        return response -> handleResponse(response);
    }

    /**
     * Runs once, from the constructor's delayed post. Loading the cache also schedules the first
     * transaction request from the cached profile.
     */
    private void initialize() {
        // put cached data instantly to responseData
        loadCachedResponse();

        scheduleInitialRequests();
    }

    /**
     * A null profile gives an empty list without calling fromProfile.
     */
    private ArrayList<CacheRule> parseCacheRules(ProfileInfo root) {
        ArrayList<CacheRule> list = new ArrayList<CacheRule>();
        if (root != null) {
            list = CacheRule.fromProfile(root);
        }
        return list;
    }

    private JSONObject readAlertsJson() {
        AppDataStore cf = AppDataStore.getInstance();
        return cf.readJson(alertsFile());
    }

    private File alertsFile() {
        AppDataStore cf = AppDataStore.getInstance();
        return cf.getFile("alerts.json");
    }

    /**
     * Runs at most once per model after being enabled. loginPending blocks repeats while the query
     * is in flight, and loginComplete, set on success and error alike, blocks all later calls.
     * Only the error response is published.
     */
    public void fastLogin() {
        if (fastLoginEnabled && !loginComplete && !loginPending) {
            String callbackName = RequestReference.create("login", "MainActivity fastLogin");
            HashMap<String, Object> params = new HashMap<>();
            params.put("reference", callbackName);
            loginPending = true;
            AppSession.getInstance().getPreferences().queryConsumerDetails(new RequestCallback() {
                          @Override
                          public boolean onSuccess(ApiResponse successResponse) {
                              loginComplete = true;
                              loginPending = false;
                              return false;
                          }

                          @Override
                          public boolean onError(ApiResponse errorResponse) {
                              loginComplete = true;
                              loginPending = false;
                              getLoginResponseData().setValue(errorResponse);
                              return false;
                          }
                      }, params, "force_skip_cache", false
            );
        }
    }

    public MutableLiveData<Boolean> getLoginErrorData() {
        if (loginErrorData == null) {
            loginErrorData = new MutableLiveData<>();
        }
        return loginErrorData;
    }

    /**
     * Created holding null, meaning no refresh is scheduled.
     */
    public MutableLiveData<RefreshRequest> getPendingRefresh() {
        if (pendingRefresh == null) {
            pendingRefresh = new MutableLiveData<>();
            pendingRefresh.setValue(null);
        }
        return pendingRefresh;
    }

    /**
     * A 200 ms delay replaces any pending request due later than that. If the pending reason was
     * force_cache, that reason is kept instead of from.
     */
    void requestTransactionsSoon(String from) {
        postTransactionsRequest(200, from);
    }

    public MutableLiveData<Boolean> getAlertsChangedData() {
        if (alertsChangedData == null) {
            alertsChangedData = new MutableLiveData<>();
        }
        return alertsChangedData;
    }


    public void setFastLoginEnabled(Boolean enable) {
        fastLoginEnabled = enable;
    }

    public void postLoginError(boolean hasError) {
        getLoginErrorData().setValue(hasError);
    }

    /**
     * The stopped flag makes handleResponse, scheduleNextUpdate and postTransactionsRequest return
     * early until resume is called. The removed refresh is no longer pending, so later requests are
     * not measured against it.
     */
    public void stopUpdates() {
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        getPendingRefresh().setValue(null);
        stopped = true; // forbid delay handler to perform
    }

    /**
     * The shop info result is ignored; acceptResponse returns true for any response.
     */
    public void registerTransactionListener() {
        AppSession.getInstance().loadShopInfo(response -> acceptResponse(response));
    }

    /**
     * Publishes even a null result, so observers see null when nothing is cached. A found response
     * is set twice, here and in loadStoredResponse.
     */
    void loadCachedResponse() {
        ApiResponse response = loadStoredResponse();
        getResponseData().setValue(response);
    }

    /**
     * cleared is set first, so forceRefresh, checkAlerts and the 15 s retry stop for good.
     * stopUpdates also sets stopped, which only resume undoes.
     */
    @Override
    protected void onCleared() {
        cleared = true;
        stopUpdates();
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        super.onCleared();
    }

    /**
     * Removes each key listed under transaction_stamp_keys from the store, then saves the emptied
     * list.
     */
    public void clearTransactionStamps() {
        PreferenceStore store = AppSession.getInstance().getPreferences().getStore();
        Set<String> idset = store.getStringSet("transaction_stamp_keys");
        for (String key : idset) {
            store.remove(key);
        }
        idset.clear();
        store.putStringSet("transaction_stamp_keys", idset);
    }

    public MutableLiveData<ApiResponse> getLoginResponseData() {
        if (loginResponseData == null) {
            loginResponseData = new MutableLiveData<>();
        }
        return loginResponseData;
    }

    public MutableLiveData<ApiResponse> getResponseData() {
        if (responseData == null) {
            responseData = new MutableLiveData<>();

        }
        return responseData;
    }


    /**
     * Clearing the pending refresh first lets the next postTransactionsRequest schedule freely
     * instead of being compared with this one. Updating stays true until handleResponse, so
     * scheduleNextUpdate ignores calls in the meantime, such as one from loadStoredResponse.
     */
    public void updateTransactions(final String reason) {
        // Let's clear any pending request..
        getPendingRefresh().setValue(null);

        // Lets set us to be updating..
        setUpdating(true);

        // Register update wait
        AppSession.getInstance().getPreferences().requestTransactions(createResponseCallback(),
                RequestReference.create("user_update", "Transactions update " + reason), reason);
    }

    /**
     * Skips the fetch when the alerts URL is null or three characters or fewer. Caching is off, so
     * checkAlerts receives the body from each fetch rather than a cached copy.
     */
    void checkAlertsRemote() {
        String url = AppSession.getInstance().getAlertsUrl();
        if (url != null && url.length() > 3) {
            NetworkRequest alertCheckReq = new NetworkRequest(url, body -> checkAlerts(body));
            alertCheckReq.setCacheEnabled(false);
            alertCheckReq.start();
        }
    }

    // Load stored response
    // Returns the recently received response so the view can be populated
    // without waiting for the response callback
    ApiResponse loadStoredResponse() {
        ApiResponse response = CacheStore.loadResponse();
        if (response != null) {
            // Scheduling from the cached profile queues a transaction request before any network
            // response arrives.
            scheduleNextUpdate((ProfileInfo) response.getData());
            getResponseData().setValue(response);
        }
        return response;
    }
}
