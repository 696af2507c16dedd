// Stand-in of the Bukkit/Paper API: a player known by name and UUID, online or not.
package org.bukkit;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    /** The online player, or null. */
    Player getPlayer();
}
