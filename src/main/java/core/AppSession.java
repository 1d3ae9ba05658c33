/*
 * Central singleton through which the rest of the app reaches the user's session, the travel-card
 * cache and the shop info. The server info lives in memory and is backed by CacheStore under
 * "shopinfo", so getServerData can answer from the previous run before any request;
 * loadServerAndShopInfo refreshes both copies. setContext must run before anything reads the
 * user's session or the PIN store, because the store is attached to UserSession only then. Answers
 * already known locally are posted to the main thread rather than delivered directly.
 */
package core;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import api.CacheStore;
import callbacks.ActionCallback;
import callbacks.ResponseCallback;
import model.Account;
import model.ApiResponse;
import model.ProfileInfo;
import storage.PreferenceStore;

/**
 * The app's session: the context it runs in, the server and shop info of the region in use, the
 * user's session (getPreferences) and the app PIN. One instance for the whole app.
 */
public class AppSession {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static AppSession instance;

    private final UserSession preferences = new UserSession();
    private final ProductCache productCache = new ProductCache();
    /**
     * Bound to the main looper, so whatever is posted through it runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    /**
     * null means not loaded in this run; getServerData then fills it from the stored copy.
     */
    private JSONObject serverInfo;

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    /**
     * Gives the session the app's context (the application context of the one given); the
     * user's session is read from the preferences then.
     */
    public synchronized void setContext(Context context) {
        if (context == null) {
            return;
        }
        // Keeping the application context avoids holding on to an activity. The given context is
        // used only when it has no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The store is attached only on the first non-null context. Later calls replace the
        // context but keep the same store.
        if (this.context == null) {
            preferences.setStore(new PreferenceStore(app, UserSession.PREFS));
        }
        this.context = app;
    }

    /**
     * The app's context; null until setContext.
     */
    public synchronized Context getContext() {
        return context;
    }

    public UserSession getPreferences() {
        return preferences;
    }

    /**
     * The user's travel cards.
     */
    public ProductCache getProductCache() {
        return productCache;
    }

    // ---- server and shop info

    /**
     * Points the API client at a server and shop (a login user's own config).
     */
    public void initWithCredentials(String apiUrl, String shopId, String shopPassword) {
        ApiClient.getInstance().configure(apiUrl, shopId, shopPassword);
    }

    /**
     * Loads the server and shop info and keeps it (also for the next start). With no policy an
     * info already loaded in this run answers at once.
     */
    public void loadServerAndShopInfo(ResponseCallback callback, String policy) {
        // Only the plain load (policy null) may answer from memory. Any policy, such as
        // "force_skip_cache", always goes to the server.
        if (policy == null && serverInfo != null) {
            // Status 1 with error code 0 makes a success, the same test the network path below
            // applies before keeping an answer.
            ApiResponse known = new ApiResponse(1, 0, "", serverInfo);
            mainHandler.post(() -> ApiClient.deliver(callback, known));
            return;
        }
        JSONObject body = new JSONObject();
        ApiClient.put(body, "shop_password", ApiClient.getInstance().getConfig().getShopPassword());
        ApiClient.put(body, "policy", policy);
        ApiClient.getInstance().call("serverinfo", body, response -> {
            // Only a clean answer replaces the in-memory info and the stored copy; a failure keeps
            // the last good info. The callback gets the response in both cases.
            if (response.getStatus() == 1 && response.getErrorCode() == 0) {
                serverInfo = response.getJson();
                CacheStore.store("shopinfo", response);
            }
            ApiClient.deliver(callback, response);
        });
    }

    public void loadShopInfo(ResponseCallback callback) {
        loadServerAndShopInfo(callback, null);
    }

    public boolean hasServerAndShopInfo() {
        // True only when some info is known, in memory or stored.
        return getServerData().length() > 0;
    }

    /**
     * The info loaded in this run, else the one kept from before; an empty object when none.
     */
    public JSONObject getServerData() {
        // The stored copy is read only while nothing is in memory. After that the in-memory object
        // is returned until clearCache drops it.
        if (serverInfo == null) {
            ApiResponse cached = CacheStore.load("shopinfo");
            if (cached != null) {
                serverInfo = cached.getJson();
            }
        }
        // Without info a fresh empty object is returned each time, so changes made to it are not
        // kept.
        return serverInfo != null ? serverInfo : new JSONObject();
    }

    /**
     * Loads the server and shop info; the callback tells whether it worked.
     */
    public void fetchShopInfo(ActionCallback callback) {
        // Always skips the cache; finish turns the response into onSuccess or onFailure.
        loadServerAndShopInfo(response -> finish(callback, response), "force_skip_cache");
    }

