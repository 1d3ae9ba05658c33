/*
 * A single callback that hands a trip step its start and destination addresses.
 */
package listeners;

import android.location.Address;

/**
 * A trip step that shows the trip's start and destination. Either may be null, which keeps the
 * address the step already has.
 */
public interface AddressListener {
    void setAddresses(Address from, Address to);
}
