/*
 * Tests PermissionsCameraActivity: Continue must request exactly the CAMERA permission.
 * Robolectric records the request without answering it, so each test calls
 * onRequestPermissionsResult itself with a grant or a denial. A grant finishes the screen with
 * RESULT_OK. A denial keeps it open behind an AlertDialogs dialog, whose OK opens this app's
 * system details page and finishes with RESULT_CANCELED.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;

import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.AppTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.StandInServer;

/** Asking for the camera permission (PermissionsCameraActivity): the host grants or denies it. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsCameraActivityTest {
    /**
     * Shared by the class, started before the first test and stopped after the last.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Opens the screen, presses Continue and returns the permission request the host gets. */
    private static ShadowActivity.PermissionsRequest askForCamera(PermissionsCameraActivity activity) {
        activity.findViewById(R.id.continueButton).performClick();
        // Idling runs the click's queued work before the recorded request is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request must hold CAMERA and nothing else.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        return request;
    }

    @Test
    public void grantingTheCameraReturnsOk() {
        PermissionsCameraActivity activity = Robolectric.buildActivity(PermissionsCameraActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = askForCamera(activity);

        // The request code is taken from the recorded request, so the answer matches the code the
        // activity used.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void denyingTheCameraOffersTheAppSettings() {
        PermissionsCameraActivity activity = Robolectric.buildActivity(PermissionsCameraActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = askForCamera(activity);

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // The denial shows a dialog fragment; idling commits it before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        // The screen stays open while the dialog waits for the user.
        assertFalse(activity.isFinishing());
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AlertDialogs")).getDialog();
        assertTrue(AppTestSupport.texts(dialog.getWindow().getDecorView())
                .contains(activity.getString(R.string.camera_rights_required_scanning_message)));
        dialog.findViewById(R.id.buttonOk).performClick();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is a package: URI for this app, so the settings screen opens on this app's own
        // details.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
