/*
 * Keeps the user's login and per-user settings as strings, flags and numbers in a PreferenceStore,
 * and makes the server calls that change them. All reads and writes go through get, set, getFlag
 * and setFlag, which turn a missing store into empty values and no-ops, so nothing is kept until
 * setStore has run. The login calls go through loginCall and takeLogin, which store the token,
 * ids, OTP, accounts and consumer JSON. Consumer calls refresh these through takeConsumer, and
 * clearLogin removes them. The tickets are held in memory in profile and in the CacheStore under
 * "transactions"; loginConfirmed lives only in memory, so every run starts unconfirmed.
 */
package core;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import api.ApiClient;
import api.CacheStore;
import callbacks.RequestCallback;
import callbacks.ResponseCallback;
import clock.ServerClock;
import model.Account;
import model.ApiResponse;
import model.CacheRule;
import model.ProfileInfo;
import purchase.PurchaseObject;
import storage.PreferenceStore;
import util.LanguageUtils;

/**
 * The user's session with the ticket server: the login (token, user id, digest, consumer details,
 * accounts), the user's settings kept with it (language, share code, PIN attempts, banner choice)
 * and the calls made on the user's behalf. Everything is kept in the app's preferences, so the
 * login lasts across starts. Reached through AppSession.getPreferences().
 */
public class UserSession {
    private static final String TAG = "UserSession";
    static final String PREFS = "session";

    /**
     * Failed PIN entries after which the PIN is locked and the user must log in again.
     */
    static final int PIN_ATTEMPTS = 3;

    /**
     * Set only by setStore. While it is null, every accessor below returns "", false or an empty
     * set, and every write is dropped.
     */
    private PreferenceStore store;
    /**
     * In-memory tickets, filled lazily from the cache or by requestTransactions. takeLogin and
     * clearLogin set it back to null.
     */
    private ProfileInfo profile;
    /**
     * Not stored, so it is false after every start until a ticket load, a consumer answer or a
     * login succeeds.
     */
    private boolean loginConfirmed = false;

    /**
     * Gets the products answer of fetchProducts: what can be bought (null when the call failed)
     * and the response.
     */
    public interface ProductsCallback {
        boolean onResult(PurchaseObject purchase, ApiResponse response);
    }

    void setStore(PreferenceStore store) {
        this.store = store;
    }

    /**
     * The preferences the session is kept in; null until AppSession has a context.
     */
    public PreferenceStore getStore() {
        return store;
    }

    private String get(String key) {
        // A missing key and a missing store both give "", so callers test isEmpty rather than
        // null.
        return store != null ? store.getString(key, "") : "";
    }

    private void set(String key, String value) {
        if (store != null) {
            // A null value is stored as "", so a cleared value reads the same as one that was
            // never set.
            store.putString(key, value != null ? value : "");
        }
    }

    private boolean getFlag(String key) {
        return store != null && store.getBoolean(key, false);
    }

    private void setFlag(String key, boolean value) {
        if (store != null) {
            store.putBoolean(key, value);
        }
    }

    // ---- login state

    public String getToken() {
        return get("token");
    }

    public String getUserId() {
        return get("user_id");
    }

    /**
     * The digest that proves the login to the web pages ("login/<user id>/<digest>").
     */
    public String getDigest() {
        return get("digest");
    }

    /**
     * True while a login (registered or virtual) is kept.
     */
    public boolean hasLoginUser() {
        // The token alone decides. For example, a kept user_id with an empty token counts as
        // logged out.
        return !getToken().isEmpty();
    }

    /**
     * True once the server has accepted the kept login in this run.
     */
    public boolean isLoginConfirmed() {
        return loginConfirmed;
    }

    /**
     * True when the kept login is a registered consumer account, not a virtual one.
     */
    public boolean isConsumerAccount() {
        // The "virtual" flag is written by takeLogin from the login call that produced the token.
        return hasLoginUser() && !getFlag("virtual");
    }

    /**
     * The e-mail the user logs in with.
     */
    public String getUserLogin() {
        // Goes through getConsumer, which never returns null, so this works without a login too.
        return getConsumer().getEmail();
    }

