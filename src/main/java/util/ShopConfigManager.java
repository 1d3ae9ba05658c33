package util;

import android.content.Context;
import android.content.res.AssetManager;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Chooses the shop config (a region file of RegionConfig) for the app and for a login name, and
 * names a region in the user's language.
 */
public class ShopConfigManager {
    private static final ShopConfigManager instance = new ShopConfigManager();

    public static ShopConfigManager getInstance() {
        return instance;
    }

    public ArrayList<Properties> getConfigFiles() {
        return RegionConfig.getInstance().getRegions();
    }

    /**
     * The config in use, or else the first listed one; null when there is none.
     */
    public Properties getDefaultConfig() {
        Properties current = RegionConfig.getInstance().getCurrent();
        if (current != null) {
            return current;
        }
        ArrayList<Properties> configs = getConfigFiles();
        return configs.isEmpty() ? null : configs.get(0);
    }

    /**
     * The region's name in that language ("name_fi"), else its plain "name". An unknown file
     * gives back the file name itself.
     */
    public String getRegionName(Context context, String fileName, String language) {
        Properties config = RegionConfig.getInstance().findByFile(fileName);
        if (config == null) {
            config = RegionConfig.getInstance().findByFile(fileName + ".properties");
        }
        if (config == null) {
            return fileName;
        }
        return config.getProperty("name_" + language, config.getProperty("name", fileName));
    }

    /**
     * The config that lists this login name in its "login_users" (comma separated, any case), or
     * null when the name belongs to no particular config.
     */
    public Properties loadConfig(AssetManager assets, String username) {
        RegionConfig.getInstance().loadRegions(assets);
        for (Properties config : getConfigFiles()) {
            for (String user : config.getProperty("login_users", "").split(",")) {
                if (!user.trim().isEmpty() && user.trim().equalsIgnoreCase(username.trim())) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * Makes the config the one in use (also for the feature flags).
     */
    public void apply(Properties config) {
        RegionConfig.getInstance().setCurrent(config);
    }
}
