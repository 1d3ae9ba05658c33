/*
 * Wraps one product's JSON and reads its fields with defaults instead of failures, so missing keys
 * give empty strings, empty lists, null or an empty map. The JSON object is transient and only its
 * text form is serialized. After deserialization, json() rebuilds the object from that text, and
 * addLocation refreshes the text after each change so appended trip points survive. Every reader
 * goes through json(), and toJson hands out a separate object built by reparsing.
 */
package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One product chosen for buying. Product JSON read here: {"id": string, "type_code": [string]
 * (e.g. "VINKA", "SEMEL"), "message_text": string, "logo": string, "buyable": boolean (set by the
 * server's products answer), "prices": {account type: number}, "location_data": {...},
 * "template_data": {...}, "flags": [string], "location": [{...}] (added trip points)}.
 */
public class ProductSelection implements Serializable {
    /**
     * Set from the object's text by the constructor and again by addLocation; this, not json, is
     * what serialization keeps.
     */
    private String text;
    private transient JSONObject json;

    /**
     * A null product becomes an empty object, so every getter still works on it.
     */
    private ProductSelection(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
        this.text = this.json.toString();
    }

    public static ProductSelection fromProduct(JSONObject product) {
        return new ProductSelection(product);
    }

    /**
     * Restores the object from text on first use after deserialization; text that cannot be parsed
     * gives an empty object rather than an exception.
     */
    private JSONObject json() {
        if (json == null) {
            try {
                json = new JSONObject(text);
            } catch (JSONException e) {
                json = new JSONObject();
            }
        }
        return json;
    }

    /**
     * A copy of the product JSON, with the added locations.
     */
    public JSONObject toJson() {
        try {
            // Built by reparsing json()'s string form, so edits to the returned object never reach
            // this selection.
            return new JSONObject(json().toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public String getId() {
        return json().optString("id", "");
    }

    /**
     * The product's type codes; a single string counts as one code.
     */
    public ArrayList<String> getTypeCode() {
        return strings("type_code");
    }

    public String getMessageText() {
        return json().optString("message_text", "");
    }

    /**
     * Null when the product has no logo.
     */
    public String getLogo() {
        String logo = json().optString("logo", "");
        return logo.isEmpty() ? null : logo;
    }

    /**
     * The product itself when the server has already marked it buyable, otherwise null (it must be
     * loaded from the server first).
     */
    public JSONObject getSelectedProducts() {
        // A missing "buyable" counts as false here.
        return json().optBoolean("buyable", false) ? toJson() : null;
    }

    /**
     * Price per account type; empty when none.
     */
    public Map<String, Number> getAccountPrices() {
        // Values that optDouble cannot read come back as NaN and are left out, e.g. {"adult": 2.5,
        // "x": "abc"} gives {adult=2.5}.
        Map<String, Number> prices = new HashMap<>();
        JSONObject map = json().optJSONObject("prices");
        if (map != null) {
            for (Iterator<String> keys = map.keys(); keys.hasNext(); ) {
                String key = keys.next();
                double price = map.optDouble(key);
                if (!Double.isNaN(price)) {
                    prices.put(key, price);
                }
            }
        }
        return prices;
    }

    /**
     * The service area; null when the product has none.
     */
    public JSONObject getLocationData() {
        return json().optJSONObject("location_data");
    }

    /**
     * The stop lists (trip_from, trip_to, default_trip_from, default_trip_to); null when none.
     */
    public JSONObject getTemplateData() {
        return json().optJSONObject("template_data");
    }

    public ArrayList<String> getFlags() {
        return strings("flags");
    }

    /**
     * Appends one trip point (type, latitude, longitude, normalized, timestamp?) to "location".
     */
    public void addLocation(HashMap<String, String> location) {
        try {
            JSONArray list = json().optJSONArray("location");
            if (list == null) {
                list = new JSONArray();
                json().put("location", list);
            }
            list.put(new JSONObject(location));
            // Refreshes the serialized text so the new point is kept if the selection is
            // serialized.
            text = json().toString();
        } catch (JSONException e) {
            // "location" is a valid key, so put cannot fail
        }
    }

    /**
     * An array gives one string per element, and a plain non-empty string gives a one-element
     * list, so "VINKA" and ["VINKA"] both give [VINKA]; a missing key or "" gives an empty list.
     */
    private ArrayList<String> strings(String key) {
        ArrayList<String> values = new ArrayList<>();
        JSONArray list = json().optJSONArray(key);
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                values.add(list.optString(i));
            }
        } else if (!json().optString(key, "").isEmpty()) {
            values.add(json().optString(key));
        }
        return values;
    }
}
