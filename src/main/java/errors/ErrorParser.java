/*
 * Turns an ApiResponse, or its absence, into an ErrorInfo holding an error code and a message, so
 * callers read errors the same way in both cases.
 */
package errors;

import model.ApiResponse;

/**
 * Reads the error part of a response: its "code" and "message" envelope fields.
 */
public class ErrorParser {

    /**
     * A null response gives a blank ErrorInfo (code 0, no message).
     */
    public static ErrorInfo parse(ApiResponse response) {
        if (response == null) {
            return new ErrorInfo();
        }
        return new ErrorInfo(response.getErrorCode(), response.getMessage());
    }

    /**
     * An error code (0 none, 1 no connection, 5, 27, 30, 31, 2118 ...) with the server's text.
     */
    public static class ErrorInfo {
        private final int code;
        private final String message;

        public ErrorInfo() {
            this(0, "");
        }

        public ErrorInfo(int code, String message) {
            this.code = code;
            // A null message becomes "", which is why getMessage never returns null.
            this.message = message != null ? message : "";
        }

        public int getCode() {
            return code;
        }

        /**
         * The server's text, also on success (e.g. a validation's confirmation); never null.
         */
        public String getMessage() {
            return message;
        }
    }
}
