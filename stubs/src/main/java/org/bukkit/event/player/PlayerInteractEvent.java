// Stand-in of the Bukkit/Paper API: a player clicks (here: right-clicks a block).
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends CancellablePlayerEvent {
    private final Action action;
    private final ItemStack item;
    private final Block clicked;
    private final BlockFace face;

    public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clickedBlock, BlockFace clickedFace) {
        super(who, false);
        this.action = action; this.item = item; this.clicked = clickedBlock; this.face = clickedFace;
    }

    public Action getAction() { return action; }
    public ItemStack getItem() { return item; }
    public Block getClickedBlock() { return clicked; }
    public BlockFace getBlockFace() { return face; }
}
