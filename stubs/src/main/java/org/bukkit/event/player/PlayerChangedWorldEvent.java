// Stand-in of the Bukkit/Paper API: a player has moved into another world.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerChangedWorldEvent extends PlayerEvent {
    public PlayerChangedWorldEvent(Player player) { super(player); }
}
