// Stand-in of the Bukkit/Paper API: a player moves from one location to another.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerMoveEvent extends CancellablePlayerEvent {
    private final Location to;

    /**
     * from is dropped; Bukkit returns it from getFrom().
     */
    public PlayerMoveEvent(Player player, Location from, Location to) {
        super(player);
        this.to = to;
    }

    public Location getTo() { return to; }
}