    /**
     * Loads the server and shop info and, with a login, the consumer's details again.
     */
    public void refreshSession(ActionCallback callback) {
        // Two requests run in a row: the shop info first, then the consumer details, but only if
        // the first succeeded and a login exists. The callback fires once, from whichever step
        // ends the chain.
        loadServerAndShopInfo(response -> {
            if (!response.isSuccess() || !preferences.hasLoginUser()) {
                return finish(callback, response);
            }
            preferences.queryConsumerDetails(new callbacks.RequestCallback() {
                @Override
                public boolean onSuccess(ApiResponse answer) {
                    return finish(callback, answer);
                }

                @Override
                public boolean onError(ApiResponse answer) {
                    return finish(callback, answer);
                }
            }, null, "force_skip_cache", false);
            // The first response is marked handled, because the outcome is reported later, from
            // the details query.
            return true;
        }, "force_skip_cache");
    }

    private static boolean finish(ActionCallback callback, ApiResponse response) {
        // Responses for which isAccepted is true go to onSuccess as well. Only the remaining
        // failures reach onFailure, whose result is passed back.
        if (response.isSuccess() || response.isAccepted()) {
            callback.onSuccess();
            return true;
        }
        return callback.onFailure(response);
    }

    /**
     * True once the shop info is in and the shop sells (its "can_pay" is not false).
     */
    public boolean canPay() {
        // "can_pay" defaults to true, so loaded info without that key means the shop sells; with
        // no info at all the answer is false.
        return hasServerAndShopInfo() && getServerData().optBoolean("can_pay", true);
    }

    /**
     * The shop's ticket types; null until the shop info is in.
     */
    public ArrayList<String> getTicketTypes() {
        if (!hasServerAndShopInfo()) {
            return null;
        }
        return strings(getServerData().optJSONArray("ticket_types"));
    }

    /**
     * An external shop's address with the session filled in: "{shop}", "{user}", "{digest}" and
     * "{language}" are replaced, and an address starting with "/" is taken on the API server.
     */
    public String resolveShopUrl(String url) {
        if (url == null) {
            return "";
        }
        // Every occurrence of each placeholder is replaced. For example, "/buy/{shop}?u={user}"
        // with shop 12 and user 7 becomes the configured API url followed by "/buy/12?u=7".
        String resolved = url.replace("{shop}", getShopId())
                .replace("{user}", getUserId())
                .replace("{digest}", getUserDigest())
                .replace("{language}", getCurrentLanguage());
        if (resolved.startsWith("/")) {
            resolved = ApiClient.getInstance().getConfig().getApiUrl() + resolved;
        }
        return resolved;
    }

    private String getUrl(String name) {
        JSONObject urls = getServerData().optJSONObject("urls");
        // A missing "urls" object and a missing key both give "", so the url getters below never
        // return null.
        return urls != null ? urls.optString(name, "") : "";
    }

    /**
     * The timetables page.
     */
    public String getTimetablesUrl() {
        return getUrl("timetables");
    }

    /**
     * The service alerts (JSON: {"alerts", "tag_groups"}).
     */
    public String getAlertsUrl() {
        return getUrl("alerts");
    }

    /**
     * The map page.
     */
    public String getMapUrl() {
        return getUrl("map");
    }

    /**
     * The Perille (journey planner) page.
     */
    public String getPerilleUrl() {
        return getUrl("perille");
    }

    /**
     * The address of the app's web pages with the placeholders {command}, {shop} and {login}
     * (and optionally {latitude}, {longitude}); the server's own, else the default one.
     */
    public String getUrlTemplate() {
        String template = getServerData().optString("url_template", "");
        if (template.isEmpty()) {
            // The fallback keeps the placeholders for callers to fill in and is built on the
            // configured API url.
            template = ApiClient.getInstance().getConfig().getApiUrl() + "/page/{command}/{shop}/{login}/";
        }
        return template;
    }

    public String getShopId() {
        return ApiClient.getInstance().getConfig().getShopId();
    }

    public String getUserId() {
        return preferences.getUserId();
    }

    public String getUserDigest() {
        return preferences.getDigest();
    }

    /**
     * The products with those ids from the shop (an external shop's id, or null for the app's
     * own). Data: {"product": [...], "payment_method": {...} | null}.
     */
    public void queryShopProducts(String shopId, ArrayList<String> productIds, String policy, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        // A null id list is sent as an empty JSON array.
        ApiClient.put(body, "ids", new JSONArray(productIds != null ? productIds : new ArrayList<String>()));
        ApiClient.put(body, "external_shop_id", shopId);
        ApiClient.put(body, "policy", policy);
        ApiClient.getInstance().call("products", body, response -> ApiClient.deliver(callback, response));
    }

    // ---- the user

