/*
 * Formats a ticket's amount and validity once, at creation, through FormatUtils and keeps the four
 * resulting texts; the getters only return them.
 */
package model;

import android.content.Context;

import org.json.JSONObject;

import util.FormatUtils;

/**
 * The amount and validity texts of a bought ticket, from the ticket's "amount", "validFrom",
 * "validTime" (ms) and "validity" (seconds) fields; each text is "" when its field is missing.
 */
public class HistoryEntry {
    private final String amount;
    private final String validFrom;
    private final String validTo;
    private final String validity;

    private HistoryEntry(String amount, String validFrom, String validTo, String validity) {
        this.amount = amount;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.validity = validity;
    }

    /**
     * Null without a ticket. The product JSON is not needed when the ticket is given.
     */
    public static HistoryEntry create(Context context, JSONObject product, CacheRule rule) {
        if (rule == null) {
            return null;
        }
        JSONObject json = rule.getJson();
        long from = json.optLong("validFrom", 0);
        long to = json.optLong("validTime", 0);
        // validity is a duration in seconds, formatted separately from the two points in time.
        long seconds = json.optLong("validity", 0);
        // A time or duration of 0 or less, including a missing one, stays "" rather than being
        // formatted, so the epoch is never shown as a date.
        return new HistoryEntry(json.optString("amount", ""),
                from > 0 ? FormatUtils.formatTime(context, from) : "",
                to > 0 ? FormatUtils.formatTime(context, to) : "",
                seconds > 0 ? FormatUtils.formatValidity(context, seconds) : "");
    }

    public String getAmount() {
        return amount;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public String getValidity() {
        return validity;
    }
}
