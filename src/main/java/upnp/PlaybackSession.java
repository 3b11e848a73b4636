/* The renderer being cast to: its device record from discovery. */
package upnp;

import java.util.Map;

public final class PlaybackSession {
    public final Map<String, String> device;

    public PlaybackSession(Map<String, String> device) {
        this.device = device;
    }
}
