/*
 * An immutable carrier of one login outcome code.
 */
package model;

/**
 * The outcome of a login: 0 = logged in, otherwise the answer's error code.
 */
public class LoginResult {
    private final int code;

    public LoginResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
