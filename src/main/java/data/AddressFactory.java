/*
 * Builds an android.location.Address in the device's default locale from a name, a display line, a
 * short name and coordinates, with no geocoding.
 */
package data;

import android.location.Address;

import java.util.Locale;

/**
 * Makes the Address objects the map screens pass around.
 */
public class AddressFactory {

    /**
     * premises is a descriptive name (e.g. "Bus station"), addressLine the text shown for the
     * place, featureName its short name.
     */
    public static Address create(String premises, String addressLine, String featureName,
            double latitude, double longitude) {
        Address address = new Address(Locale.getDefault());
        address.setPremises(premises);
        address.setAddressLine(0, addressLine != null ? addressLine : "");
        address.setFeatureName(featureName);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }
}
