/*
 * Keeps the single client's target (server, shop, credentials, region) and turns each operation
 * into a JSON POST whose answer reaches the caller on the main thread. Operation methods build a
 * body and pass it to call, which adds shop id, language and token, sends it through
 * RequestSender, checks that the answer is an envelope and hands the parsed ApiResponse to a
 * handler. deliver then routes it to success or failure by isAnswered. Config fields are written
 * only under the client's lock, and a change of server or shop empties the session cache. It also
 * picks the configured region nearest to the device.
 */
package api;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.RequestCallback;
import callbacks.ResponseCallback;
import core.AppSession;
import core.ConsumerInfo;
import model.ApiResponse;
import model.ProductList;
import tracking.LocationProvider;
import util.RegionConfig;

/**
 * The app's client of the ticket server. Every call is an HTTP POST of a JSON object to
 * {@code <api_url>/api/<operation>}, sent in the background by RequestSender; the answer is parsed
 * into an ApiResponse and handed over on the main thread. Each body carries the shop id, the
 * language and, once logged in, the login token. The server address and the shop's credentials
 * come from the region config in use (ClientInitializer calls configure at each start, and again
 * when the user picks another region).
 */
public class ApiClient {
    private static final String TAG = "ApiClient";

    /**
     * Created lazily by getInstance; one instance serves the whole app.
     */
    private static ApiClient instance;

    private final Config config = new Config();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read once per warning without the lock; while it is null, foreign answers are only logged.
     */
    private RequestCallback securityWarningCallback;

    /**
     * Where the client sends its calls, the shop it logs in as and the region they belong to.
     */
    public static class Config {
        private String apiUrl = "";
        private String shopId = "";
        private String shopPassword = "";
        private String region = "";
        private String regionFile = "";

        public String getApiUrl() {
            return apiUrl;
        }

        public String getShopId() {
            return shopId;
        }

        public String getShopPassword() {
            return shopPassword;
        }

        /**
         * The region config file in use ("" before one is chosen).
         */
        public String getRegionFile() {
            return regionFile;
        }

        /**
         * The logged-in consumer.
         */
        public ConsumerInfo getUser() {
            return AppSession.getInstance().getPreferences().getConsumer();
        }
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Points the client at a server and shop (from a region config's api_url, shop_id and
     * shop_password).
     */
    public synchronized void configure(String apiUrl, String shopId, String shopPassword) {
        // Trailing slashes are cut so that call's "/api/" join never doubles one: a url ending in
        // "//" loses both.
        String url = apiUrl != null ? apiUrl.trim() : "";
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        String shop = shopId != null ? shopId : "";
        // Only the address and the shop count as a change; a new password alone keeps the cached
        // shop info.
        boolean changed = !url.equals(config.apiUrl) || !shop.equals(config.shopId);
        config.apiUrl = url;
        config.shopId = shop;
        config.shopPassword = shopPassword != null ? shopPassword : "";
        if (changed) {
            // The shop info held in memory belongs to the previous server or shop.
            AppSession.getInstance().clearCache();
        }
    }

    public synchronized Config getConfig() {
        // Returns the live object, not a copy, so later configure calls show through it.
        return config;
    }

    public synchronized void setRegion(String region) {
        config.region = region != null ? region : "";
    }

    /**
     * The code of the region in use ("" before one is chosen).
     */
    public synchronized String getRegion() {
        return config.region;
    }

    public synchronized void setRegionFile(String regionFile) {
        config.regionFile = regionFile != null ? regionFile : "";
    }

    /**
     * The code of the configured region nearest to the device (by each region's start_latitude
     * and start_longitude), or null while the device's position is unknown.
     */
    public String getDeviceRegion() {
        HashMap<String, String> position = LocationProvider.getInstance().getLocation();
        if (position.isEmpty()) {
            return null;
        }
        String nearest = null;
        // Holds the smallest distance seen so far; distanceBetween writes the metres into
        // distance[0].
        float best = Float.MAX_VALUE;
        float[] distance = new float[1];
        try {
            double latitude = Double.parseDouble(position.get("LATITUDE"));
            double longitude = Double.parseDouble(position.get("LONGITUDE"));
            for (Properties region : RegionConfig.getInstance().getRegions()) {
                String lat = region.getProperty("start_latitude");
                String lon = region.getProperty("start_longitude");
                // Regions without start coordinates are skipped, so if none has them the result is
                // null.
                if (lat == null || lon == null) {
                    continue;
                }
                Location.distanceBetween(latitude, longitude, Double.parseDouble(lat), Double.parseDouble(lon), distance);
                if (distance[0] < best) {
                    best = distance[0];
                    nearest = region.getProperty("region");
                }
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "getDeviceRegion", e);
        }
        return nearest;
    }

    /**
     * Loads the server and shop info again from the configured server (after a region change);
     * done runs on the main thread whatever the outcome.
     */
    public void reload(BooleanSupplier done) {
        // The supplier's boolean result is discarded; it only serves as the done signal.
        AppSession.getInstance().loadServerAndShopInfo(response -> done.getAsBoolean(), "force_skip_cache");
    }

