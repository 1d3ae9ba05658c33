/*
 * Shows a bottom sheet with a title, message, button and biometric icon. Both the button and every
 * dismissal call the callback's onConfirm. showError briefly swaps the icon for an error icon
 * while shaking it, then puts the fingerprint icon back.
 */
package app.ticket.dialog;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.ui.binding.FingerPrintDialogBinding;

import net.milafen.oulunjoukkoliikenne.R;

public class FingerprintSheet extends BottomSheetDialogFragment {
    private String title;
    private String message;
    private String buttonText;
    private Callback callback;
    private FingerPrintDialogBinding binding;

    /**
     * With this constructor, title, message, button text and callback all stay null, and the sheet
     * closes as soon as it is created.
     */
    public FingerprintSheet() {}

    /**
     * All four values are held only in fields, so they are lost if the system re-creates the
     * sheet.
     */
    public FingerprintSheet(String title, String message, String buttonText, Callback callback) {
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
        this.callback = callback;
    }

    public interface Callback {
        void onConfirm();
    }

    private void setIcon(Drawable d) {
        binding.biometric.setImageDrawable(d);
    }

    private void onRetryClick(View view) {
        callback.onConfirm();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet the system re-creates has lost its callback and the prompt behind it.
        if (callback == null) {
            dismiss();
        }
    }

    /**
     * Needs the binding, so it only works after onCreateView has run. Both icons are loaded from
     * the given activity's resources.
     */
    public void showError(FragmentActivity activity) {
        Drawable fpIcon = ContextCompat.getDrawable(activity, R.drawable.baseline_fingerprint_black_48);
        Drawable errorIcon = ContextCompat.getDrawable(activity, R.drawable.round_error_outline_black_48);
        binding.biometric.setImageDrawable(errorIcon);

        // translationX moves through ten keyframes spread over one second, in pixels, swinging ±40
        // and settling back to 0.
        ObjectAnimator shake = ObjectAnimator.ofFloat(binding.biometric, "translationX",
                0, 40, -40, 40, -40, 20, -20, 10, -10, 0);
        shake.setDuration(1000);
        shake.start();

        // The restore is delayed by the same 1000 ms as the shake, so the fingerprint icon returns
        // as the motion ends.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            setIcon(fpIcon);
        }, 1000);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FingerPrintDialogBinding.inflate(inflater, container, false);
        View v = binding.getRoot();

        binding.title.setText(title);
        binding.description.setText(message);
        // The button's label comes from the constructor's buttonText, and a tap calls onConfirm
        // without closing the sheet.
        binding.cancelButton.setText(buttonText);
        binding.cancelButton.setOnClickListener(FingerprintSheet.this::onRetryClick);

        return v;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closing the sheet by any route reports back through the same onConfirm as the button.
        callback.onConfirm();
    }
}
