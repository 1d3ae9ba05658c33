/*
 * Full-screen viewer that loads the image URL from the "ImageUrl" extra into a zoomable view and
 * switches its zoom on double tap. Of the double-tap callbacks only onDoubleTapEvent acts, and it
 * uses lastTapTime to debounce the switch.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.binding.ImageZoomBinding;

import util.ImageBackgroundHelper;

public class ImageZoomActivity extends AppCompatActivity {
    private ImageZoomBinding binding;
    /**
     * Time in milliseconds of the last accepted zoom switch; at 0 the first double tap passes the
     * 500 ms check.
     */
    private long lastTapTime = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.binding = ImageZoomBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String imageUrl = extras.getString("ImageUrl", "");
            // Picasso refuses an empty path, so a missing URL leaves the view empty.
            if (!imageUrl.isEmpty()) {
                ImageBackgroundHelper.picasso(this).load(imageUrl).into(this.binding.zoomImageView);
            }
        }
        this.binding.zoomImageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                // onDoubleTapEvent can fire several times during a single double tap (down, moves,
                // up), and the 500 ms window collapses these into one switch. Example: zoom 1.0
                // goes to 2.0, and a second double tap 300 ms later is ignored.
                long now = System.currentTimeMillis();
                // Toggle between normal and doubled zoom, at most once per 500 ms
                if (Math.abs(now - ImageZoomActivity.this.lastTapTime) > 500) {
                    ImageZoomActivity.this.lastTapTime = now;
                    // Any zoom above 1.0, not only 2.0, goes back to 1.0; a zoom of exactly 1.0 or
                    // below goes to 2.0.
                    if (ImageZoomActivity.this.binding.zoomImageView.getCurrentZoom() > 1.0d) {
                        ImageZoomActivity.this.binding.zoomImageView.setZoom(1.0f);
                    } else {
                        ImageZoomActivity.this.binding.zoomImageView.setZoom(2.0f);
                    }
                }
                return false;
            }
        });
    }
}
