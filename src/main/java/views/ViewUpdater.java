/*
 * Brings a view up to date; updates counts the updates done.
 */
package views;

public final class ViewUpdater {
    public int updates;

    public void update() {
        updates++;
    }
}
