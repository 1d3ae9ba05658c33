package milafen;

import android.os.Build;

/**
 * Facts about the device the app runs on, for user-agent texts.
 */
public class AppInfo {
    /** The Android release, e.g. "14". */
    public static final String androidVersion = Build.VERSION.RELEASE;
}
