/*
 * Builds image addresses from the current region's api_url and holds the one Picasso instance that
 * ActionHandler also uses, so both share its memory and disk cache. The names listed in
 * BACKGROUNDS are the ones prepare fetches ahead of time. load passes on whatever network policy
 * the caller gives. Without an api_url every address is null, so prepare fetches nothing and load
 * does nothing.
 */
package util;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.Properties;

/**
 * The screens' background pictures. They are images of the server ("<api_url>/page/image/<name>",
 * e.g. "background_main", "background_login") that Picasso keeps in its disk cache: prepare
 * fetches them, and the screens load them with NetworkPolicy.OFFLINE from the cache only.
 */
public class ImageBackgroundHelper {
    private static final String[] BACKGROUNDS = {"background_main", "background_login"};
    private static Picasso picasso;

    /**
     * The app's Picasso, with the default memory and disk cache.
     */
    public static synchronized Picasso picasso(Context context) {
        if (picasso == null) {
            // Built from the application context so that the shared instance does not keep an
            // activity alive.
            picasso = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return picasso;
    }

    /**
     * The server address of an image; null while no region (and so no server) is chosen.
     */
    public static String imageUrl(String path) {
        Properties region = RegionConfig.getInstance().getCurrent();
        String apiUrl = region != null ? region.getProperty("api_url", "") : "";
        if (apiUrl.isEmpty()) {
            return null;
        }
        // A slash is added only when missing, e.g. api_url "x" and "x/" both give
        // "x/page/image/background_main".
        return (apiUrl.endsWith("/") ? apiUrl : apiUrl + "/") + "page/image/" + path;
    }

    /**
     * Fetches the background pictures into the disk cache, in the background.
     */
    public static void prepare(Context context) {
        for (String name : BACKGROUNDS) {
            String url = imageUrl(name);
            if (url != null) {
                // fetch downloads into the cache without any target and returns at once.
                picasso(context).load(url).fetch();
            }
        }
    }

    /**
     * Shows the named background in the view; with NetworkPolicy.OFFLINE only a cached copy is
     * used, and the view stays as it is when there is none.
     */
    public static void load(Context context, ImageView view, String name, NetworkPolicy policy) {
        String url = imageUrl(name);
        if (context == null || view == null || url == null) {
            return;
        }
        // into(view) also cancels any earlier Picasso request for the same view.
        picasso(context).load(url).networkPolicy(policy).into(view);
    }
}
