/*
 * Both readers go through data(), which takes the nested data object when there is one and
 * otherwise reads the given object itself.
 */
package json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the phone answers of the consumer calls. Takes the answer's data object, or the whole
 * answer with the data under "data".
 */
public class JsonParser {

    /**
     * "value": the phone number still waiting for its SMS code; "" when none.
     */
    public String parseValue(JSONObject body) throws JSONException {
        return data(body).optString("value", "");
    }

    /**
     * "number": the phone number a status-64 notice is about; "" when none.
     */
    public String parseNumber(JSONObject body) throws JSONException {
        return data(body).optString("number", "");
    }

    private static JSONObject data(JSONObject body) throws JSONException {
        if (body == null) {
            throw new JSONException("no answer body");
        }
        // When "data" is missing or not an object the body itself is read; e.g. {"data":
        // {"number": "x"}} and {"number": "x"} both give "x".
        JSONObject data = body.optJSONObject("data");
        return data != null ? data : body;
    }
}
