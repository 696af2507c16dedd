// Stand-in of the Bukkit/Paper API: a player places a block; unless cancelled it is set.
package org.bukkit.event.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BlockPlaceEvent extends BlockEvent {
    private final Player player;

    /** placedBlock is where the block goes, type what is placed. */
    public BlockPlaceEvent(Block placedBlock, Material type, Player player) {
        super(placedBlock);
        this.player = player;
    }

    public Player getPlayer() { return player; }
}
