/*
 * A player that is active until stopped.
 */
package common;

public final class Player {
    public boolean active;

    public boolean isActive() {
        return active;
    }

    public void stop() {
        active = false;
    }
}
