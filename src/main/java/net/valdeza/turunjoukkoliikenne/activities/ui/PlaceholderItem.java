/*
 * Provides a CacheRule that reports itself valid at every stamp and serializes to a one-row array
 * of type placeholder.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import model.CacheRule;

class PlaceholderItem extends CacheRule {

    @Override
    public boolean isValidAt(long productStamp) {
        return true;
    }

    @Override
    public String toJsonString() {
        return "[{ \"type\" : \"placeholder\" }]";
    }
}
