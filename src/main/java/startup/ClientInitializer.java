/*
 * Reads the current region's properties and passes five of them to the API client.
 */
package startup;

import android.content.Context;

import java.util.Properties;

import api.ApiClient;
import util.RegionConfig;

/**
 * Points the API client at the server and shop of the region in use.
 */
public class ClientInitializer {
    public static void initialize(Context context) {
        if (context != null) {
            // A null context skips initializing the region configs and uses whatever RegionConfig
            // already holds.
            RegionConfig.getInstance().init(context);
        }
        Properties config = RegionConfig.getInstance().getCurrent();
        if (config == null) {
            // With no current region config, the client keeps its earlier settings.
            return;
        }
        ApiClient client = ApiClient.getInstance();
        client.configure(config.getProperty("api_url"), config.getProperty("shop_id"), config.getProperty("shop_password"));
        client.setRegion(config.getProperty("region"));
        client.setRegionFile(config.getProperty("filename"));
    }
}
