// Stand-in of the Bukkit/Paper API: a player starts or stops sneaking.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerToggleSneakEvent extends CancellablePlayerEvent {
    private final boolean sneaking;

    public PlayerToggleSneakEvent(Player player, boolean isSneaking) { super(player); sneaking = isSneaking; }

    /** The new state: true when the player starts sneaking. */
    public boolean isSneaking() { return sneaking; }
}
