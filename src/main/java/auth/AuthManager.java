/*
 * Derives the user's login state and the shop's login rules from shared state. Who is logged in
 * comes from the user's session in AppSession, and the shop's settings come from the loaded shop
 * info. The class holds no state of its own, so every answer reflects the session at the moment of
 * the call.
 */
package auth;

import core.AppSession;
import core.UserSession;

/**
 * Answers what kind of login the user has. A login is kept across starts; it counts as logged in
 * only once the server has accepted it in this run (a login, or a call made with its token).
 */
public class AuthManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AuthManager instance = new AuthManager();

    public static AuthManager getInstance() {
        return instance;
    }

    private static UserSession session() {
        return AppSession.getInstance().getPreferences();
    }

    public boolean isLoggedIn() {
        return session().hasLoginUser() && session().isLoginConfirmed();
    }

    /**
     * True without a registered consumer account (a virtual user, or no login at all).
     */
    public boolean isGuest() {
        return !session().isConsumerAccount();
    }

    /**
     * True when the kept login is a registered consumer account.
     */
    public boolean isAccountLogin() {
        return session().isConsumerAccount();
    }

    /**
     * True when the shop has the user choose the paying account for every purchase (the shop
     * info's "auth_enabled").
     */
    public boolean isEnabled() {
        // Defaults to false, so before any shop info is known the per-purchase choice is off.
        return AppSession.getInstance().getServerData().optBoolean("auth_enabled", false);
    }

    /**
     * True when the shop does not sell without registration (the shop info's "virtual_login" is
     * false).
     */
    public boolean isVirtualLoginDisabled() {
        // The key defaults to true, so with no shop info virtual login counts as allowed and this
        // returns false.
        return !AppSession.getInstance().getServerData().optBoolean("virtual_login", true);
    }

    /**
     * True for a name that cannot be typed at login: empty, not an e-mail address, or the address
     * of a virtual user ("virtual+<id>@users.example").
     */
    public boolean isInvalidUsername(String username) {
        if (username == null || username.trim().isEmpty() || !username.contains("@")) {
            return true;
        }
        return username.startsWith("virtual+") && username.endsWith("@users.example");
    }
}
