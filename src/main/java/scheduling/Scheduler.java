/*
 * Holds a piece of work and the task queue it is run on later (see TaskDispatcher kind 1).
 */
package scheduling;

import queue.TaskQueue;

public final class Scheduler {
    public final TaskQueue channel;
    public final Runnable work;

    public Scheduler(TaskQueue channel, Runnable work) {
        this.channel = channel;
        this.work = work;
    }
}
