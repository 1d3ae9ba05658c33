/*
 * Turns a ticket's barcode value into a black-and-white bitmap on the calling thread and hands it
 * to a loader. The constructor fixes the target size once from the activity's screen. loadBarcode
 * checks a process-wide cache by cache id, draws the bitmap on a miss, and then calls either
 * onLoaded or onFailed.
 */
package barcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;

import imaging.QrImageLoader;

/**
 * Draws ticket barcodes with ZXing, sized to the screen of the activity. Drawn codes are kept by
 * their cache id, so a ticket shown again is not drawn again.
 */
public class BarcodeSession {
    /**
     * Shared by all instances and holds at most 8 bitmaps (counted, not sized); the least recently
     * used one is evicted. A bitmap drawn at one session's size is reused by any session asking
     * for the same cache id.
     */
    private static final LruCache<String, Bitmap> drawn = new LruCache<>(8);

    private final int size;

    public BarcodeSession(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // 80% of the shorter screen side, never under 200 px. For example, a 1080x1920 screen
        // gives 1080 * 4 / 5 = 864.
        size = Math.max(200, Math.min(metrics.widthPixels, metrics.heightPixels) * 4 / 5);
    }

    /**
     * contentType names a ZXing format (QR_CODE, AZTEC, PDF_417 ...); anything else, e.g. a MIME
     * type, gives a QR code. The account id and code only name the ticket in the log.
     */
    public void loadBarcode(QrImageLoader loader, String accountId, String code, String contentType, String value, String cacheId) {
        // A cache hit skips drawing entirely, so for a known cache id the value and format are not
        // looked at again.
        Bitmap bitmap = drawn.get(cacheId);
        if (bitmap == null) {
            try {
                bitmap = draw(value, formatOf(contentType));
                drawn.put(cacheId, bitmap);
            } catch (Exception e) {
                Log.e("BarcodeSession", "Cannot draw the barcode of ticket " + code + " (" + accountId + ")", e);
                loader.onFailed();
                return;
            }
        }
        loader.onLoaded(bitmap);
    }

    private static BarcodeFormat formatOf(String contentType) {
        try {
            // valueOf throws for an unknown name and for null; both fall through to QR_CODE.
            return BarcodeFormat.valueOf(contentType);
        } catch (Exception e) {
            return BarcodeFormat.QR_CODE;
        }
    }

    private Bitmap draw(String value, BarcodeFormat format) throws Exception {
        // Square two-dimensional formats get a square target. Others, such as PDF_417, get a strip
        // a third as tall, e.g. 864x288.
        boolean square = format == BarcodeFormat.QR_CODE || format == BarcodeFormat.AZTEC
                || format == BarcodeFormat.DATA_MATRIX;
        HashMap<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new MultiFormatWriter().encode(value, format, size, square ? size : size / 3, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // BitMatrix is addressed as (x, y), while the pixel array is row-major, hence y *
                // width + x.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
