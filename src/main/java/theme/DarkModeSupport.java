/*
 * Reports dark mode by comparing AppCompat's default night mode with MODE_NIGHT_YES, so modes that
 * follow the system count as off.
 */
package theme;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Whether the app draws in dark mode, so web pages can be darkened to match.
 */
public class DarkModeSupport {

    /**
     * True only when the app's night mode is on (ThemeHelper keeps it off).
     */
    public static boolean isEnabled() {
        return AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
    }
}
