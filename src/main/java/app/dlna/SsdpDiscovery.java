/*
 * Tracks UPnP media renderers announced over SSDP. handleMessage parses each NOTIFY or search
 * response and keeps expiry, location and version state per USN. It hands new or moved locations
 * to DeviceFetchTask on a small thread pool, and the task merges the AVTransport devices it finds
 * back under this object's lock. byebye messages go through removeDevice, pruneDevices drops
 * records no key lists, publish posts a snapshot of the devices to the bridge, and close stops
 * sockets and executors and clears the state.
 */
package app.dlna;

import discovery.DiscoveryListener;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.MulticastSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import xml.XmlNode;

public final class SsdpDiscovery implements AutoCloseable {

    public final DiscoveryListener bridge;
    public final InetSocketAddress multicastAddress;
    public final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor();
    /**
     * Two fixed threads and room for 30 queued fetches; a full queue makes execute throw
     * RejectedExecutionException, which handleMessage catches.
     */
    public final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(
                    2,
                    2,
                    0,
                    TimeUnit.MILLISECONDS,
                    new ArrayBlockingQueue<Runnable>(30));
    public final ArrayList<MulticastSocket> sockets = new ArrayList<>();
    /**
     * Device records keyed by device id, kept in insertion order, which is the order publish
     * reports them in.
     */
    public final LinkedHashMap devices = new LinkedHashMap();
    /**
     * Normalized USN to the wall-clock time in milliseconds after which its announcement is stale.
     */
    public final HashMap<String, Long> expiry = new HashMap<>();
    /**
     * Normalized USN to the version its in-flight fetch started with; handleMessage starts no new
     * fetch once 32 entries are held.
     */
    public final HashMap<String, Long> pendingFetches = new HashMap<>();
    public final HashMap<String, String> lastLocations = new HashMap<>();
    /**
     * Normalized USN to the ids its last description yielded; a device record survives pruning
     * only while some set lists it.
     */
    public final HashMap<String, Set<String>> deviceIdsByKey = new HashMap<>();
    /**
     * Version per normalized USN, bumped on a location change and on removal so that older fetches
     * discard their result.
     */
    public final HashMap<String, Long> versions = new HashMap<>();

    public volatile boolean closed;
    public boolean passive;
    public int counter;
    /**
     * DeviceFetchTask compares this with the value it captured and drops results from another
     * epoch.
     */
    public long epoch;
    public String interfaceKey = "";

    public SsdpDiscovery(DiscoveryListener bridge) {
        super();
        this.bridge = bridge;
        // The standard SSDP multicast group and port.
        this.multicastAddress = new InetSocketAddress("239.255.255.250", 1900);
    }

    public static String normalizeUsn(String usn) {
        // Keeps the part before the first "::", trimmed and lowercased:
        // "uuid:ABC::urn:schemas-upnp-org:device:MediaRenderer:1" becomes "uuid:abc".
        return usn.split("::", 2)[0].trim().toLowerCase(Locale.ROOT);
    }

    public static boolean isHttpUrl(String value) {
        // Any parse failure, including a null value, yields false, and the host must be non-empty.
        try {
            URL url = new URL(value);
            return (url.getProtocol().equals("http") || url.getProtocol().equals("https"))
                    && url.getHost().length() > 0;
        } catch (Exception exception) {
            return false;
        }
    }

    public static void collectAvTransportDevices(
            XmlNode device,
            URL baseUrl,
            String location,
            String usn,
            ArrayList<Map<String, String>> output)
            throws MalformedURLException {

        if (device == null) {
            return;
        }

        // Only the first service whose type has the AVTransport prefix and a non-empty control URL
        // is used, so each device node adds at most one record.
        XmlNode serviceList = SoapClient.findElement(device, "serviceList");

        if (serviceList != null) {
            for (int index = 0; index < serviceList.children.size(); index++) {

                XmlNode service = serviceList.child(index);

                String serviceType = SoapClient.getElementText(service, "serviceType");

                String controlUrl = SoapClient.getElementText(service, "controlURL");

                if (serviceType.startsWith("urn:schemas-upnp-org:service:AVTransport:")
                        && !controlUrl.isEmpty()) {

                    String deviceId =
                            normalizeUsn(SoapClient.getElementText(device, "UDN"));

                    // An empty UDN falls back to the announced USN, normalized the same way.
                    if (deviceId.isEmpty()) {
                        deviceId = normalizeUsn(usn);
                    }

                    Map<String, String> item = new LinkedHashMap<>();

                    item.put("deviceId", deviceId);
                    item.put("usn", usn);
                    item.put("location", location);

                    String friendlyName =
                            SoapClient.getElementText(device, "friendlyName");

                    item.put("name", friendlyName.isEmpty() ? "DLNA" : friendlyName);
                    item.put("serviceType", serviceType);
                    // Control and SCPD URLs may be relative and are resolved against baseUrl; a
                    // missing SCPD URL is stored as "".
                    item.put("controlURL", new URL(baseUrl, controlUrl).toString());

                    String scpdUrl = SoapClient.getElementText(service, "SCPDURL");

                    item.put(
                            "scpdURL",
                            scpdUrl.isEmpty() ? "" : new URL(baseUrl, scpdUrl).toString());

                    output.add(item);
                    break;
                }
            }
        }

        // Embedded devices are searched depth-first afterwards, so records come parent first and
        // then children in document order.
        XmlNode deviceList = SoapClient.findElement(device, "deviceList");

        if (deviceList != null) {
            for (int index = 0; index < deviceList.children.size(); index++) {
                collectAvTransportDevices(
                        deviceList.child(index), baseUrl, location, usn, output);
            }
        }
    }

