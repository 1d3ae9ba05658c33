/*
 * Static readers over product JSON and over the feedback settings in the server info. Each reader
 * falls back to an empty text, 0, -1, true or null when an argument or key is missing, as its
 * comment states, so callers get a value instead of an exception.
 */
package products;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

import clock.ServerClock;
import model.ServerInfo;
import util.ActionHandler;

/**
 * Reads product JSON: {"price": "3.30", "prices": {<account type>: 3.3, ...}, "currency": "EUR",
 * "vat": "10", "validity_seconds": 5400, "validity_end": "yyyy-MM-dd HH:mm:ss"?, "logo": <id>},
 * and the feedback settings of the server info: {"feedback": {"single": bool,
 * <language>: {"url", "description"}}}.
 */
public class ProductUtils {

    /**
     * The base price as the server writes it, e.g. "3.30"; "" when the product has none.
     */
    public static String getPrice(JSONObject product) {
        return product != null ? product.optString("price", "") : "";
    }

    /**
     * The price for that account (its type or id) from "prices", else the base price; 0 when
     * the product has neither.
     */
    public static Number getPrice(JSONObject product, String account) {
        if (product == null) {
            return 0;
        }
        JSONObject prices = product.optJSONObject("prices");
        // A per-account price applies only when "prices" has that exact key. With {"adult": 3.3},
        // "adult" gives 3.3, while "child" falls through to the base price.
        if (prices != null && account != null && prices.has(account)) {
            return prices.optDouble(account, 0);
        }
        try {
            // The base price is parsed from its text, so "3.30" gives 3.3, while an empty or
            // malformed price throws and gives 0.
            return Double.parseDouble(getPrice(product));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The prices per account type; empty when there are none.
     */
    public static HashMap<String, Number> getAccountPrices(JSONObject product) {
        HashMap<String, Number> result = new HashMap<>();
        JSONObject prices = product != null ? product.optJSONObject("prices") : null;
        if (prices != null) {
            Iterator<String> keys = prices.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each entry is read as a double, so a value that cannot be read becomes 0 rather
                // than being skipped.
                result.put(key, prices.optDouble(key, 0));
            }
        }
        return result;
    }

    public static String getCurrency(JSONObject product) {
        return product != null ? product.optString("currency", "") : "";
    }

    /**
     * The VAT percentage as text, e.g. "10"; "" when none.
     */
    public static String getVat(JSONObject product) {
        return product != null ? product.optString("vat", "") : "";
    }

    /**
     * The address of the product's logo; "" when it has none.
     */
    public static String getLogoUrl(JSONObject product) {
        String logo = product != null ? product.optString("logo", "") : "";
        if (logo.isEmpty()) {
            return "";
        }
        // The logo id is resolved as a "product:<id>" action; when no address comes back the
        // result is "", the same as having no logo.
        String url = ActionHandler.resolveUrl("product:" + logo);
        return url != null ? url : "";
    }

    /**
     * How long a bought ticket is valid, in seconds; -1 when the product does not say.
     */
    public static long getValiditySeconds(JSONObject product) {
        return product != null ? product.optLong("validity_seconds", -1) : -1;
    }

    public static boolean hasValidityEnd(JSONObject product) {
        return product != null && !product.optString("validity_end", "").isEmpty();
    }

    /**
     * Seconds from now to the product's "validity_end"; -1 when it has passed or cannot be read.
     */
    public static long getValidityEnd(JSONObject product) {
        long end = ServerClock.getInstance().parseTimestamp(product.optString("validity_end", ""));
        // The end and now are in milliseconds, so dividing by 1000 gives whole seconds, cut down:
        // an end 90 500 ms away gives 90.
        long left = (end - ServerClock.getInstance().now()) / 1000;
        // An end that is not above zero (an unreadable timestamp) gives -1, and so does an end
        // already past; an end less than a second away gives 0.
        return end > 0 && left >= 0 ? left : -1;
    }

    /**
     * True when feedback goes to one form (the server's "single"); true when it does not say.
     */
    public static boolean isSingleFeedback(ServerInfo serverInfo) {
        JSONObject feedback = serverInfo != null ? serverInfo.getJson().optJSONObject("feedback") : null;
        // With true as the default, a missing feedback block and a missing "single" key both count
        // as a single form.
        return feedback == null || feedback.optBoolean("single", true);
    }

    /**
     * "url" and "description" of the external feedback form in that language (else English);
     * null when the server has none. A key is left out when its text is empty.
     */
    public static HashMap<String, String> getFeedbackConfig(ServerInfo serverInfo, String language) {
        JSONObject feedback = serverInfo != null ? serverInfo.getJson().optJSONObject("feedback") : null;
        if (feedback == null) {
            return null;
        }
        // The block for the language is tried first, then "en". With neither the result is null,
        // while a block whose two texts are both empty gives an empty map.
        JSONObject config = feedback.optJSONObject(language != null ? language : "");
        if (config == null) {
            config = feedback.optJSONObject("en");
        }
        if (config == null) {
            return null;
        }
        HashMap<String, String> result = new HashMap<>();
        for (String key : new String[]{"url", "description"}) {
            String value = config.optString(key, "");
            if (!value.isEmpty()) {
                result.put(key, value);
            }
        }
        return result;
    }
}
