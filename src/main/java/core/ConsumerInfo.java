/*
 * Wraps the given JSON object without copying it. A null object is replaced with an empty one, so
 * the getters never fail.
 */
package core;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The logged-in consumer as the server last told it (the "consumer" of the consumer answer, or the
 * login answer). JSON: {"email", "consumer_number", "phone", "pending_phone", "accounts"}.
 * Every getter gives "" for a missing value.
 */
public class ConsumerInfo {
    private final JSONObject json;

    public ConsumerInfo(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    public String getEmail() {
        return json.optString("email", "");
    }

    public String getConsumerNumber() {
        return json.optString("consumer_number", "");
    }

    /**
     * The verified phone number.
     */
    public String getPhoneNumber() {
        return json.optString("phone", "");
    }

    /**
     * The verified phone numbers; empty when there is none.
     */
    public ArrayList<String> getPhoneNumbers() {
        // Builds a new list on each call from the single "phone" field, so it holds at most one
        // number. "pending_phone" is never included.
        ArrayList<String> numbers = new ArrayList<>();
        if (!getPhoneNumber().isEmpty()) {
            numbers.add(getPhoneNumber());
        }
        return numbers;
    }
}
