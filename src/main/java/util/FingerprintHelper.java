/*
 * Runs one prompt at a time: authenticate ends any earlier one, creates a fresh CancellationSignal
 * and sets listening. From Android 9 it then builds a BiometricPrompt; before that it shows a
 * FingerprintSheet and starts FingerprintManager.authenticate. Success, cancel and error paths
 * clear listening before calling back. Errors go through onError, which ignores them once
 * listening is off. refresh judges availability with BiometricManager from Android 10 and
 * FingerprintManager before that, apart from the choice of prompt that authenticate makes.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.fragment.app.FragmentActivity;

import app.ticket.dialog.FingerprintSheet;

/**
 * Confirms the user with a fingerprint (or other strong biometric): the system prompt from
 * Android 9, the app's FingerprintSheet before that. The callback gets 1 with
 * "biometric_check_success" on success, -1 for a finger that was not recognised (the prompt stays
 * open), -3 when the user chose the PIN instead (cancel button or Back), and otherwise the
 * system's error code with its message.
 */
@SuppressWarnings("deprecation")
public class FingerprintHelper {
    public static final String SUCCESS_MESSAGE = "biometric_check_success";

    public interface FingerprintCallback {
        void onResult(int code, String message);
    }

    /**
     * Result of the last refresh; false until refresh has run.
     */
    private boolean available = false;
    /**
     * True from authenticate until a result, a cancel or stopListening; onError and the sheet
     * callback check it before reporting.
     */
    private boolean listening = false;
    /**
     * Not null only while a prompt runs; cancelling it ends the system's authentication.
     */
    private CancellationSignal cancelSignal;
    private FingerprintSheet sheet;

    /**
     * Checks again whether the device can confirm with a fingerprint: hardware present and a
     * fingerprint enrolled.
     */
    public void refresh(Activity activity) {
        // Reset first so that a null activity or a SecurityException leaves false, not an older
        // result.
        available = false;
        if (activity == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                BiometricManager manager = activity.getSystemService(BiometricManager.class);
                // Any result other than BIOMETRIC_SUCCESS, such as no hardware or nothing
                // enrolled, counts as unavailable.
                available = manager != null && manager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
            } else {
                FingerprintManager manager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
                available = manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
            }
        } catch (SecurityException e) {
            available = false;
        }
    }

    public boolean isAvailable(Activity activity) {
        refresh(activity);
        return available;
    }

    public boolean isListening() {
        return listening;
    }

    /**
     * Opens the prompt; subtitle may be "".
     */
    public void authenticate(Activity activity, String title, String subtitle, String negativeText,
            FingerprintCallback callback) {
        // Ends and dismisses any earlier prompt so that only one runs at a time.
        stopListening();
        listening = true;
        cancelSignal = new CancellationSignal();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            BiometricPrompt.Builder builder = new BiometricPrompt.Builder(activity).setTitle(title);
            if (subtitle != null && !subtitle.isEmpty()) {
                builder.setSubtitle(subtitle);
            }
            // Runs on the activity's main executor and reports the choice of PIN as -3.
            builder.setNegativeButton(negativeText, activity.getMainExecutor(), (dialog, which) -> {
                listening = false;
                callback.onResult(-3, "");
            });
            builder.build().authenticate(cancelSignal, activity.getMainExecutor(),
                    new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                            listening = false;
                            callback.onResult(1, SUCCESS_MESSAGE);
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            // A finger that was not recognised leaves listening true, because the
                            // prompt keeps waiting for another try.
                            callback.onResult(-1, "");
                        }

                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            onError(errorCode, errString, callback);
                        }
                    });
        } else {
            FingerprintManager manager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
            sheet = new FingerprintSheet(title, subtitle, negativeText, () -> {
                // The sheet's button, Back or its dismissal: the user wants the PIN.
                if (listening) {
                    // Runs only while listening; stopListening clears it before dismissing the
                    // sheet, so a dismissal that it causes reports nothing.
                    stopListening();
                    callback.onResult(-3, "");
                }
            });
            // Without a FragmentActivity no sheet is shown, but the sensor still listens and
            // results still arrive.
            if (activity instanceof FragmentActivity) {
                sheet.show(((FragmentActivity) activity).getSupportFragmentManager(), "FingerprintSheet");
            }
            // No CryptoObject is passed, so success only confirms an enrolled finger; the flags
            // argument is 0.
            manager.authenticate(null, cancelSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    // stopListening comes before the callback; it dismisses the sheet and clears
                    // listening, so a later error is ignored.
                    stopListening();
                    callback.onResult(1, SUCCESS_MESSAGE);
                }

                @Override
                public void onAuthenticationFailed() {
                    if (sheet != null && activity instanceof FragmentActivity) {
                        // The sheet shows its error while the sensor keeps listening for another
                        // try.
                        sheet.showError((FragmentActivity) activity);
                    }
                    callback.onResult(-1, "");
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    onError(errorCode, errString, callback);
                }
            }, null);
        }
    }

    private void onError(int errorCode, CharSequence errString, FingerprintCallback callback) {
        if (!listening) {
            // Cancelled by stopListening; the caller already moved on.
            return;
        }
        stopListening();
        // Both cancel codes mean the prompt was closed without a result, so they are reported as
        // the choice of PIN, -3.
        if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED
                || errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED) {
            callback.onResult(-3, "");
        } else {
            // Other codes pass through unchanged with the system's text; a null text becomes "".
            callback.onResult(errorCode, errString != null ? errString.toString() : "");
        }
    }

    /**
     * Cancels a running prompt without telling the callback.
     */
    public void stopListening() {
        listening = false;
        if (cancelSignal != null) {
            cancelSignal.cancel();
            cancelSignal = null;
        }
        if (sheet != null) {
            // The field is cleared before dismissing, so onAuthenticationFailed no longer points
            // at a closing sheet.
            FingerprintSheet open = sheet;
            sheet = null;
            try {
                // Works even after the activity has saved its state, where a plain dismiss would
                // throw.
                open.dismissAllowingStateLoss();
            } catch (IllegalStateException e) {
                // Not shown (yet); nothing to close.
            }
        }
    }
}
