// Stand-in of the Bukkit/Paper API: an event about a block, cancellable.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Bukkit's BlockEvent is not cancellable; its subclasses opt in.
 */
public abstract class BlockEvent extends Event implements Cancellable {
    protected final Block block;
    private boolean cancelled;

    protected BlockEvent(Block block) { this.block = block; }

    public final Block getBlock() { return block; }
    @Override public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
