/*
 * Holds the views of one barcode slot and updates them from the two outcomes of loading its
 * bitmap: onLoaded shows and frames the image, onFailed clears it. The image view is required; the
 * background and the progress view may be null.
 */
package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Puts a drawn barcode into its view. The background around the code turns white with a margin,
 * since scanners need a light border; the optional progress view hides once the code is there.
 */
public class QrImageLoader {
    private final ImageView imageView;
    private final LinearLayout background;
    private final View progressView;
    private final int margin;

    public QrImageLoader(Context context, ImageView imageView, LinearLayout background, View progressView) {
        this.imageView = imageView;
        this.background = background;
        this.progressView = progressView;
        // 16 dp is converted to pixels once, e.g. 32 px on a screen of density 2.
        this.margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
    }

    public void onLoaded(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
        if (background != null) {
            background.setBackgroundColor(Color.WHITE);
            background.setPadding(margin, margin, margin, margin);
        }
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    public void onFailed() {
        // A failure leaves the image view's visibility and the background as they were; only the
        // picture is removed and the progress hidden.
        imageView.setImageDrawable(null);
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }
}
