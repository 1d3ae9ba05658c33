/*
 * Shares one in-memory cache of bitmaps, keyed by resolved address, together with the
 * elapsedRealtime at which each was loaded, and fills it through the app's Picasso instance.
 * loadImage checks the cache and the age limit first. Otherwise it drops the old entry and starts
 * a Picasso load into a Target that stores the bitmap, records its time, sets the optional view
 * and calls the listener. Addresses come from ImageBackgroundHelper.imageUrl, so they are null
 * until a region with an api_url is in use.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Loads logos and other images of the server and keeps them in memory. "product:<id>" stands for
 * a product's logo.
 */
public class ActionHandler {

    /**
     * Told when an image has been loaded into its view.
     */
    public interface ActionListener {
        void onComplete();
    }

    private static ActionHandler instance;

    private final Context context;
    /**
     * Keyed by resolved address, so "product:7" and its full address share one entry.
     */
    private final HashMap<String, Bitmap> bitmaps = new HashMap<>();
    private final HashMap<String, Long> loadTimes = new HashMap<>();
    /**
     * Picasso holds its targets weakly, so the ones still loading are kept here.
     */
    private final HashSet<Target> loading = new HashSet<>();

    private ActionHandler(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ActionHandler getInstance(Context context) {
        if (instance == null) {
            instance = new ActionHandler(context);
        }
        return instance;
    }

    /**
     * The address of a merchant's logo.
     */
    public static String getLogoUrl(String merchantId, String logoId) {
        return ImageBackgroundHelper.imageUrl("merchant/" + merchantId + "/" + logoId);
    }

    /**
     * "product:<id>" becomes the address of that product logo; other addresses stay as they are.
     */
    public static String resolveUrl(String url) {
        if (url != null && url.startsWith("product:")) {
            // E.g. "product:42" becomes "<api_url>/page/image/product/42".
            return ImageBackgroundHelper.imageUrl("product/" + url.substring("product:".length()));
        }
        return url;
    }

    /**
     * Returns the image if it is in memory and younger than maxAgeMillis (0: any age). Otherwise
     * loads it and, once loaded, puts it into the view and tells the listener; the return value is
     * then null unless the load finished at once.
     */
    public Bitmap loadImage(String url, ImageView view, long maxAgeMillis, ActionListener listener) {
        final String address = resolveUrl(url);
        if (address == null || address.isEmpty()) {
            return null;
        }
        Bitmap cached = bitmaps.get(address);
        Long loadTime = loadTimes.get(address);
        // A maxAgeMillis of 0 or less accepts any age, and so does a missing load time; with
        // 60000, an image loaded 90000 ms ago is loaded again.
        if (cached != null && (maxAgeMillis <= 0 || loadTime == null
                || SystemClock.elapsedRealtime() - loadTime <= maxAgeMillis)) {
            return cached;
        }
        // Removed before loading, so a failed load leaves no outdated image to return.
        bitmaps.remove(address);
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Dropping the strong reference lets the target be collected once Picasso has
                // finished with it.
                loading.remove(this);
                bitmaps.put(address, bitmap);
                loadTimes.put(address, SystemClock.elapsedRealtime());
                if (view != null) {
                    view.setImageBitmap(bitmap);
                }
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // A failure leaves no cache entry and calls neither the view nor the listener.
                loading.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Added before into(), because Picasso can call back straight away and remove it again.
        loading.add(target);
        ImageBackgroundHelper.picasso(context).load(address).into(target);
        // Picasso answers at once from its memory cache; then the image is already here.
        return bitmaps.get(address);
    }
}
