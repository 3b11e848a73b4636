/*
 * Stand-in for androidx.lifecycle's ProcessLifecycleOwner: counts the app's started and resumed
 * activities, whether the process-wide pause and stop were sent, and the registry they go to.
 */
package androidx.lifecycle;

public final class ProcessLifecycleOwner {
    public int resumedCounter;
    public int startedCounter;
    public boolean pauseSent;
    public boolean stopSent;
    public final LifecycleRegistry registry = new LifecycleRegistry();
}
