/*
 * Counts items still outstanding; the listener hears once the count reaches zero.
 */
package tracking;

public final class PendingCounter {

    public interface Listener {
        void onFinished();
    }

    public int pendingCount;
    public final Listener listener;

    public PendingCounter(int pendingCount, Listener listener) {
        this.pendingCount = pendingCount;
        this.listener = listener;
    }
}
