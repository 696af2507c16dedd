// Stand-in of the Bukkit/Paper API: shared cancel flag of the cancellable player events.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

abstract class CancellablePlayerEvent extends PlayerEvent implements Cancellable {
    private boolean cancelled;

    CancellablePlayerEvent(Player player) { super(player); }

    @Override public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
