/*
 * A stateless reader for the features list in an answer's data.
 */
package json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads parts of server answers.
 */
public class JsonHelper {

    /**
     * The "features" list of an answer's data (verifications still missing, e.g. "smsverify");
     * empty when there is none.
     */
    public JSONArray getFeatures(JSONObject data) {
        JSONArray features = data != null ? data.optJSONArray("features") : null;
        // A new empty array for null data or a missing list, so callers can loop without null
        // checks.
        return features != null ? features : new JSONArray();
    }
}
