/*
 * Holds one shared listener. Once init has given it a context, start takes the newest last-known
 * fix from the enabled GPS and network providers and then subscribes to both on the main looper.
 * Each update replaces the stored fix. stop unsubscribes but keeps the fix, so getLocation goes on
 * returning it. start does nothing before init or without location permission, so it must be
 * called again later.
 */
package tracking;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

/**
 * The device's last known position, kept fresh while start() is in effect. Without the location
 * permission it knows no position.
 */
public class LocationProvider implements LocationListener {
    private static final String TAG = "LocationProvider";
    private static final LocationProvider instance = new LocationProvider();

    private Context context;
    private Location location;
    /**
     * True once at least one provider is subscribed; it stops start from registering twice and
     * lets stop skip when nothing is registered.
     */
    private boolean running = false;

    public static LocationProvider getInstance() {
        return instance;
    }

    /**
     * Takes the app context; called once at start-up by AppInitializer.
     */
    public synchronized void init(Context context) {
        this.context = context;
    }

    private boolean hasPermission() {
        // Either permission is enough, so a coarse-only grant still yields positions.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts location updates from the GPS and network providers, if allowed.
     */
    public synchronized void start() {
        if (running || context == null || !hasPermission()) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            // getProviders(true) lists only enabled providers; any provider other than GPS or
            // network is skipped by the check below.
            for (String provider : manager.getProviders(true)) {
                if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
                    Location last = manager.getLastKnownLocation(provider);
                    // Keeps the newest last-known fix, e.g. a GPS fix taken at 100 s gives way to
                    // a network fix taken at 400 s.
                    if (last != null && (location == null || last.getTime() > location.getTime())) {
                        location = last;
                    }
                    // Updates come at most every 10000 ms and only after 10 m of movement,
                    // delivered on the main thread.
                    manager.requestLocationUpdates(provider, 10000, 10, this, Looper.getMainLooper());
                    // If neither GPS nor network is enabled, running stays false and a later start
                    // tries again.
                    running = true;
                }
            }
        } catch (SecurityException e) {
            // Permission can be revoked between the check and the request; a provider registered
            // before the exception keeps running set.
            Log.e(TAG, "start", e);
        }
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        // context is not null here, because running only becomes true in start after the context
        // check.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(this);
        }
    }

    /**
     * LATITUDE and LONGITUDE as text, or an empty map while no position is known.
     */
    public synchronized HashMap<String, String> getLocation() {
        HashMap<String, String> coordinates = new HashMap<>();
        if (location != null) {
            coordinates.put("LATITUDE", String.valueOf(location.getLatitude()));
            coordinates.put("LONGITUDE", String.valueOf(location.getLongitude()));
        }
        return coordinates;
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        // Any update replaces the stored fix, without the time comparison that start makes.
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
