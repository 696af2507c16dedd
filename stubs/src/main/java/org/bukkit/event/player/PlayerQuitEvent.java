// Stand-in of the Bukkit/Paper API: a player is disconnecting (still online while handlers run).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player player) { super(player); }
}
