// Stand-in of the Bukkit/Paper API: a player right-clicks a point on an entity (handlers of its own class only).
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class PlayerInteractAtEntityEvent extends PlayerInteractEntityEvent {
    /**
     * The position is dropped; Bukkit returns it from getClickedPosition().
     */
    public PlayerInteractAtEntityEvent(Player who, Entity clicked, Vector position) { super(who, clicked); }
}
