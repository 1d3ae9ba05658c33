/*
 * Reads the transactions answer: the server time of the answer, 0 when absent, and the tickets,
 * each wrapped as a CacheRule; a null answer is treated as an empty object.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's tickets (the "data" of transactions). JSON: {"transactionTime": ms (server time of
 * the answer), "tickets": [{CacheRule}]}.
 */
public class ProfileInfo {
    private final JSONObject json;

    public ProfileInfo(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    public long getTransactionTime() {
        return json.optLong("transactionTime", 0);
    }

    /**
     * A new list each call; empty when there are no tickets.
     */
    public ArrayList<CacheRule> getTickets() {
        ArrayList<CacheRule> tickets = new ArrayList<>();
        JSONArray list = json.optJSONArray("tickets");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // Entries that are not JSON objects are skipped rather than turned into empty
                // rules.
                JSONObject ticket = list.optJSONObject(i);
                if (ticket != null) {
                    tickets.add(new CacheRule(ticket));
                }
            }
        }
        return tickets;
    }
}
