/*
 * Reads an account's JSON into two immutable strings, the id and the type.
 */
package model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A payment account or ticket holder account. JSON: {"id": string, "type": string (e.g. "CARD"),
 * "name": string}.
 */
public class Account implements Serializable {
    private final String id;
    private final String type;

    public Account(JSONObject json) {
        // A null object reads as empty, so id and type both become "" instead of throwing.
        JSONObject source = json != null ? json : new JSONObject();
        id = source.optString("id", "");
        type = source.optString("type", "");
    }

    public String getId() {
        return id;
    }

    public String getAccountType() {
        return type;
    }
}
