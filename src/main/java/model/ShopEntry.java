/*
 * Reads one shop's fields with defaults, so a missing field gives "" or an empty list and a null
 * JSON object gives a shop with no fields. Each getter reads the wrapped object again on every
 * call.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A shop: one of the external shops, or the app's own shop. JSON: {"id": string, "name": string,
 * "type": "URL"|"SHOP", "url": string, "overrideUrls": [string]}. A URL shop is a web page of its
 * own; a SHOP is another shop id on this server.
 */
public class ShopEntry {
    public enum Type {URL, SHOP}

    private final JSONObject json;

    public ShopEntry(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    public String getId() {
        return json.optString("id", "");
    }

    public String getName() {
        return json.optString("name", "");
    }

    /**
     * "URL" gives URL; anything else SHOP.
     */
    public Type getType() {
        // Compared ignoring case, so "url" also counts; a missing or unknown type gives SHOP.
        return "URL".equalsIgnoreCase(json.optString("type")) ? Type.URL : Type.SHOP;
    }

    public String getUrl() {
        return json.optString("url", "");
    }

    /**
     * URLs that open inside this shop; empty when none.
     */
    public ArrayList<String> getOverrideUrls() {
        ArrayList<String> urls = new ArrayList<>();
        JSONArray list = json.optJSONArray("overrideUrls");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // One string per element, so the list always has as many entries as the array.
                urls.add(list.optString(i));
            }
        }
        return urls;
    }
}