    /**
     * The last user name typed at login; "" when none.
     */
    public String getLastUsername() {
        return get("last_username");
    }

    public String getConsumerNumber() {
        return getConsumer().getConsumerNumber();
    }

    public ConsumerInfo getConsumer() {
        // The JSON saved by takeLogin or takeConsumer. Empty or unparsable text gives
        // ConsumerInfo(null), so callers never get null.
        String text = get("consumer");
        if (!text.isEmpty()) {
            try {
                return new ConsumerInfo(new JSONObject(text));
            } catch (JSONException e) {
                Log.e(TAG, "consumer", e);
            }
        }
        return new ConsumerInfo(null);
    }

    /**
     * The user's accounts (payment and ticket holder accounts); empty when none.
     */
    public ArrayList<Account> getAccounts() {
        ArrayList<Account> accounts = new ArrayList<>();
        String text = get("accounts");
        if (!text.isEmpty()) {
            try {
                // Text that is not a JSON array is logged and gives an empty list. Entries that
                // are not objects reach Account as null through optJSONObject.
                JSONArray list = new JSONArray(text);
                for (int i = 0; i < list.length(); i++) {
                    accounts.add(new Account(list.optJSONObject(i)));
                }
            } catch (JSONException e) {
                Log.e(TAG, "accounts", e);
            }
        }
        return accounts;
    }

    /**
     * The verifications the server still waits for ("smsverify", "emailverify").
     */
    public HashSet<String> getVerifications() {
        // Returns a copy, so changing the returned set leaves the stored one as it was.
        return store != null ? new HashSet<>(store.getStringSet("verifications")) : new HashSet<>();
    }

    /**
     * True when the user's tickets can be shown without logging in again: a login is kept and
     * the user chose to be remembered (by creating a PIN).
     */
    public boolean isTicketsEnabled() {
        return hasLoginUser() && getFlag("remember_me");
    }

    /**
     * The one-time secret the server gave with the login. A kept login without it is broken and
     * needs resetOtp.
     */
    public String getOtp() {
        return get("otp");
    }

    public boolean isOtpValid() {
        // With no login it is true. With a login whose otp is "", it is false.
        return !hasLoginUser() || !getOtp().isEmpty();
    }

    // ---- settings kept with the session

    /**
     * The language the user chose, else the device's.
     */
    public String getLanguage() {
        String language = get("language");
        // An empty stored value means none was chosen, so setLanguage(null) or setLanguage("")
        // falls back to the device language.
        return language.isEmpty() ? LanguageUtils.getLanguage() : language;
    }

    public void setLanguage(String language) {
        set("language", language);
    }

    /**
     * A share code waiting to be redeemed; "" when none.
     */
    public String getShareCode() {
        return get("share_code");
    }

    public void setShareCode(String code) {
        set("share_code", code);
    }

    public boolean isRestrictedDialogHidden() {
        return getFlag("restricted_dialog_hidden");
    }

    public void setRestrictedDialogHidden(boolean hidden) {
        setFlag("restricted_dialog_hidden", hidden);
    }

    public boolean isPinLocked() {
        // A missing count reads as 0. A stored 2 is unlocked and a stored 3 is locked. clearLogin
        // removes the count, which unlocks it.
        return store != null && store.getInt("pin_failures", 0) >= PIN_ATTEMPTS;
    }

    public void resetPinAttempts() {
        if (store != null) {
            store.putInt("pin_failures", 0);
        }
    }

    /**
     * Records a right PIN: the attempts start over and the time is kept.
     */
    public void commitPinSuccess() {
        resetPinAttempts();
        if (store != null) {
            // The time comes from ServerClock rather than the device clock.
            store.putLong("pin_success_time", ServerClock.getInstance().now());
        }
    }

    // ---- tickets

    /**
     * The user's tickets from the last transactions answer (also kept from the last run), or null.
     */
    public ProfileInfo getProfileInfo() {
        // Tried on every call while profile is null. A missing cache, or a cache holding other
        // data, leaves it null until a later call or requestTransactions.
        if (profile == null) {
            ApiResponse cached = CacheStore.loadResponse();
            if (cached != null && cached.getData() instanceof ProfileInfo) {
                profile = cached.getData();
            }
        }
        return profile;
    }

