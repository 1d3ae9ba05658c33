package helpers;

import clock.ServerClock;
import core.AppSession;
import core.UserSession;
import storage.PreferenceStore;

/**
 * Decides when the app PIN must be asked again: after the app has been left (paused) while a
 * PIN-protected login is kept, until the PIN is entered right (UserSession.commitPinSuccess).
 */
public class PinManager {
    private static final PinManager instance = new PinManager();

    /**
     * When the app was last left, by the server clock; 0 when not since the process started.
     */
    private long pausedAt = 0;

    public static PinManager getInstance() {
        return instance;
    }

    public void onAppPaused() {
        pausedAt = ServerClock.getInstance().now();
    }

    /**
     * True when a PIN protects the kept login (the user made one, so the login is remembered) and
     * no right PIN was entered since the app was left.
     */
    public boolean isPinRequired() {
        UserSession session = AppSession.getInstance().getPreferences();
        PreferenceStore store = session.getStore();
        if (pausedAt == 0 || store == null || !session.isTicketsEnabled()) {
            return false;
        }
        // UserSession.commitPinSuccess keeps the time of the last right PIN under this key.
        return store.getLong("pin_success_time", 0) < pausedAt;
    }
}
