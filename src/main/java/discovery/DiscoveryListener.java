/*
 * Ties one SSDP discovery to the plugin that started it: updates go to the plugin's main handler,
 * tagged with the discovery epoch.
 */
package discovery;

import app.dlna.CastingPlugin;

public final class DiscoveryListener {
    public final CastingPlugin plugin;
    public final long epoch;
    public final int kind;

    public DiscoveryListener(CastingPlugin plugin, long epoch, int kind) {
        this.plugin = plugin;
        this.epoch = epoch;
        this.kind = kind;
    }
}
