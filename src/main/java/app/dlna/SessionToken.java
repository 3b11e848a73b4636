/*
 * Records the plugin state a method call was issued under. isCurrent stays true only while the
 * plugin's attach count, session id and invalidated generation all still match the values recorded
 * here.
 */
package app.dlna;

/**
 * Immutable session identity snapshot for stale-result suppression.
 * Created for each method call and checked against the plugin's current state.
 */
public final class SessionToken {
    public final CastingPlugin plugin;
    public final long epoch;
    public final String sessionId;
    public final long generation;

    public SessionToken(CastingPlugin plugin, long epoch, String sessionId, long generation) {
        this.plugin = plugin;
        this.epoch = epoch;
        this.sessionId = sessionId;
        this.generation = generation;
    }

    public final boolean isCurrent() {
        return epoch == plugin.attachCount && plugin.sessionId.equals(sessionId) && plugin.invalidatedGeneration == generation;
    }
}
