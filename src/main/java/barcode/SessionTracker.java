/*
 * Keeps one process-wide, weakly held reference to an activity. register replaces it, and the weak
 * reference does not keep a finished activity in memory.
 */
package barcode;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the activity that last put a barcode on screen.
 */
public class SessionTracker {
    private static final SessionTracker instance = new SessionTracker();

    private WeakReference<Activity> activity = new WeakReference<>(null);

    public static SessionTracker getInstance() {
        return instance;
    }

    public synchronized void register(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }
}
