/*
 * An immutable holder of the typed credentials, built only through create.
 */
package model;

/**
 * The e-mail and password the user typed; the login call sends them as "email" and "password"
 * (with "login_type" 1, e-mail and password).
 */
public class LoginRequest {
    private final String username;
    private final String password;

    private LoginRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * loginType is not kept: the login call always sends 1.
     */
    public static LoginRequest create(String username, String password, int loginType) {
        return new LoginRequest(username, password);
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
