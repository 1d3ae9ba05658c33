/*
 * Persists the last good answer per key and serves it back as an ApiResponse. store wraps an
 * answer with the server clock's time into one entry, keeps it in a static map and writes it to a
 * cache_<key>.json file. Readers go through entry, which trusts the map only while the file still
 * exists, and specific readers rebuild ServerInfo or ProfileInfo from the stored data.
 */
package api;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

import clock.ServerClock;
import model.ApiResponse;
import model.ProfileInfo;
import model.ServerInfo;
import storage.AppDataStore;
import util.AppSettings;

/**
 * The last good server answers, kept so that the app can show them at once and offline, each
 * with the server time it was stored at. The API client stores them under a key: "shopinfo" (the
 * serverinfo answer) and "transactions" (the user's tickets). They live in AppDataStore files,
 * so a region change (AppDataStore.clear) drops them too.
 */
public class CacheStore {
    private static final String TAG = "CacheStore";
    private static final CacheStore instance = new CacheStore();
    /**
     * Static and shared by all callers; every access to it goes through the class lock.
     */
    private static final HashMap<String, JSONObject> entries = new HashMap<>();

    public static CacheStore getInstance() {
        return instance;
    }

    /**
     * Keeps the answer (status, code, message and its data as it came) under the key.
     */
    public static synchronized void store(String key, ApiResponse response) {
        try {
            JSONObject answer = new JSONObject();
            // The answer mirrors a server envelope so that load can rebuild it with
            // ApiResponse.parse; an entry looks like {"time": t, "answer": {"status", "code",
            // "message", "data"}}.
            answer.put("status", response.getStatus());
            answer.put("code", response.getErrorCode());
            answer.put("message", response.getMessage());
            answer.put("data", response.getJson());
            JSONObject entry = new JSONObject();
            // Server time rather than device time, so an entry's age can be measured against the
            // same server clock.
            entry.put("time", ServerClock.getInstance().now());
            entry.put("answer", answer);
            entries.put(key, entry);
            AppDataStore.getInstance().writeJson(file(key), entry);
        } catch (Exception e) {
            Log.e(TAG, "store " + key, e);
        }
    }

    public static synchronized void remove(String key) {
        entries.remove(key);
        // The file goes too, so a later entry call cannot load the answer back from disk.
        AppDataStore.getInstance().getFile(fileName(key)).delete();
    }

    private static String fileName(String key) {
        return "cache_" + key + ".json";
    }

    private static java.io.File file(String key) {
        return AppDataStore.getInstance().getFile(fileName(key));
    }

    private static synchronized JSONObject entry(String key) {
        // The file is read each time nothing is in memory, since AppDataStore.clear may have
        // removed it.
        if (!file(key).isFile()) {
            entries.remove(key);
            return null;
        }
        JSONObject entry = entries.get(key);
        // Only the first read after a start or after a clear goes to disk; later reads share the
        // same JSONObject.
        if (entry == null) {
            entry = AppDataStore.getInstance().readJson(file(key));
            if (entry != null) {
                entries.put(key, entry);
            }
        }
        return entry;
    }

    /**
     * The stored answer, or null.
     */
    public static ApiResponse load(String key) {
        JSONObject entry = entry(key);
        if (entry == null || entry.optJSONObject("answer") == null) {
            return null;
        }
        return ApiResponse.parse(entry.optJSONObject("answer").toString());
    }

    /**
     * Server time in milliseconds when the answer was stored; 0 when there is none.
     */
    public static long getTimestamp(String key) {
        JSONObject entry = entry(key);
        // A missing entry and an entry without "time" both give 0.
        return entry != null ? entry.optLong("time", 0) : 0;
    }

    /**
     * The stored server and shop info, or null.
     */
    public static ServerInfo getServerInfo() {
        ApiResponse response = load("shopinfo");
        // ServerInfo is built from the answer's data part only.
        return response != null ? new ServerInfo(response.getJson()) : null;
    }

    /**
     * The stored tickets answer with its ProfileInfo as data, or null.
     */
    public static ApiResponse loadResponse() {
        ApiResponse response = load("transactions");
        if (response != null) {
            response.setData(new ProfileInfo(response.getJson()));
        }
        return response;
    }

    public AppSettings getSettings() {
        return AppSettings.getInstance();
    }
}
