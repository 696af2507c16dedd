package de.zalmera.plugin.listeners;

import de.zalmera.plugin.Zalmera;
import de.zalmera.plugin.game.Game;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Teamchat im Spiel, Arenagrenze für Zuschauer und Aufräumen beim Verlassen des Servers.
 */
public class PlayerListener implements Listener {

    private final Zalmera plugin;

    public PlayerListener(Zalmera plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        // A player who is only spectating gets no game here, so their chat stays public.
        Game game = plugin.getGameManager().getPlayerGame(event.getPlayer());
        if (game == null) return;
        // Chat im Spiel geht nur an das eigene Team, Zuschauer lesen mit.
        event.setCancelled(true);
        game.sendTeamMessage(event.getPlayer(), event.getMessage());
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // Only spectators are held to the arena bounds by this listener.
        Game game = plugin.getGameManager().getSpectatorGame(player);
        if (game == null) return;
        // The player still stands at the old position during the event, so the check runs one
        // tick later, at the new one.
        Bukkit.getScheduler().runTask(plugin, () -> {
            // The game is the one found when the event fired, one tick before this check.
            if (game.isSpectatorOutOfBounds(player)) player.teleport(game.getSpectatorSpawn());
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Wie /fb leave: Spiel, Zuschauen und Warteschlangen verlassen.
        Player player = event.getPlayer();
        // All three parts run with no early return, so a player who is in a game and also queued
        // is cleared from each.
        Game game = plugin.getGameManager().getPlayerGame(player);
        if (game != null) game.removePlayer(player);
        Game specGame = plugin.getGameManager().getSpectatorGame(player);
        if (specGame != null) specGame.removeSpectator(player);
        plugin.getGameManager().removeFromAllQueues(player);
    }
}
