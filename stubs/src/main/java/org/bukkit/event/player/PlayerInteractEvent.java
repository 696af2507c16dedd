// Stand-in of the Bukkit/Paper API: a player clicks (here: right-clicks a block).
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends CancellablePlayerEvent {
    private final Action action;
    private final Block clicked;

    /**
     * Item and clicked face are dropped, unlike Bukkit, which keeps both.
     */
    public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clickedBlock, BlockFace clickedFace) {
        super(who);
        this.action = action; this.clicked = clickedBlock;
    }

    public Action getAction() { return action; }
    public Block getClickedBlock() { return clicked; }
}