    /**
     * Gets onError when an answer did not come from the ticket server (it was no answer envelope,
     * e.g. a login page of a public network put in its place).
     */
    public void setSecurityWarningCallback(RequestCallback callback) {
        securityWarningCallback = callback;
    }

    /**
     * One product with its location and template data; the answer's data becomes a ProductList.
     */
    public void loadProduct(String productId, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        put(body, "id", productId);
        call("product", body, response -> {
            if (response.getStatus() == 1) {
                // Only a status-1 answer gets a ProductList; other answers go on with their data
                // unchanged.
                response.setData(new ProductList(response.getJson().optJSONArray("product")));
            }
            deliver(callback, response);
        });
    }

    /**
     * The product's details for the given parameters (e.g. "location": the trip's start and end),
     * such as the pickup times on offer.
     */
    public void queryProductDetails(HashMap<String, Object> params, String productId, String requester, ResponseCallback callback) {
        // The params map is copied into a new JSON object, and id and requester set afterwards
        // replace entries of the same name.
        JSONObject body = params != null ? new JSONObject(params) : new JSONObject();
        put(body, "id", productId);
        put(body, "requester", requester);
        call("product_details", body, response -> deliver(callback, response));
    }

    /**
     * Sends a payment from the consumer's account: with type "stamp" and code "self_<pattern>"
     * it validates the account's ticket by the pattern drawn. The amount and currency go along
     * when given.
     */
    public void sendConsumerPayment(RequestCallback callback, String accountId, String code, String type, String amount, String currency) {
        JSONObject body = new JSONObject();
        put(body, "account_id", accountId);
        put(body, "code", code);
        put(body, "type", type);
        // A null amount or currency is left out of the body rather than sent as a JSON null.
        if (amount != null) {
            put(body, "amount", amount);
        }
        if (currency != null) {
            put(body, "currency", currency);
        }
        call("stamp", body, response -> deliver(callback, response));
    }

    /**
     * POSTs the body to the operation and hands the answer to the handler on the main thread. A
     * missing server address or a failed connection gives ApiResponse.noConnection().
     */
    public void call(String operation, JSONObject body, Consumer<ApiResponse> handler) {
        JSONObject request = body != null ? body : new JSONObject();
        String apiUrl;
        // The address and the shop id are read in one locked step so both come from the same
        // configure call.
        synchronized (this) {
            apiUrl = config.apiUrl;
            // Keys the caller already put in the body win; the defaults are only filled into
            // absent keys.
            if (!request.has("shop_id")) {
                put(request, "shop_id", config.shopId);
            }
        }
        if (!request.has("language")) {
            put(request, "language", AppSession.getInstance().getCurrentLanguage());
        }
        String token = AppSession.getInstance().getPreferences().getToken();
        // An empty token means logged out, and the body then goes without one.
        if (!token.isEmpty() && !request.has("token")) {
            put(request, "token", token);
        }
        if (apiUrl.isEmpty()) {
            Log.e(TAG, operation + ": no server configured");
            // Posted rather than called directly, so the handler never runs inside call itself,
            // just as on the network path.
            mainHandler.post(() -> handler.accept(ApiResponse.noConnection()));
            return;
        }
        RequestSender.post(apiUrl + "/api/" + operation, request.toString(), operation, (httpStatus, text) -> {
            ApiResponse response = ApiResponse.parse(text);
            // A null text means no connection and is not taken as a foreign answer; only received
            // text without a "status" key raises the warning, and the handler still gets the
            // parsed response.
            if (text != null && !isEnvelope(text)) {
                Log.e(TAG, operation + ": the answer is no server envelope (HTTP " + httpStatus + ")");
                warnSecurity(response);
            }
            handler.accept(response);
        });
    }

    private void warnSecurity(ApiResponse response) {
        RequestCallback callback = securityWarningCallback;
        if (callback != null) {
            callback.onError(response);
        }
    }

    private static boolean isEnvelope(String text) {
        try {
            // Any text that is not a JSON object, such as HTML or an array, throws here and counts
            // as no envelope.
            return new JSONObject(text).has("status");
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * True when the server gave an answer the caller reads (status 1, 16 or 64, or no error code);
     * false for an error and for no connection.
     */
    public static boolean isAnswered(ApiResponse response) {
        int status = response.getStatus();
        int code = response.getErrorCode();
        // An answer whose status is none of the three still counts when its error code is 0.
        return status == 1 || status == 16 || status == 64 || code == 0;
    }

    public static void deliver(RequestCallback callback, ApiResponse response) {
        // With a null callback the answer is dropped silently, so callers that want no result may
        // pass null.
        if (callback == null) {
            return;
        }
        if (isAnswered(response)) {
            callback.onSuccess(response);
        } else {
            callback.onError(response);
        }
    }

    public static void deliver(ResponseCallback callback, ApiResponse response) {
        if (callback == null) {
            return;
        }
        if (isAnswered(response)) {
            callback.onSuccess(response);
        } else {
            callback.onFailure(response);
        }
    }

    /**
     * Puts a value into a body; org.json only refuses non-finite numbers, which no caller sends.
     */
    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "put " + key, e);
        }
    }
}
