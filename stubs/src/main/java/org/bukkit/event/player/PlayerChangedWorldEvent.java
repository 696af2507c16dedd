// Stand-in of the Bukkit/Paper API: a player has moved into another world (the stand-in has one world, so nothing fires it).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public abstract class PlayerChangedWorldEvent extends Event {
    public abstract Player getPlayer();
}