    public boolean hasValidTickets() {
        long now = ServerClock.getInstance().now();
        // One rule that is valid now and not used is enough. For example, one expired rule and one
        // valid unused rule give true.
        for (CacheRule rule : CacheRule.fromProfile(getProfileInfo())) {
            if (rule.isValidAt(now) && !rule.isUsed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the user's tickets. The answer's data becomes a ProfileInfo, and a successful answer
     * is kept for the next start.
     */
    public void requestTransactions(ResponseCallback callback, String reference, String policy) {
        JSONObject body = new JSONObject();
        ApiClient.put(body, "reference", reference);
        ApiClient.put(body, "policy", policy);
        ApiClient.getInstance().call("transactions", body, response -> {
            // Only status 1 with error code 0 replaces the tickets. Otherwise the earlier profile
            // stays, and the callback gets the answer as it came.
            if (response.getStatus() == 1 && response.getErrorCode() == 0) {
                profile = new ProfileInfo(response.getJson());
                response.setData(profile);
                // A successful ticket load also proves the kept login, so it counts as
                // confirmation.
                loginConfirmed = true;
                CacheStore.store("transactions", response);
            }
            ApiClient.deliver(callback, response);
        });
    }

    /**
     * Gets a new one-time secret for the kept login.
     */
    public void resetOtp(ResponseCallback callback) {
        ApiClient.getInstance().call("otp_reset", new JSONObject(), response -> {
            // The old OTP is kept when the call fails or the answer has no "otp".
            String otp = response.getJson().optString("otp", "");
            if (response.getStatus() == 1 && !otp.isEmpty()) {
                set("otp", otp);
            }
            ApiClient.deliver(callback, response);
        });
    }

    // ---- consumer

    /**
     * Loads the consumer's details. The answer's data: {"consumer": {...}, "value": pending
     * phone}; status 16 lists what still needs verifying. The details are kept before the
     * callback runs.
     */
    public void queryConsumerDetails(RequestCallback callback, HashMap<String, Object> params, String policy, Boolean silent) {
        // The params are copied into the body first, so the "policy" added next replaces any
        // "policy" in params.
        JSONObject body = params != null ? new JSONObject(params) : new JSONObject();
        ApiClient.put(body, "policy", policy);
        ApiClient.getInstance().call("consumer", body, response -> {
            // Status 16 still carries the details together with the pending verifications, so it
            // is stored like a success.
            if (response.getStatus() == 1 || response.getStatus() == 16) {
                takeConsumer(response);
            }
            ApiClient.deliver(callback, response);
        });
    }

    /**
     * Changes the consumer's details: "consumer_str_telephone" (a new phone; the SMS code goes to
     * it) or "verifyid" (that code). The updated details are kept after the callback has run, so
     * the callback still sees the details from before.
     */
    public void postConsumerRequest(ResponseCallback callback, HashMap<String, String> params, String policy) {
        JSONObject body = params != null ? new JSONObject(params) : new JSONObject();
        ApiClient.put(body, "policy", policy);
        ApiClient.getInstance().call("consumer_update", body, response -> {
            ApiClient.deliver(callback, response);
            if (response.getStatus() == 1 || response.getStatus() == 16) {
                takeConsumer(response);
            }
        });
    }

    private void takeConsumer(ApiResponse response) {
        // Confirmed only while a token is kept, because a consumer answer alone does not make a
        // login.
        loginConfirmed = hasLoginUser();
        JSONObject data = response.getJson();
        JSONObject consumer = data.optJSONObject("consumer");
        if (consumer != null) {
            set("consumer", consumer.toString());
            JSONArray accounts = consumer.optJSONArray("accounts");
            // The accounts are replaced only when the answer includes them; otherwise the earlier
            // list stays.
            if (accounts != null) {
                set("accounts", accounts.toString());
            }
        }
        setVerifications(response);
    }

    private void setVerifications(ApiResponse response) {
        if (store != null) {
            ArrayList<String> list = response.getVerifications();
            // Always replaces the set, and a null list clears it, so verifications from an earlier
            // answer never remain.
            store.putStringSet("verifications", list != null ? new HashSet<>(list) : new HashSet<>());
        }
    }

    // ---- login, registration, logout

    /**
     * Registers a consumer ("consumer_str_email", "consumer_str_password" and optional
     * "consumer_str_telephone"); the answer logs the new consumer in.
     */
    public void register(ResponseCallback callback, HashMap<String, Object> params, String policy) {
        JSONObject body = params != null ? new JSONObject(params) : new JSONObject();
        ApiClient.put(body, "policy", policy);
        // This email becomes last_username. When it is missing it is "", and loginCall then keeps
        // the earlier name.
        String email = params != null && params.get("consumer_str_email") != null ? params.get("consumer_str_email").toString() : "";
        loginCall("register", body, email, false, callback);
    }

    public void login(String email, String password, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        ApiClient.put(body, "email", email);
        ApiClient.put(body, "password", password);
        ApiClient.put(body, "login_type", 1);
        // The shop password from the client config is sent with every password login.
        ApiClient.put(body, "shop_password", ApiClient.getInstance().getConfig().getShopPassword());
        loginCall("login", body, email, false, callback);
    }

    public void loginWithGoogle(String idToken, String email, String displayName, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        ApiClient.put(body, "id_token", idToken);
        ApiClient.put(body, "email", email);
        ApiClient.put(body, "display_name", displayName);
        loginCall("login_google", body, email, false, callback);
    }

    /**
     * Logs in without registration, as a virtual user tied to this installation.
     */
    public void loginVirtual(ResponseCallback callback) {
        String deviceId = get("device_id");
        // The id is made once and kept. clearLogin does not remove "device_id", so after a logout
        // the installation logs in as the same virtual user.
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            set("device_id", deviceId);
        }
        JSONObject body = new JSONObject();
        ApiClient.put(body, "device_id", deviceId);
        loginCall("login_virtual", body, null, true, callback);
    }

    private void loginCall(String operation, JSONObject body, String username, boolean virtual, ResponseCallback callback) {
        // The name is remembered before the call, so it stays even when the login fails. Virtual
        // logins pass null and keep the earlier name.
        if (username != null && !username.isEmpty()) {
            set("last_username", username);
        }
        // A new login must not send the token of an earlier one.
        ApiClient.put(body, "token", "");
        ApiClient.getInstance().call(operation, body, response -> {
            // Uses the same status rule as the consumer calls: 1 or 16 means a login was returned.
            if (response.getStatus() == 1 || response.getStatus() == 16) {
                takeLogin(response, virtual);
            }
            ApiClient.deliver(callback, response);
        });
    }

    private void takeLogin(ApiResponse response, boolean virtual) {
        JSONObject data = response.getJson();
        String token = data.optString("token", "");
        // An answer without a token changes nothing, even with status 1, so the earlier login
        // stays.
        if (token.isEmpty()) {
            return;
        }
        set("token", token);
        set("user_id", data.optString("user_id", ""));
        set("digest", data.optString("digest", ""));
        set("otp", data.optString("otp", ""));
        setFlag("virtual", virtual);
        JSONArray accounts = data.optJSONArray("accounts");
        set("accounts", accounts != null ? accounts.toString() : "[]");
        JSONObject consumer = new JSONObject();
        // The consumer JSON is every field of the answer except token and otp, for example
        // user_id, digest and accounts.
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("token") && !key.equals("otp")) {
                ApiClient.put(consumer, key, data.opt(key));
            }
        }
        set("consumer", consumer.toString());
        setVerifications(response);
        // The in-memory tickets belong to the earlier login, so they are dropped.
        profile = null;
        loginConfirmed = true;
    }

