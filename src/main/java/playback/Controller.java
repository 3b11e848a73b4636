/*
 * Playback controller state; forceRefresh asks for a full refresh on its next update.
 */
package playback;

public final class Controller {
    public boolean forceRefresh;
}
