/*
 * Holds the card list in memory and keeps it in step with the server. Every answer goes through
 * take, which replaces the list on success and leaves it unchanged on failure. Loads started
 * through addResultListener are joined, so only one "travelcards" request runs at a time. Changes
 * are sent at once, each with its own single listener.
 */
package core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import api.ApiClient;
import model.ApiResponse;

/**
 * The user's travel cards, as the server last listed them. JSON of a card: {"id", "name",
 * "number", "type", "description", "product": [{"type": "time", "time": {"from", "to"}} |
 * {"type": "value", "value", "currency"}, "description"]}. The first card is the selected one.
 * Each change (use, add, edit, delete) is sent to the server, which answers with the new list.
 */
public class ProductCache {
    /**
     * null until the first successful answer; clear sets it back to null.
     */
    private JSONArray cards;
    /**
     * true while a list request runs. Listeners added meanwhile wait for that answer instead of
     * starting another request.
     */
    private boolean loading = false;
    private final ArrayList<ResultListener> listeners = new ArrayList<>();

    /**
     * Gets the card list on the main thread: on success the list and a null response, on failure
     * the list known before (null if none) and the failed response.
     */
    public interface ResultListener {
        void onResult(JSONArray cards, ApiResponse error);
    }

    /**
     * Loads the list from the server and tells the listener once it is in. Listeners added while
     * a load runs all get its result.
     */
    public void addResultListener(ResultListener listener) {
        listeners.add(listener);
        // For example, three listeners added before the answer arrives cause one request and three
        // callbacks.
        if (loading) {
            return;
        }
        loading = true;
        ApiClient.getInstance().call("travelcards", new JSONObject(), this::onListLoaded);
    }

    private void onListLoaded(ApiResponse response) {
        // Reset before the callbacks run, so a listener that adds another listener starts a new
        // load.
        loading = false;
        ApiResponse error = take(response);
        // Copying and then clearing means listeners added during the callbacks wait for the next
        // load instead of joining this loop.
        ArrayList<ResultListener> waiting = new ArrayList<>(listeners);
        listeners.clear();
        for (ResultListener listener : waiting) {
            listener.onResult(cards, error);
        }
    }

    /**
     * Keeps the answer's list when it has one; returns null on success, else the response.
     */
    private ApiResponse take(ApiResponse response) {
        if (response.getStatus() == 1 && response.getErrorCode() == 0) {
            JSONArray list = response.getJson().optJSONArray("cards");
            // A success without "cards" gives an empty list, so getCardIds then returns an empty
            // list rather than null.
            cards = list != null ? list : new JSONArray();
            return null;
        }
        return response;
    }

    /**
     * Makes the card with that number the selected one (the card travel is charged to).
     */
    public void purchase(String name, String number, String type, ResultListener listener) {
        // Sent without an id; only the name, number and type go into the body.
        send("travelcard_use", card(null, name, number, type), listener);
    }

    public void addCard(String name, String number, String type, ResultListener listener) {
        send("travelcard_add", card(null, name, number, type), listener);
    }

    public void editCard(String id, String name, String number, String type, ResultListener listener) {
        send("travelcard_edit", card(id, name, number, type), listener);
    }

    public void deleteCard(String id, ResultListener listener) {
        // Only the id is given; name, number and type are passed as null.
        send("travelcard_delete", card(id, null, null, null), listener);
    }

    private void send(String operation, JSONObject body, ResultListener listener) {
        // The answer passes through take, so a successful change replaces the whole list with the
        // server's new one.
        ApiClient.getInstance().call(operation, body, response -> {
            ApiResponse error = take(response);
            // A null listener is allowed; the list is still updated.
            if (listener != null) {
                listener.onResult(cards, error);
            }
        });
    }

    private static JSONObject card(String id, String name, String number, String type) {
        JSONObject body = new JSONObject();
        ApiClient.put(body, "id", id);
        ApiClient.put(body, "name", name);
        ApiClient.put(body, "number", number);
        ApiClient.put(body, "type", type);
        return body;
    }

    /**
     * The card with that id, or null.
     */
    public JSONObject getCard(String id) {
        if (cards == null || id == null) {
            return null;
        }
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.optJSONObject(i);
            // Ids are compared as strings. A card without "id" gives "" and never matches a
            // non-empty id.
            if (card != null && id.equals(card.optString("id"))) {
                return card;
            }
        }
        return null;
    }

    /**
     * The name the user gave the card; "" when it has none or is unknown.
     */
    public String getCardName(String id) {
        JSONObject card = getCard(id);
        return card != null ? card.optString("name", "") : "";
    }

    /**
     * The ids of the known cards; null before the first list is in.
     */
    public ArrayList<String> getCardIds() {
        if (cards == null) {
            return null;
        }
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.optJSONObject(i);
            if (card != null) {
                ids.add(card.optString("id"));
            }
        }
        return ids;
    }

    /**
     * Forgets the list (e.g. at logout); the next listener loads it again.
     */
    public void clear() {
        // The loading flag and waiting listeners are untouched, so a load already running still
        // fills the list when it finishes.
        cards = null;
    }
}
