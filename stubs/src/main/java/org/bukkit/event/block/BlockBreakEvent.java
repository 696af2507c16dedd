// Stand-in of the Bukkit/Paper API: a player breaks a block; unless cancelled it becomes air.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BlockBreakEvent extends BlockEvent {
    private final Player player;

    public BlockBreakEvent(Block block, Player player) { super(block); this.player = player; }

    public Player getPlayer() { return player; }
}
