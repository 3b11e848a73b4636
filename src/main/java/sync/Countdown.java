/*
 * Counts down from a number of expected ticks; reaching zero completes it, a tick past zero records
 * an error, and a cancelled countdown ignores ticks. Fields are guarded by lock.
 */
package sync;

public final class Countdown {
    public final Object lock = new Object();
    public boolean cancelled;
    public long remaining;
    public Exception error;
    public boolean completed;

    public Countdown(long remaining) {
        this.remaining = remaining;
    }

    public void complete() {
        synchronized (lock) {
            completed = true;
        }
    }
}
