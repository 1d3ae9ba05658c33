/*
 * Reads its values on every call instead of keeping them: the start point from the current
 * RegionConfig properties, and the account names from the cached ServerInfo JSON, so both follow a
 * region switch at once.
 */
package util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;

import api.CacheStore;
import model.ServerInfo;

/**
 * Settings of the region in use: the map's start point from its config file, and the account
 * types that products are priced for from the stored server info.
 */
public class AppSettings {
    private static final AppSettings instance = new AppSettings();

    public static AppSettings getInstance() {
        return instance;
    }

    private String get(String key) {
        Properties config = RegionConfig.getInstance().getCurrent();
        // A missing config or key gives "", and spaces are trimmed, so a value of only spaces
        // counts as absent.
        return config != null ? config.getProperty(key, "").trim() : "";
    }

    /**
     * LATITUDE and LONGITUDE as text; empty when the config has no start point.
     */
    public HashMap<String, String> getStartPoint() {
        HashMap<String, String> point = new HashMap<>();
        // Both coordinates must be present; one alone gives an empty map, with the same keys that
        // LocationProvider.getLocation uses.
        if (!get("start_latitude").isEmpty() && !get("start_longitude").isEmpty()) {
            point.put("LATITUDE", get("start_latitude"));
            point.put("LONGITUDE", get("start_longitude"));
        }
        return point;
    }

    /**
     * The server info's "account_names"; empty when there is no server info yet.
     */
    public String[] getAccountNames() {
        ArrayList<String> names = new ArrayList<>();
        ServerInfo info = CacheStore.getServerInfo();
        JSONArray list = info != null ? info.getJson().optJSONArray("account_names") : null;
        for (int i = 0; list != null && i < list.length(); i++) {
            // optString turns entries that are not strings into text, e.g. the number 3 becomes
            // "3".
            names.add(list.optString(i));
        }
        return names.toArray(new String[0]);
    }
}
