/*
 * Two lookup tables filled together by add in the static block, so a permission finds its request
 * code and a result's code finds its permission.
 */
package manager;

import android.Manifest;

import java.util.HashMap;
import java.util.Map;

/**
 * The request code the app asks each runtime permission with, and back.
 */
public class PermissionRequestCodes {
    public static final Map<String, Integer> codesByPermission = new HashMap<>();
    public static final Map<Integer, String> permissionsByCode = new HashMap<>();

    static {
        add(Manifest.permission.CAMERA, 101);
        add(Manifest.permission.ACCESS_FINE_LOCATION, 102);
        add(Manifest.permission.ACCESS_COARSE_LOCATION, 103);
    }

    /**
     * Codes must be unique: a repeated code would overwrite the reverse entry and leave the
     * earlier permission unreachable from its code.
     */
    private static void add(String permission, int code) {
        codesByPermission.put(permission, code);
        permissionsByCode.put(code, permission);
    }
}
