/*
 * A singleton that sets AppCompat's app-wide night mode to off. The mode applies to the whole
 * process, so one call covers every activity, and the check skips the call when light mode is
 * already set.
 */
package helpers;

import android.app.Activity;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Keeps screens in the app's theme. The themes are light only, so the app stays light whatever
 * the system's dark-mode setting is.
 */
public class ThemeHelper {
    private static final ThemeHelper instance = new ThemeHelper();

    public static ThemeHelper getInstance() {
        return instance;
    }

    /**
     * Sets the light mode; AppCompat recreates the activity only when the mode changes.
     */
    public void apply(Activity activity) {
        if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
}
