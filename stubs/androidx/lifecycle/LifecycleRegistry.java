/*
 * Stand-in for androidx.lifecycle's LifecycleRegistry: handleLifecycleEvent moves the current state
 * to the event's target state and records each event in the order it was handled.
 */
package androidx.lifecycle;

import java.util.ArrayList;

public final class LifecycleRegistry {
    public Lifecycle.State state = Lifecycle.State.INITIALIZED;
    public final ArrayList<Lifecycle.Event> events = new ArrayList<>();

    public void handleLifecycleEvent(Lifecycle.Event event) {
        state = event.getTargetState();
        events.add(event);
    }
}
