/*
 * A unit of work that is finished once finish() is called.
 */
package jobs;

public final class Job {
    public boolean finished;

    public void finish() {
        finished = true;
    }
}
