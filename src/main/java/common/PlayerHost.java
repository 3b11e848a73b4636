/*
 * Holds the player that TaskDispatcher kind 13 stops.
 */
package common;

public final class PlayerHost {
    public final Player player;

    public PlayerHost(Player player) {
        this.player = player;
    }
}
