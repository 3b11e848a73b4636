/*
 * Stand-in for androidx.lifecycle's LifecycleRegistry: handleLifecycleEvent records each event in
 * the order it was handled.
 */
package androidx.lifecycle;

import java.util.ArrayList;

public final class LifecycleRegistry {
    public final ArrayList<Lifecycle.Event> events = new ArrayList<>();

    public void handleLifecycleEvent(Lifecycle.Event event) {
        events.add(event);
    }
}
