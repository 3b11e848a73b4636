/*
 * Holds for a device id when the record stored under it in the discovery's devices map has a
 * "location" equal to the given one. An id with no record reads from an empty map and yields null,
 * so it fails. handleMessage uses this filter with allMatch to decide whether to skip a refetch.
 */
package app.dlna;

import java.util.Collections;
import java.util.Map;
import java.util.function.Predicate;

public final class LocationMatchFilter implements Predicate {

    public final SsdpDiscovery discovery;
    public final String location;

    public LocationMatchFilter(SsdpDiscovery discovery, String location) {
        this.discovery = discovery;
        this.location = location;
    }

    @Override
    public final boolean test(Object value) {
        return this.location.equals(
                ((Map)
                        this.discovery.devices.getOrDefault(
                                value, Collections.emptyMap()))
                        .get("location"));
    }
}
