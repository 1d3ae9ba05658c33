/*
 * Explains why camera access is needed and asks for it. The continue button calls
 * AppSession.checkPermission with a PermissionCallback, and that callback's onSuccess asks the
 * system for the permission named in the response, using a request code from
 * PermissionRequestCodes. onRequestPermissionsResult maps the code back to a permission. For the
 * camera it finishes with RESULT_OK when access is granted, simply finishes when a rationale may
 * be shown, and otherwise offers to open the app's settings page. The result is RESULT_CANCELED
 * from onCreate onward, so every exit except the grant reports cancellation.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import model.ApiResponse;

import net.milafen.oulunjoukkoliikenne.R;

import app.ui.binding.CameraPermissionBinding;

import app.ticket.dialog.AlertDialogs;

import util.LocaleContextWrapper;
import util.StatusBarHelper;

import callbacks.ResponseCallback;

import core.AppSession;
import manager.PermissionRequestCodes;

public class PermissionsCameraActivity extends AppCompatActivity {

    private CameraPermissionBinding binding;

    /**
     * Forwards to onContinueClick, always passing the continue button whatever view was clicked.
     */
    private void onGrantClick(View v) {
        onContinueClick(binding.continueButton);
    }

    /**
     * Positive finishes this screen and opens the system app-details settings for this package in
     * a new task. Negative only finishes, and any other button does nothing.
     */
    private void onSettingsChoice(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            finish();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }

    public synchronized void onContinueClick(View v) {
        AppSession.getInstance().checkPermission(this, new PermissionCallback(), Manifest.permission.CAMERA);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = CameraPermissionBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);
        StatusBarHelper.setStatusBarColor(this, R.color.statusBarColor);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // Default result, so back presses and every finish except a grant report cancellation.
        setResult(Activity.RESULT_CANCELED);

        String permissionText = getResources().getString(R.string.permissions_camera);
        String permissionHeader = getResources().getString(R.string.permissions_header_camera);
        binding.permissionText.setText(permissionText);
        binding.permissionHeader.setText(permissionHeader);
        TextView titleView = binding.appBar.toolbarTitle;
        // Shows the app name only when the toolbar layout provides a title view.
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            binding.appBar.toolbarTitle.setText(R.string.app_name);
        }

        binding.continueButton.setOnClickListener(v -> onGrantClick(v));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes missing from the map give null, and CAMERA.equals(null) is false, so those results
        // are ignored.
        String permission = PermissionRequestCodes.permissionsByCode.get(requestCode);

        if (Manifest.permission.CAMERA.equals(permission)) {
            // An empty grantResults array, as for an interrupted request, leaves the screen open
            // with no action.
            if (grantResults.length > 0) {
                // The rationale check comes before the grant check. It is true after an ordinary
                // denial, so that case closes quietly instead of showing the settings dialog.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    // denied without "do not ask again": just close
                    finish();
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // Reached when access is denied and no rationale applies. The dialog's buttons
                    // lead to onSettingsChoice, which can open the settings page.
                    AlertDialogs.showConfirmDialog(getSupportFragmentManager(), R.string.permissions_camera, R.string.camera_rights_required_scanning_message, R.string.dlg_common_button_ok, R.string.dlg_common_button_cancel, (dialog, which) -> onSettingsChoice(dialog, which));
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private class PermissionCallback implements ResponseCallback {
        @Override
        public boolean onSuccess(ApiResponse response) {
            String permission = response.getData(String.class);
            // The response data carries the permission name. Its code from codesByPermission is
            // what onRequestPermissionsResult later looks up to recognise the answer.
            ActivityCompat.requestPermissions(PermissionsCameraActivity.this, new String[]{permission}, PermissionRequestCodes.codesByPermission.get(permission));
            return false;
        }
        @Override
        public boolean onFailure(ApiResponse response) {
            return false;
        }
    }

}
