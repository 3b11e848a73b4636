/*
 * Actions waiting to run in order, and the action in progress (null when none); TaskDispatcher
 * kind 16 runs the waiting ones while none is in progress.
 */
package queueing;

import java.util.ArrayList;

import queued.QueuedAction;

public final class ActionQueue {
    public final ArrayList<QueuedAction> pendingActions = new ArrayList<>();
    public QueuedAction current;
}
