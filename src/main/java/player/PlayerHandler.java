/* The playback controller's handler on the main looper. */
package player;

import android.os.Handler;
import android.os.Looper;

public final class PlayerHandler extends Handler {
    public PlayerHandler(Looper looper) {
        super(looper);
    }
}
