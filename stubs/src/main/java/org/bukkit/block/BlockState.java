// Stand-in of the Bukkit/Paper API: a snapshot of a block that update() writes back.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public class BlockState {
    private final Block block;
    private final Material type;

    public BlockState(Block block, Material type) { this.block = block; this.type = type; }

    public Block getBlock() { return block; }
    public World getWorld() { return block.getWorld(); }

    /** Writes the snapshot back unless the block has become another type meanwhile. */
    public boolean update() { return update(false); }

    public boolean update(boolean force) {
        if (block.getType() != type) {
            if (!force) return false;
            block.setType(type);
        }
        return true;
    }
}
