/*
 * Ties one SSDP discovery to the plugin that started it: target is the plugin whose main handler
 * receives the updates and owner is the discovery epoch they are tagged with.
 */
package discovery;

import app.dlna.CastingPlugin;

public final class DiscoveryListener {
    public final CastingPlugin target;
    public final long owner;
    public final int kind;

    public DiscoveryListener(CastingPlugin target, long owner, int kind) {
        this.target = target;
        this.owner = owner;
        this.kind = kind;
    }
}
