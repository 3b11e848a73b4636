/*
 * Fetches and parses the description document at a device's location on a worker thread, then
 * merges the AVTransport devices it finds into the shared state of SsdpDiscovery. The network and
 * parsing work runs without a lock. Only the merge holds the discovery's monitor, and first it
 * checks that the discovery is still open, in the same epoch and at the same version for this key.
 * Any failure while fetching leaves the result empty.
 */
package app.dlna;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import xml.XmlNode;

public final class DeviceFetchTask implements Runnable {

    public final SsdpDiscovery discovery;
    public final String location;
    public final String usn;
    public final long epoch;
    public final long version;
    /**
     * Normalized USN, used as the key in the discovery's maps; usn holds the raw header value.
     */
    public final String deviceId;

    public DeviceFetchTask(
            SsdpDiscovery discovery,
            String location,
            String usn,
            long epoch,
            long version,
            String deviceId) {
        this.discovery = discovery;
        this.location = location;
        this.usn = usn;
        this.epoch = epoch;
        this.version = version;
        this.deviceId = deviceId;
    }

    @Override
    public final void run() {

        List devices = Collections.emptyList();

        try {

            byte[] body = SoapClient.postSoap(location, null, null);

            XmlNode root = SoapClient.parseXml(body);

            String urlBase = SoapClient.getElementText(root, "URLBase");

            URL baseUrl;

            // An absolute http or https URLBase wins; otherwise relative control URLs resolve
            // against the location itself.
            if (SsdpDiscovery.isHttpUrl(urlBase)) {
                baseUrl = new URL(urlBase);
            } else {
                baseUrl = new URL(location);
            }

            ArrayList list = new ArrayList<>();

            SsdpDiscovery.collectAvTransportDevices(
                    SoapClient.findElement(root, "device"),
                    baseUrl,
                    location,
                    usn,
                    list);

            devices = list;

        } catch (Exception ignored) {}

        // Same monitor that close holds, so a close cannot interleave with the merge.
        synchronized (discovery) {
            // Results are dropped when discovery was closed or restarted, or the location changed meanwhile.
            if (!(discovery.closed
                    || epoch != discovery.epoch
                    || version
                            != discovery.versions.getOrDefault(deviceId, 0L))) {

                discovery.pendingFetches.remove(deviceId);

                Long expiresAt = discovery.expiry.get(deviceId);

                // containsKey runs first so the unboxing of expiresAt never sees null; an expired
                // key, or one whose expiry was removed, skips the merge.
                if (discovery.expiry.containsKey(deviceId)
                        && expiresAt > System.currentTimeMillis()) {

                    HashSet ids = new HashSet<>();
                    for (Map device : (List<Map>) devices) {
                        String descriptorId = (String) device.get("deviceId");
                        ids.add(descriptorId);
                        discovery.devices.put(descriptorId, device);
                    }

                    // An empty set is never stored, so a key whose description yielded no devices
                    // has no entry and is fetched again on its next announcement.
                    if (!ids.isEmpty()) {
                        discovery.deviceIdsByKey.put(deviceId, ids);
                    }

                    // Drops any record no longer listed under a key, such as a device missing from
                    // the new description that no other key lists.
                    discovery.pruneDevices();

                    // Listeners are notified only when something was found.
                    if (!devices.isEmpty()) {
                        discovery.publish(null);
                    }
                }
            }
        }
    }
}
