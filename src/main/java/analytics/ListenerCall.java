/*
 * Names the call an event makes on each listener, picked by kind.
 */
package analytics;

public final class ListenerCall {
    public final int kind;

    public ListenerCall(int kind) {
        this.kind = kind;
    }
}
