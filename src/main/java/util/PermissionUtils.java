package util;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import java.util.List;

import manager.PermissionRequestCodes;

/**
 * Asks for runtime permissions.
 */
public class PermissionUtils {

    /**
     * Asks for all of them in one request; the activity's onRequestPermissionsResult gets the
     * answer, also for permissions granted before. The request code is that of the first
     * permission in PermissionRequestCodes (0 when it has none).
     */
    public static void requestPermissions(Activity activity, List<String> permissions) {
        if (activity == null || permissions == null || permissions.isEmpty()) {
            return;
        }
        Integer code = PermissionRequestCodes.codesByPermission.get(permissions.get(0));
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), code != null ? code : 0);
    }
}
