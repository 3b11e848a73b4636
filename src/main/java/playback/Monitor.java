/*
 * Counts the time elapsed since the playback controller was last refreshed; state holds that
 * controller.
 */
package playback;

public final class Monitor {

    public static final class State {
        public final Controller controller;

        public State(Controller controller) {
            this.controller = controller;
        }
    }

    public long elapsed;
    public final State state;

    public Monitor(Controller controller) {
        state = new State(controller);
    }
}
