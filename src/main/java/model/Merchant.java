/*
 * Reads a merchant's JSON into four immutable fields, with "" and false for missing values.
 */
package model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The seller of the app's products. JSON: {"id": string, "name": string, "logoId": string,
 * "receiptEnabled": boolean}.
 */
public class Merchant implements Serializable {
    private final String id;
    private final String name;
    private final String logoId;
    private final boolean receiptEnabled;

    public Merchant(JSONObject json) {
        // The object must not be null, since calling optString on null throws a
        // NullPointerException; CacheRule.getMerchant only calls this with an object.
        id = json.optString("id", "");
        name = json.optString("name", "");
        logoId = json.optString("logoId", "");
        receiptEnabled = json.optBoolean("receiptEnabled", false);
    }

    public String getMerchantId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogoId() {
        return logoId;
    }

    public boolean isReceiptEnabled() {
        return receiptEnabled;
    }
}
