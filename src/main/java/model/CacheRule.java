/*
 * Wraps one ticket's JSON and reads every field on demand through getJson, with empty or zero
 * defaults for missing values. Only the JSON text is serialized. The parsed object is transient
 * and is parsed again from that text the first time it is needed after deserialization. Offsets
 * relative to the profile's transaction time become absolute times by adding them to the
 * transactionTime the caller passes.
 */
package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One ticket of the user. JSON (times in ms since 1970 unless said otherwise):
 * {"id": string, "revision": int, "name": string, "title": string, "subtitle": string,
 * "details": string, "description": string (HTML), "productId": string, "originalId": string (the
 * transaction it was bought in), "type": string (barcode type), "contentType": string, "code":
 * string, "value": string (barcode content), "account": {Account}, "merchant": {Merchant},
 * "receiptFileId": string, "receiptUrl": string, "used": boolean, "validFrom": ms, "validTime": ms
 * (end of validity, 0 = none), "validity": seconds (duration), "amount": string, "signature":
 * string, "signatureRefresh": ms and "signatureValid": ms (both after the profile's
 * transactionTime), "pictureValidity": seconds after transactionTime, "shopInfo": {...}, "rows":
 * [display rows]}. The product's own fields (price, currency, vat ...) may sit beside these.
 */
public class CacheRule implements Serializable {
    /**
     * Taken once at construction; later changes to the object returned by getJson are not written
     * back here, so they do not survive serialization.
     */
    private final String text;
    /**
     * Null after deserialization; getJson rebuilds it from text.
     */
    private transient JSONObject json;

    public CacheRule() {
        this(new JSONObject());
    }

    public CacheRule(JSONObject json) {
        // A null argument gives an empty ticket whose getters all return their defaults.
        this.json = json != null ? json : new JSONObject();
        this.text = this.json.toString();
    }

    /**
     * The tickets of a profile; empty for null.
     */
    public static ArrayList<CacheRule> fromProfile(ProfileInfo profile) {
        return profile != null ? profile.getTickets() : new ArrayList<>();
    }

    /**
     * The ticket's whole JSON.
     */
    public JSONObject getJson() {
        // Text that cannot be parsed leaves an empty object instead of an exception, so every
        // getter keeps working with its default.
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
     * The display rows as JSON array text.
     */
    public String toJsonString() {
        JSONArray rows = getJson().optJSONArray("rows");
        // A ticket without rows gives "[]", never null.
        return rows != null ? rows.toString() : "[]";
    }

    public String getId() {
        return getJson().optString("id", "");
    }

    public int getRevision() {
        return getJson().optInt("revision", 0);
    }

    public String getName() {
        return getJson().optString("name", "");
    }

    public String getTitle() {
        return getJson().optString("title", "");
    }

    public String getSubtitle() {
        return getJson().optString("subtitle", "");
    }

    public String getDetails() {
        return getJson().optString("details", "");
    }

    public String getDescription() {
        return getJson().optString("description", "");
    }

    public String getProductId() {
        return getJson().optString("productId", "");
    }

    public String getOriginalId() {
        return getJson().optString("originalId", "");
    }

    public String getType() {
        return getJson().optString("type", "");
    }

    /**
     * The ticket's "contentType", or the given type when it has none.
     */
    public String getContentType(String type) {
        String contentType = getJson().optString("contentType", "");
        // Example: a ticket without contentType, given "QR", returns "QR".
        return contentType.isEmpty() ? type : contentType;
    }

    public String getCode() {
        return getJson().optString("code", "");
    }

    public String getValue() {
        return getJson().optString("value", "");
    }

    /**
     * Never null; an account without id when the ticket has none.
     */
    public Account getAccount() {
        // A new Account on every call, read from the current JSON.
        return new Account(getJson().optJSONObject("account"));
    }

    /**
     * Null when the ticket has no merchant.
     */
    public Merchant getMerchant() {
        JSONObject merchant = getJson().optJSONObject("merchant");
        return merchant != null ? new Merchant(merchant) : null;
    }

    public String getReceiptFileId() {
        return getJson().optString("receiptFileId", "");
    }

    public String getReceiptUrl() {
        return getJson().optString("receiptUrl", "");
    }

    public boolean isUsed() {
        return getJson().optBoolean("used", false);
    }

    private long getValidFrom() {
        return getJson().optLong("validFrom", 0);
    }

    /**
     * The end of validity; 0 when it has none.
     */
    public long getValidTime() {
        return getJson().optLong("validTime", 0);
    }

    /**
     * Valid from validFrom up to (not including) validTime.
     */
    public boolean isValidAt(long time) {
        long end = getValidTime();
        // Example: validFrom 1000 and validTime 5000 are valid from 1000 to 4999 and not at 5000;
        // validTime 0 is valid from 1000 on without end. A missing validFrom counts as 0.
        return time >= getValidFrom() && (end <= 0 || time < end);
    }

    /**
     * Time left until validTime; 0 when ended or without an end.
     */
    public long remainingMillis(long now) {
        long end = getValidTime();
        // Example: end 5000 at now 3000 leaves 2000; at now 6000, or with no end, it is 0.
        return end > now ? end - now : 0;
    }

    public boolean hasSignature() {
        // Only the signature's presence is checked; its content is not read here.
        return !getJson().optString("signature", "").isEmpty();
    }

    /**
     * When the signature should be fetched again; 0 when not given.
     */
    public long getSignatureRefreshTime(long transactionTime) {
        long offset = getJson().optLong("signatureRefresh", 0);
        // The offset is in ms: transactionTime 10000 with signatureRefresh 60000 gives 70000. An
        // offset of 0 or less gives 0 rather than transactionTime.
        return offset > 0 ? transactionTime + offset : 0;
    }

    /**
     * When the signature stops being valid; 0 when not given.
     */
    public long getSignatureValidTime(long transactionTime) {
        long offset = getJson().optLong("signatureValid", 0);
        return offset > 0 ? transactionTime + offset : 0;
    }

    public double getPictureValidity() {
        return getJson().optDouble("pictureValidity", 0);
    }

    /**
     * When the ticket picture stops being valid; 0 when not given.
     */
    public long getPictureValidTime(long transactionTime) {
        double seconds = getPictureValidity();
        // pictureValidity is in seconds, so it is scaled to ms and rounded: 1.5 s after 10000
        // gives 11500.
        return seconds > 0 ? transactionTime + Math.round(seconds * 1000) : 0;
    }

    /**
     * The shop info the display rows refer to; empty when none.
     */
    public JSONObject getShopInfo() {
        JSONObject shopInfo = getJson().optJSONObject("shopInfo");
        // A new empty object when missing; writing to it does not change the ticket.
        return shopInfo != null ? shopInfo : new JSONObject();
    }
}
