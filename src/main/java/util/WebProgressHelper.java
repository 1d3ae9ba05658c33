package util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Spins a progress image while a page loads.
 */
public class WebProgressHelper {
    private final ImageView image;
    private final RotateAnimation rotation;

    public WebProgressHelper(Context context, ImageView image) {
        this.image = image;
        rotation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
    }

    /**
     * Makes the image visible and starts spinning it.
     */
    public void show() {
        if (image == null) {
            return;
        }
        image.setVisibility(View.VISIBLE);
        image.startAnimation(rotation);
    }

    /**
     * Stops the spinning and hides the image.
     */
    public void hide() {
        if (image == null) {
            return;
        }
        image.clearAnimation();
        image.setVisibility(View.GONE);
    }
}
