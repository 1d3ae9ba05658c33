/*
 * Reads the current region's properties on every call, so a region switch changes the answer at
 * once; with no region loaded every flag is off. Values are trimmed and compared without case, so
 * " TRUE " counts as on.
 */
package config;

import java.util.Properties;

import util.RegionConfig;

/**
 * Switches for optional parts of the app (e.g. SHOW_TIMETABLES, HIDE_BACKGROUND), set per region
 * in its config file as NAME=true. A flag that is missing is off.
 */
public class FeatureFlags {
    private static final FeatureFlags instance = new FeatureFlags();

    public static FeatureFlags getInstance() {
        return instance;
    }

    public boolean isEnabled(String name) {
        Properties config = RegionConfig.getInstance().getCurrent();
        return config != null && "true".equalsIgnoreCase(config.getProperty(name, "").trim());
    }
}
