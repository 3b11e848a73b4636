/*
 * Delivers one discovery result map to the event sink. The result is dropped if discovery was
 * restarted or stopped after it was produced.
 */
package app.dlna;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Publishes discovery results to the event sink while the discovery epoch is still current.
 */
public final class DiscoveryResultTask implements Runnable {
    public final CastingPlugin plugin;
    public final long epoch;
    public final ArrayList devices;
    public final boolean passive;
    public final String error;

    public DiscoveryResultTask(CastingPlugin plugin, long epoch, ArrayList devices, boolean passive, String error) {
        this.plugin = plugin;
        this.epoch = epoch;
        this.devices = devices;
        this.passive = passive;
        this.error = error;
    }

    @Override public final void run() {
        // Every releaseScanner call increments discoveryEpoch, so results from an older scan are
        // dropped. Results are also dropped after disposal or while no listener is attached.
        if (epoch != plugin.discoveryEpoch || plugin.disposed || plugin.eventSink == null) return;
        Map ev = new LinkedHashMap();
        ev.put("epoch", epoch);
        ev.put("devices", devices);
        ev.put("passive", passive);
        // The error key is added only when an error was given.
        if (error != null) ev.put("error", error);
        plugin.eventSink.c(ev);
    }
}
