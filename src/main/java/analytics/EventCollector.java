/*
 * Sends events to its listeners: each event carries the time it was sent at, an event id and the
 * call to make. Once the listeners are released they are dropped and get no further events.
 */
package analytics;

import java.util.ArrayList;

public final class EventCollector {

    public interface Listener {
        void onEvent(long time, int id, ListenerCall call);
    }

    public static final class Listeners {
        public final ArrayList<Listener> list = new ArrayList<>();
        public boolean released;

        public void release() {
            released = true;
            list.clear();
        }
    }

    public final Listeners listeners = new Listeners();

    public long currentEventTime() {
        return System.currentTimeMillis();
    }

    public void sendEvent(long time, int id, ListenerCall call) {
        for (final Listener listener : listeners.list) listener.onEvent(time, id, call);
    }
}