    public final void handleMessage(String text) {

        // Only search responses (starting "HTTP/1.") and NOTIFY requests are handled.
        if (!(text.startsWith("HTTP/1.") || text.startsWith("NOTIFY "))) return;

        HashMap<String, String> headers = new HashMap<>();

        for (String line : text.split("\r?\n")) {

            int separator = line.indexOf(':');

            // Names are trimmed and lowercased and a repeated header keeps its last value; lines
            // with no colon after position 0, such as the start line, are skipped.
            if (separator > 0) {
                String name =
                        line.substring(0, separator).trim().toLowerCase(Locale.ROOT);

                String value = line.substring(separator + 1).trim();

                headers.put(name, value);
            }
        }

        String rawUsn = headers.getOrDefault("usn", "");
        String usn = normalizeUsn(rawUsn);
        String location = headers.getOrDefault("location", "");

        if (usn.isEmpty()) {
            return;
        }

        // Removes everything tracked for the USN and publishes only when a device record actually
        // went away.
        if ("ssdp:byebye".equalsIgnoreCase(headers.get("nts"))) {
            if (removeDevice(usn, true)) {
                publish(null);
            }
            return;
        }

        Matcher matcher =
                Pattern.compile("max-age\\s*=\\s*(\\d+)", Pattern.CASE_INSENSITIVE)
                        .matcher(headers.getOrDefault("cache-control", ""));

        // Without a usable max-age the announcement lasts 1800 seconds, and larger values are
        // capped at 86400; a number too long for a long keeps the default. "max-age=120" expires
        // 120000 ms from now.
        long maxAge = 1800L;

        if (matcher.find()) {
            try {
                maxAge = Math.min(86400L, Long.parseLong(matcher.group(1)));
            } catch (Exception ignored) {}
        }

        this.expiry.put(usn, System.currentTimeMillis() + maxAge * 1000L);

        // The expiry is refreshed even when the location is not an http or https URL, but no fetch
        // follows.
        if (!isHttpUrl(location)) return;

        boolean changedLocation = !location.equals(lastLocations.get(usn));

        // A first sighting also counts as a change, since lastLocations then holds no entry for
        // the USN.
        if (changedLocation) {
            // A new count invalidates fetches still running for the old location.
            versions.put(usn, versions.getOrDefault(usn, 0L) + 1L);
            lastLocations.put(usn, location);
            pendingFetches.remove(usn);
        }

        // When every device already recorded for this USN comes from this location, the
        // announcement only keeps it alive and nothing is fetched.
        if (deviceIdsByKey.containsKey(usn)
                && !deviceIdsByKey.get(usn).isEmpty()
                && deviceIdsByKey.get(usn)
                        .stream().allMatch(new LocationMatchFilter(this, location))) {
            return;
        }

        // At most 32 fetches are tracked at once, one per USN; other announcements are ignored
        // until a slot frees.
        if (pendingFetches.size() < 32 && !pendingFetches.containsKey(usn)) {

            Long version = versions.getOrDefault(usn, 0L);

            // Recorded before execute, so an announcement that arrives meanwhile does not start a
            // duplicate fetch.
            pendingFetches.put(usn, version);

            try {
                executor.execute(
                        new DeviceFetchTask(this, location, rawUsn, epoch, version, usn));

            } catch (RejectedExecutionException ignored) {
                // The two-argument remove clears the entry only while it still holds this version.
                pendingFetches.remove(usn, version);
            }
        }
    }

    public final boolean pruneDevices() {

        // Gathers every id still listed under some key; removeIf then deletes all other records
        // and reports whether any went.
        HashSet knownIds = new HashSet();

        for (Set ids : deviceIdsByKey.values()) {
            knownIds.addAll(ids);
        }

        return devices.keySet().removeIf(new ExcludedIdFilter(knownIds));
    }

    @Override
    public final synchronized void close() {

        closed = true;

        for (MulticastSocket socket : sockets) {
            socket.close();
        }

        sockets.clear();

        // shutdownNow interrupts running tasks and discards queued ones.
        scheduler.shutdownNow();
        executor.shutdownNow();

        devices.clear();
        expiry.clear();
        deviceIdsByKey.clear();
        pendingFetches.clear();
        lastLocations.clear();
    }

    public final void publish(String error) {
        // Nothing is posted after close; the devices values are copied at call time, so later map
        // changes do not alter the posted update.
        if (!closed) {
            bridge.plugin.mainHandler.post(new DiscoveryResultTask(
                    bridge.plugin, bridge.epoch, new ArrayList<>(devices.values()), passive, error));
        }
    }

    public final boolean removeDevice(String usn, boolean purge) {
        // Bumping the version makes any fetch still running for this USN discard its result.
        versions.put(usn, versions.getOrDefault(usn, 0L) + 1L);
        pendingFetches.remove(usn);
        expiry.remove(usn);
        lastLocations.remove(usn);
        deviceIdsByKey.remove(usn);

        // Only with purge is a record stored under the USN itself deleted and the USN struck from
        // every other key's id set.
        boolean removed = purge && devices.remove(usn) != null;

        if (purge) {
            for (Set<String> ids : deviceIdsByKey.values()) {
                ids.remove(usn);
            }
        }

        // Pruning runs in either case, so devices listed only under this USN disappear even
        // without purge; the result is true when anything was removed.
        boolean pruned = pruneDevices();
        return pruned || removed;
    }
}