    /**
     * Logs out on the server (best effort) and forgets the login here; done runs on the main
     * thread afterwards.
     */
    public void logout(BooleanSupplier done) {
        ApiClient.getInstance().call("logout", new JSONObject(), response -> {
            // Runs whatever the answer's status, so the local login is forgotten even when the
            // server call fails.
            clearLogin();
            AppSession.getInstance().setRememberMe(false);
            if (done != null) {
                // The supplier is used only as a callback, and its result is ignored.
                done.getAsBoolean();
            }
        });
    }

    /**
     * Forgets the login and what belongs to it; the settings stay.
     */
    void clearLogin() {
        // "language", "last_username", "device_id", "restricted_dialog_hidden" and
        // "pin_success_time" are not in this list and survive. Removing "pin_failures" lifts a PIN
        // lock.
        String[] keys = {"token", "user_id", "digest", "otp", "virtual", "accounts", "consumer", "verifications", "share_code", "pin_failures"};
        if (store != null) {
            for (String key : keys) {
                store.remove(key);
            }
        }
        profile = null;
        loginConfirmed = false;
        // The cached ticket answer goes too, so the next getProfileInfo cannot load it back.
        CacheStore.remove("transactions");
    }

    /**
     * Deletes the user's account on the server; on success the login is forgotten here too.
     */
    public void deleteAccount(String password, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        ApiClient.put(body, "password", password);
        ApiClient.getInstance().call("delete_account", body, response -> {
            // When the deletion fails, the login is kept and only the callback hears of it.
            if (response.getStatus() == 1 && response.getErrorCode() == 0) {
                clearLogin();
                AppSession.getInstance().setRememberMe(false);
            }
            ApiClient.deliver(callback, response);
        });
    }

