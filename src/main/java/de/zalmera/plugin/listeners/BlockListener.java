/*
 * Cancels block breaking and placing for every player the game manager reports as in a game; other
 * players are unaffected.
 */
package de.zalmera.plugin.listeners;

import de.zalmera.plugin.Zalmera;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

public class BlockListener implements Listener {

    private final Zalmera plugin;

    public BlockListener(Zalmera plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        // Since this cancels at normal priority, SignListener's MONITOR break handler with
        // ignoreCancelled skips these breaks, so signs broken by in-game players stay registered.
        if (plugin.getGameManager().isInGame(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent event) {
        if (plugin.getGameManager().isInGame(event.getPlayer())) {
            event.setCancelled(true);
        }
    }
}
