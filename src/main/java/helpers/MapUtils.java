/*
 * Turns the JSON of an on-demand product into map values: a camera box from explicit bounds or
 * from the polygon, a box around the stops of all four stop lists, Address objects per stop list,
 * and a translucent polygon on a GoogleMap. getPolygon is the shared reader behind getBounds and
 * drawLocations. Missing or malformed parts give empty lists or null instead of exceptions.
 */
package helpers;

import android.app.Activity;
import android.location.Address;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import data.AddressFactory;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * Reads the service area and stops of an on-demand product. Location data:
 * {"bounds": {"north", "south", "east", "west"}, "polygon": [[lat, lon], ...]}. Template data:
 * {"trip_from" | "trip_to" | "default_trip_from" | "default_trip_to": [{"name", "premises",
 * "normalized", "lat", "lon"}, ...]}.
 */
public class MapUtils {
    /**
     * All four lists go into getBoundsOfLocations; a stop that appears in several lists is simply
     * included again, which does not change the box.
     */
    private static final String[] STOP_LISTS = {"trip_from", "trip_to", "default_trip_from", "default_trip_to"};

    /**
     * The area's bounds, or those of its polygon; null when the data has neither.
     */
    public static LatLngBounds getBounds(JSONObject locationData) {
        if (locationData == null) {
            return null;
        }
        JSONObject bounds = locationData.optJSONObject("bounds");
        // All four edges are needed; with any of them missing the polygon is used instead. The box
        // is built from its southwest and northeast corners.
        if (bounds != null && bounds.has("north") && bounds.has("south") && bounds.has("east") && bounds.has("west")) {
            return new LatLngBounds(new LatLng(bounds.optDouble("south"), bounds.optDouble("west")),
                    new LatLng(bounds.optDouble("north"), bounds.optDouble("east")));
        }
        ArrayList<LatLng> points = getPolygon(locationData);
        // LatLngBounds.Builder.build throws when nothing was included, so an empty polygon returns
        // null first.
        if (points.isEmpty()) {
            return null;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        return builder.build();
    }

    /**
     * The bounds of all stops of the template; null when it has none.
     */
    public static LatLngBounds getBoundsOfLocations(JSONObject templateData) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // For the same reason, any records whether the builder got at least one point before build
        // is called.
        boolean any = false;
        for (String key : STOP_LISTS) {
            for (Address address : getAddresses(templateData, key)) {
                builder.include(new LatLng(address.getLatitude(), address.getLongitude()));
                any = true;
            }
        }
        return any ? builder.build() : null;
    }

    /**
     * The stops of one list: feature name = stop name, premises = its description, address line
     * = "normalized" (else the name). Empty, never null, when the list is missing.
     */
    public static ArrayList<Address> getAddresses(JSONObject templateData, String key) {
        ArrayList<Address> addresses = new ArrayList<>();
        JSONArray list = templateData != null ? templateData.optJSONArray(key) : null;
        if (list == null) {
            return addresses;
        }
        for (int i = 0; i < list.length(); i++) {
            // An entry that is not an object is skipped; a stop without lat or lon is placed at 0.
            JSONObject stop = list.optJSONObject(i);
            if (stop == null) {
                continue;
            }
            // Example: a stop with only a "name" gives empty premises and that name as its address
            // line.
            String name = stop.optString("name", "");
            addresses.add(AddressFactory.create(stop.optString("premises", ""),
                    stop.optString("normalized", name), name,
                    stop.optDouble("lat", 0), stop.optDouble("lon", 0)));
        }
        return addresses;
    }

    /**
     * Draws the service area's polygon on the map.
     */
    public static void drawLocations(JSONObject locationData, GoogleMap map, Activity activity) {
        ArrayList<LatLng> points = getPolygon(locationData);
        // Fewer than three points cannot enclose an area, so nothing is drawn; without a map or an
        // activity there is nothing to draw on or take the colour from.
        if (map == null || activity == null || points.size() < 3) {
            return;
        }
        int color = ContextCompat.getColor(activity, R.color.primaryColor);
        map.addPolygon(new PolygonOptions()
                .addAll(points)
                .strokeColor(color)
                .strokeWidth(4f)
                .fillColor((color & 0x00FFFFFF) | 0x33000000));
    }

    private static ArrayList<LatLng> getPolygon(JSONObject locationData) {
        ArrayList<LatLng> points = new ArrayList<>();
        JSONArray polygon = locationData != null ? locationData.optJSONArray("polygon") : null;
        if (polygon == null) {
            return points;
        }
        for (int i = 0; i < polygon.length(); i++) {
            JSONArray point = polygon.optJSONArray(i);
            // Each point is [lat, lon]; shorter entries are skipped, longer ones use only their
            // first two values.
            if (point != null && point.length() >= 2) {
                points.add(new LatLng(point.optDouble(0), point.optDouble(1)));
            }
        }
        return points;
    }
}
