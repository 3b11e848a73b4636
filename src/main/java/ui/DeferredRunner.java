/*
 * Holds one piece of work to run later; TaskDispatcher kind 5 runs and clears it.
 */
package ui;

public final class DeferredRunner {
    public Runnable pending;
}
