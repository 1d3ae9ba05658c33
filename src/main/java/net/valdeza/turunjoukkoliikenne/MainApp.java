/*
 * Installs a locale-wrapped base context and runs app initialization before onCreate; onCreate
 * then runs a bootstrapper's setup and configure steps and registers itself for every activity's
 * lifecycle callbacks. From those callbacks it counts started activities. When that count rises to
 * 1, the last stop was not a configuration change, and the activity is MainActivity, it asks
 * MainActivity to check the app PIN.
 */
package net.valdeza.turunjoukkoliikenne;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

import util.LocaleContextWrapper;

import startup.AppBootstrapper;

import startup.AppInitializer;

public class MainApp extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Number of activities between onStart and onStop; 0 means no activity is visible.
     */
    private int activityStartCount = 0;
    /**
     * Taken from the most recently stopped activity, so a count of 0 caused by recreation is not
     * treated as a return from the background.
     */
    private boolean changingConfigurations = false;

    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
        AppInitializer.initialize(this);
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LocaleContextWrapper.wrap(activity);
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityStarted(Activity activity) {
        // Example: the app is backgrounded (count 0), then MainActivity starts and the count
        // becomes 1, so the PIN check runs. On rotation, onStopped records true and drops the
        // count to 0; the recreated activity brings it back to 1, but the flag blocks the check.
        ++this.activityStartCount;
        // First started activity after the app was in the background, not caused by a configuration change
        if (this.activityStartCount == 1 && !this.changingConfigurations && activity.getClass().equals(MainActivity.class)) {
            ((MainActivity)activity).checkAppPinOnStart();
        }

    }

    public void onActivityStopped(Activity activity) {
        // Recorded before the decrement so that the next onActivityStarted sees why the count
        // fell.
        this.changingConfigurations = activity.isChangingConfigurations();
        --this.activityStartCount;
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        LocaleContextWrapper.wrap(this);
    }

    public void onCreate() {
        super.onCreate();
        AppBootstrapper bootstrapper = new AppBootstrapper();
        bootstrapper.setup(this, this.getBaseContext());
        bootstrapper.configure(this.getBaseContext());
        this.registerActivityLifecycleCallbacks(this);
    }
}
