/*
 * Shows an image, loaded from a path kept in the arguments, in a zoomable view inside a dialog
 * that closes on an outside touch. A double-tap toggles the zoom between 1x and 2x. Further
 * double-tap events within 500 ms of the last toggle are ignored. showFragment adds any given
 * fragment through the activity passed to the constructor.
 */
package app.ticket.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.TouchImageView;

import app.ui.binding.ImageZoomDialogBinding;

import net.milafen.oulunjoukkoliikenne.R;

import util.ImageBackgroundHelper;

public class ImageZoomDialog extends DialogFragment {
    /**
     * Null after a system re-creation, so showFragment works only on an instance built with the
     * two-argument constructor.
     */
    private final FragmentActivity activity;
    private ImageZoomDialogBinding binding;
    private TouchImageView imageView;
    private String path;
    private long lastTapTime = 0;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        path = requireArguments().getString("path");
    }

    /**
     * For the system's re-creation of the dialog; the path comes back from the arguments.
     */
    public ImageZoomDialog() {
        this.activity = null;
    }

    public ImageZoomDialog(Context activity, String path) {
        // The Context must be a FragmentActivity, or the cast throws ClassCastException.
        this.activity = (FragmentActivity) activity;
        Bundle arguments = new Bundle();
        arguments.putString("path", path);
        setArguments(arguments);
    }

    public void showFragment(DialogFragment fragment) {
        try {
            // A failed commit is only logged.
            activity.getSupportFragmentManager().beginTransaction().add(fragment, "ImageZoomActivity").commit();
        } catch (Exception e) {
            Log.e("ImageZoomActivity", "Exception", e);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        binding = ImageZoomDialogBinding.inflate(LayoutInflater.from(getContext()));
        Dialog dialog = new Dialog(requireActivity(), R.style.AppCompatDialogStyle);
        dialog.setCanceledOnTouchOutside(true);

        try {
            // Failures while styling the window are ignored and the content view is still set.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowHelper.prepare(dialog);
        } catch (Exception e) {
        }
        dialog.setContentView(binding.getRoot());
        WindowHelper.finish(dialog);

        imageView = binding.imageView;
        // Loads the image at path into the view through the helper's image loader.
        ImageBackgroundHelper.picasso(requireActivity()).load(path).into(imageView);
        binding.imageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent event) {
                // onDoubleTapEvent fires for each down, move and up event of the second tap, so
                // without this 500 ms gate one double-tap could toggle the zoom several times.
                // Math.abs also keeps a backward clock change inside the gate.
                long currentTime = System.currentTimeMillis();
                if (Math.abs(currentTime - lastTapTime) <= 500) {
                    // The second tap was too close to the first tap, ignore it
                } else {
                    // Toggle the zoom value between 1.0 and 2.0
                    lastTapTime = currentTime;
                    // A zoom of 1.5 is above 1.0 and resets to 1.0; a zoom of exactly 1.0 goes to
                    // 2.0.
                    float zoom = (imageView.getCurrentZoom() > 1.0) ? 1.0f : 2.0f;
                    imageView.setZoom(zoom);
                }
                return false;
            }
        });

        return dialog;
    }
}
