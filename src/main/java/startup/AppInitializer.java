/*
 * Takes any context and switches to its application context when there is one, then hands that
 * context to each store in turn.
 */
package startup;

import android.content.Context;

import api.ApiClient;
import storage.AppDataStore;
import tracking.LocationProvider;
import util.RegionConfig;

/**
 * Prepares the app's local parts: the data store, the region configs and the location provider.
 * When the API client has no shop yet, it is pointed at the region in use. Safe to call again.
 */
public class AppInitializer {
    public static void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AppDataStore.init(app);
        RegionConfig.getInstance().init(app);
        LocationProvider.getInstance().init(app);
        // An empty shop id counts as an unconfigured client, so ClientInitializer runs only then,
        // and a configured client keeps its settings.
        if (ApiClient.getInstance().getConfig().getShopId().isEmpty()) {
            ClientInitializer.initialize(app);
        }
    }
}