    // ---- products and purchases

    /**
     * The products with those ids, from the given external shop (null: the app's own shop), as
     * a PurchaseObject.
     */
    public void fetchProducts(ArrayList<String> productIds, String shopId, ProductsCallback callback) {
        AppSession.getInstance().queryShopProducts(shopId, productIds, null, response -> {
            PurchaseObject purchase = null;
            // A PurchaseObject is made only on status 1 with error 0; otherwise the callback gets
            // null together with the response.
            if (response.getStatus() == 1 && response.getErrorCode() == 0) {
                purchase = new PurchaseObject(response.getJson());
            }
            // The callback's boolean is returned as the result of the shop query's own callback.
            return callback.onResult(purchase, response);
        });
    }

    /**
     * Buys the products ({product JSON with "count"}) from the account, with the payment method
     * and the trip's locations when given. Data: {"purchase_id", "payment_url", "status"}.
     */
    public void purchase(String accountId, JSONArray products, String paymentMethod, JSONArray location, String originalId, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        ApiClient.put(body, "account_id", accountId);
        ApiClient.put(body, "products", products);
        ApiClient.put(body, "payment_method", paymentMethod);
        ApiClient.put(body, "location", location);
        // "original_id" is sent only when it is given and non-empty.
        if (originalId != null && !originalId.isEmpty()) {
            ApiClient.put(body, "original_id", originalId);
        }
        ApiClient.getInstance().call("purchase", body, response -> ApiClient.deliver(callback, response));
    }

    /**
     * Data: {"purchase_id", "status": "unpaid" | "paid" | "cancelled"}.
     */
    public void getPaymentStatus(String purchaseId, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        ApiClient.put(body, "purchase_id", purchaseId);
        ApiClient.getInstance().call("payment_status", body, response -> ApiClient.deliver(callback, response));
    }

    /**
     * Redeems a share code: the shared ticket joins the user's tickets. Code 2118: unknown code.
     */
    public void redeemShareCode(String code, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        ApiClient.put(body, "code", code);
        ApiClient.getInstance().call("sharecode", body, response -> ApiClient.deliver(callback, response));
    }

    /**
     * Feedback on a transaction (its id).
     */
    public void sendFeedback(String transactionId, String message, int rating, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        ApiClient.put(body, "id", transactionId);
        ApiClient.put(body, "message", message);
        ApiClient.put(body, "rating", rating);
        ApiClient.getInstance().call("feedback", body, response -> ApiClient.deliver(callback, response));
    }

    /**
     * Tells the server of an event in the app; the answer is not used.
     */
    public void logEvent(String event, String message) {
        JSONObject body = new JSONObject();
        ApiClient.put(body, "event", event);
        ApiClient.put(body, "message", message);
        // The callback is empty: the event is sent and the answer, success or failure, is dropped.
        ApiClient.getInstance().call("log_event", body, response -> {
        });
    }
}
