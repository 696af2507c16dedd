// Stand-in of the Bukkit/Paper API: a player moves from one location to another.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerMoveEvent extends CancellablePlayerEvent {
    private Location from, to;

    public PlayerMoveEvent(Player player, Location from, Location to) {
        super(player, false);
        this.from = from;
        this.to = to;
    }

    public Location getFrom() { return from; }
    public void setFrom(Location from) { this.from = from; }
    public Location getTo() { return to; }
    public void setTo(Location to) { this.to = to; }
}
