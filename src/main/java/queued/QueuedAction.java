/*
 * One action waiting in an ActionQueue.
 */
package queued;

public final class QueuedAction {
    public final Runnable action;

    public QueuedAction(Runnable action) {
        this.action = action;
    }
}
