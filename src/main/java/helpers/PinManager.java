/*
 * Works with two long values in the session's PreferenceStore: onAppPaused writes paused_at and
 * isPinRequired compares it with pin_success_time. It is a singleton that keeps no state of its
 * own.
 */
package helpers;

import clock.ServerClock;
import core.AppSession;
import core.UserSession;
import storage.PreferenceStore;

/**
 * Decides when the app PIN must be asked again: after the app has been left (paused) while a
 * PIN-protected login is kept, until the PIN is entered right (UserSession.commitPinSuccess). The
 * time it was left is kept with the session, so a new start of the app's process asks too.
 */
public class PinManager {
    private static final PinManager instance = new PinManager();

    public static PinManager getInstance() {
        return instance;
    }

    /**
     * Keeps when the app was left, by the server clock.
     */
    public void onAppPaused() {
        PreferenceStore store = AppSession.getInstance().getPreferences().getStore();
        // Without a store the pause is not recorded, so this pause alone does not make a PIN
        // required.
        if (store != null) {
            store.putLong("paused_at", ServerClock.getInstance().now());
        }
    }

    /**
     * True when a PIN protects the kept login (the user made one, so the login is remembered) and
     * no right PIN was entered since the app was left.
     */
    public boolean isPinRequired() {
        UserSession session = AppSession.getInstance().getPreferences();
        PreferenceStore store = session.getStore();
        // Example: a pause at 5000 with the last right PIN at 3000 gives true; a later right PIN
        // at 6000 gives false. Never paused means paused_at 0, and 0 < 0 is false.
        if (store == null || !session.isTicketsEnabled()) {
            return false;
        }
        // UserSession.commitPinSuccess keeps the time of the last right PIN under this key.
        return store.getLong("pin_success_time", 0) < store.getLong("paused_at", 0);
    }
}
