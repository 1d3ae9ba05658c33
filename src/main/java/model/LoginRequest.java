package model;

/**
 * The e-mail and password the user typed, with the login type (1 = e-mail and password); the
 * login call sends them as "email", "password" and "login_type".
 */
public class LoginRequest {
    private final String username;
    private final String password;
    private final int loginType;

    private LoginRequest(String username, String password, int loginType) {
        this.username = username;
        this.password = password;
        this.loginType = loginType;
    }

    public static LoginRequest create(String username, String password, int loginType) {
        return new LoginRequest(username, password, loginType);
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public int getLoginType() {
        return loginType;
    }
}
