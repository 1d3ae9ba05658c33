/*
 * Wraps a server envelope: parse turns text into status, code, message, data and an optional
 * verification list, and the getters classify the result. isSuccess, isAccepted and getStatusName
 * derive the outcome from status and code together; getError hands the whole response to
 * ErrorParser. The data starts as the raw JSON value and can be swapped for a model by setData.
 * The JSON object it began as is kept apart for getJson.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import errors.ErrorParser;

/**
 * One server answer. JSON envelope: {"status": int, "code": int, "message": string, "data": any,
 * "verifications": [string]?}. status 1 = OK, 16 = accepted with a verification pending
 * ("smsverify"/"emailverify" in verifications), 64 = a notice, other = error; code is the error
 * code (0 none). A network failure is made here by noConnection(): status 0, code 1. The API
 * client may replace the data with a typed model (ProfileInfo, ProductList ...) by setData.
 */
public class ApiResponse {
    private final int status;
    private final int code;
    private final String message;
    private Object data;
    /**
     * Set only in the constructor; setData does not change it, so getJson still returns the
     * original data object after the data was replaced by a model.
     */
    private JSONObject json;
    private ArrayList<String> verifications;

    public ApiResponse(int status, int code, String message, Object data) {
        this.status = status;
        this.code = code;
        this.message = message != null ? message : "";
        this.data = data;
        this.json = data instanceof JSONObject ? (JSONObject) data : null;
    }

    /**
     * Reads an envelope. Null or unreadable text counts as no connection.
     */
    public static ApiResponse parse(String text) {
        JSONObject envelope;
        try {
            envelope = new JSONObject(text);
        } catch (Exception e) {
            return noConnection();
        }
        Object data = envelope.opt("data");
        // A missing status defaults to 2, an error status, so an envelope without one is never
        // taken as success; with code 0 it is named "reject".
        ApiResponse response = new ApiResponse(envelope.optInt("status", 2), envelope.optInt("code", 0),
                envelope.optString("message", ""), data == JSONObject.NULL ? null : data);
        JSONArray list = envelope.optJSONArray("verifications");
        // Without the list, verifications stays null rather than empty.
        if (list != null) {
            response.verifications = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                response.verifications.add(list.optString(i));
            }
        }
        return response;
    }

    public static ApiResponse noConnection() {
        // Traced through getStatusName: status 0 is neither 1 nor 64, but code 1 is neither 0 nor
        // 27, so the result is "error".
        return new ApiResponse(0, 1, "", null);
    }

    public int getStatus() {
        return status;
    }

    /**
     * "accept" (OK), "pending" (verification pending), "reject" (answered with a refusal: code 0
     * or 27 on an error status) or "error" (anything else, also no connection).
     */
    public String getStatusName() {
        if (isSuccess()) {
            return "accept";
        }
        if (isAccepted()) {
            return "pending";
        }
        // Example: status 2 with code 0 is "reject"; status 1 with code 5 fails isSuccess and is
        // not a refusal either, so it is "error". Status 16 never reaches this line.
        if (status != 1 && status != 64 && (code == 0 || code == 27)) {
            return "reject";
        }
        return "error";
    }

    public int getErrorCode() {
        return code;
    }

    /**
     * The server's text; "" when none.
     */
    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return status == 1 && code == 0;
    }

    public boolean isAccepted() {
        return status == 16;
    }

    /**
     * The verifications still missing, or null when the answer listed none.
     */
    public ArrayList<String> getVerifications() {
        return verifications;
    }

    public ErrorParser.ErrorInfo getError() {
        return ErrorParser.parse(this);
    }

    /**
     * The data: the JSON value of "data", or the model the API client put there.
     */
    @SuppressWarnings("unchecked")
    public <T> T getData() {
        // Unchecked: a wrong T fails with a ClassCastException at the caller's assignment, not
        // here.
        return (T) data;
    }

    /**
     * The data if it is of the given type, otherwise null.
     */
    public <T> T getData(Class<T> type) {
        // Also null when the data itself is null.
        return type.isInstance(data) ? type.cast(data) : null;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * The "data" object of the answer as it came; an empty object when data was no object.
     */
    public JSONObject getJson() {
        return json != null ? json : new JSONObject();
    }

    /**
     * For callbacks that need nothing from the response; it changes nothing.
     */
    public void acknowledge() {
    }
}
