/*
 * Runs each posted callback later, on the executor it was given (a Handler's post, a thread pool).
 */
package queue;

import java.util.concurrent.Executor;

import callbacks.Callback;

public final class TaskQueue {
    public final Executor executor;

    public TaskQueue(Executor executor) {
        this.executor = executor;
    }

    public void post(Callback callback) {
        executor.execute(callback);
    }
}