    /**
     * The account purchases are paid from: the user's first account, or null when there is none.
     */
    public Account getCurrentAccount() {
        List<Account> accounts = preferences.getAccounts();
        // Only the first account is used; the order is the one the user's session gives.
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /**
     * The user's login e-mail, followed by ":emailverify" while the e-mail is not verified; ""
     * without a login.
     */
    public String getSelectedAccount() {
        String account = preferences.getUserLogin();
        // The suffix is added only while "emailverify" is among the pending verifications, e.g. a
        // login x becomes "x:emailverify".
        if (preferences.getVerifications().contains("emailverify")) {
            account = account + ":emailverify";
        }
        return account;
    }

    /**
     * The name the user is logged in as, for display.
     */
    public String getLoginIdentity() {
        return preferences.getUserLogin();
    }

    /**
     * The registered consumer's login name (e-mail); "" for none and for a virtual user.
     */
    public String getConsumerId() {
        return preferences.isConsumerAccount() ? preferences.getUserLogin() : "";
    }

    /**
     * The user name last typed at login, or null when none.
     */
    public String getLastUsername() {
        String username = preferences.getLastUsername();
        // Turns the session's empty string into null for callers that test for null.
        return username.isEmpty() ? null : username;
    }

    /**
     * The region config file the user's account belongs to (the one in use); "" before one is
     * chosen.
     */
    public String getRegionFile() {
        return ApiClient.getInstance().getConfig().getRegionFile();
    }

    public ProfileInfo getProfileInfo() {
        return preferences.getProfileInfo();
    }

    public String getCurrentLanguage() {
        return preferences.getLanguage();
    }

    /**
     * Asks the server to mail a password reset link to the address.
     */
    public void resetPassword(ResponseCallback callback, String email, String returnUrl) {
        JSONObject body = new JSONObject();
        ApiClient.put(body, "email", email);
        ApiClient.put(body, "return_url", returnUrl);
        ApiClient.getInstance().call("reset_password", body, response -> ApiClient.deliver(callback, response));
    }

    /**
     * Hands the permission's name (as the response's data) to onSuccess on the main thread, for
     * the caller to request it.
     */
    public void checkPermission(Activity activity, ResponseCallback callback, String permission) {
        // The activity is not used and nothing is checked here. The callback always gets a success
        // (status 1, code 0) and never onFailure.
        ApiResponse response = new ApiResponse(1, 0, "", permission);
        mainHandler.post(() -> callback.onSuccess(response));
    }

    // ---- network

    /**
     * True when the device has a connected network (also when the session has no context yet).
     */
    public boolean isOnline() {
        Context known = getContext();
        // Without a context the network cannot be checked, so the app is taken to be online.
        return known == null || isNetworkAvailable(known);
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    // ---- app PIN and login memory

    private PreferenceStore store() {
        return preferences.getStore();
    }

    /**
     * Keeps the app PIN.
     */
    public void setPin(String pin) {
        // Before setContext there is no store, so the PIN is not kept.
        if (store() != null) {
            store().putString("pin", pin);
        }
    }

    /**
     * Checks the app PIN: 0 when it is right, else the count of failed entries in a row (the
     * PIN locks after UserSession.PIN_ATTEMPTS).
     */
    public int checkPin(String pin) {
        PreferenceStore store = store();
        if (store == null) {
            // Without a store every entry counts as a single failure and nothing is recorded.
            return 1;
        }
        String kept = store.getString("pin", "");
        // A PIN that was never set matches nothing, so every entry fails until setPin has kept
        // one.
        if (!kept.isEmpty() && kept.equals(pin)) {
            return 0;
        }
        // Each wrong entry raises the kept count by one; for example, after two misses a third
        // wrong PIN returns 3.
        int failures = store.getInt("pin_failures", 0) + 1;
        store.putInt("pin_failures", failures);
        return failures;
    }

    /**
     * Keeps whether the fingerprint may confirm instead of the PIN (1 yes, 0 no).
     */
    public void setFingerprintChoice(int fingerprint) {
        if (store() != null) {
            store().putInt("fingerprint", fingerprint);
        }
    }

    /**
     * The fingerprint choice (1 yes, 0 no).
     */
    public int getFingerprintChoice() {
        // Gives 0 both without a store and before any choice is kept; hasFingerprintChoice tells
        // the two apart.
        return store() != null ? store().getInt("fingerprint", 0) : 0;
    }

    /**
     * True once the user has made the fingerprint choice.
     */
    public boolean hasFingerprintChoice() {
        return store() != null && store().contains("fingerprint");
    }

    /**
     * Whether the login is kept for the next start (set once a PIN is made).
     */
    public void setRememberMe(boolean remember) {
        if (store() != null) {
            store().putBoolean("remember_me", remember);
        }
    }

    /**
     * Forgets the login, its tickets and cards; the settings stay.
     */
    public void clearSession() {
        // Clears the login and the card list; the in-memory server info is left as it is.
        preferences.clearLogin();
        productCache.clear();
    }

    /**
     * Drops what is held in memory only, so it is loaded again when next needed.
     */
    public void clearCache() {
        productCache.clear();
        // Unlike clearSession this keeps the login. The next getServerData reloads the shop info
        // from the stored copy.
        serverInfo = null;
    }

    private static ArrayList<String> strings(JSONArray list) {
        ArrayList<String> values = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // optString converts non-string entries to text, and a missing array gives an
                // empty list rather than null.
                values.add(list.optString(i));
            }
        }
        return values;
    }
}
