/* Stand-in for the Flutter engine's key responder: it synthesises a key event for the framework. */
package t3;

import android.view.KeyEvent;

public class u_2 {
    public KeyEvent last;

    public void c(boolean down, long key, long eventId, long timeMs) {
        last = new KeyEvent(timeMs, timeMs, down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, (int) key, 0);
    }
}
