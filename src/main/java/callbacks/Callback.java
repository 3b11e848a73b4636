/*
 * A callback whose role is picked by kind: kind 12 is a channel reply handler that hands the
 * decoded reply to its RemovalReply; kind 21 is a Runnable that runs its Scheduler's work.
 */
package callbacks;

import app.dispatch.RemovalReply;
import scheduling.Scheduler;

public final class Callback implements Runnable {
    public final int kind;
    public final Object target;

    public Callback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** Kind 12: delivers a decoded reply. */
    public void reply(Object reply) {
        ((RemovalReply) target).onReply(reply);
    }

    /** Kind 21: runs the scheduler's work. */
    @Override
    public void run() {
        ((Scheduler) target).work.run();
    }
}
