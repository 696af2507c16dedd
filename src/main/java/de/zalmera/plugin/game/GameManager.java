/*
 * Keeps one Game per arena, keyed by the lower-cased arena name, and a first-in-first-out queue of
 * player UUIDs per arena. Player lookups scan every game. When a game is removed, processQueue
 * waits and then fills a new game for that arena from its queue. stopAllGames clears the queues
 * before ending the games.
 */
package de.zalmera.plugin.game;

import de.zalmera.plugin.Zalmera;
import de.zalmera.plugin.arena.Arena;
import de.zalmera.plugin.utils.MessageUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class GameManager {

    private final Zalmera plugin;
    private final Map<String, Game> games = new HashMap<>();
    private final Map<String, Queue<UUID>> queues = new HashMap<>();

    public GameManager(Zalmera plugin) {
        this.plugin = plugin;
    }

    // ─────────────────────────────────────────────────
    //  Game Lifecycle
    // ─────────────────────────────────────────────────

    public Game createGame(Arena arena) {
        // Lower-casing makes names that differ only in case share one game, and an existing game
        // is returned instead of replaced.
        String key = arena.getName().toLowerCase();
        if (games.containsKey(key)) return games.get(key);
        Game game = new Game(plugin, arena);
        games.put(key, game);
        return game;
    }

    public Game getGame(String arenaName) {
        return games.get(arenaName.toLowerCase());
    }

    public void removeGame(String arenaName) {
        String key = arenaName.toLowerCase();
        games.remove(key);
        // processQueue lower-cases the name itself and uses the original name for the arena lookup
        // and messages.
        processQueue(arenaName);
    }

    public Collection<Game> getAllGames() {
        return games.values();
    }

    // ─────────────────────────────────────────────────
    //  Player lookup
    // ─────────────────────────────────────────────────

    public Game getPlayerGame(Player player) {
        // Returns the first game that reports the player; HashMap iteration order is unspecified.
        for (Game game : games.values()) {
            if (game.isInGame(player)) return game;
        }
        return null;
    }

    public boolean isInGame(Player player) {
        return getPlayerGame(player) != null;
    }

    public Game getSpectatorGame(Player player) {
        for (Game game : games.values()) {
            if (game.isSpectator(player)) return game;
        }
        return null;
    }

    public boolean isInAnyGame(Player player) {
        return isInGame(player) || getSpectatorGame(player) != null;
    }

    // ─────────────────────────────────────────────────
    //  Shutdown
    // ─────────────────────────────────────────────────

    public void stopAllGames() {
        // The queues are cleared first, so the ending games schedule no queue task on the plug-in
        // being disabled. The values are copied, because endGame may call removeGame and change the
        // map during the loop.
        queues.clear();
        for (Game game : new ArrayList<>(games.values())) {
            game.endGame(null);
        }
        games.clear();
    }

    // ─────────────────────────────────────────────────
    //  Queue System
    // ─────────────────────────────────────────────────

    public void addToQueue(String arenaName, Player player) {
        String key = arenaName.toLowerCase();
        queues.computeIfAbsent(key, k -> new LinkedList<>());
        Queue<UUID> queue = queues.get(key);

        if (queue.contains(player.getUniqueId())) {
            player.sendMessage(MessageUtil.warn("Du bist bereits in der Warteschlange für §e" + arenaName + "§e!"));
            return;
        }
        queue.add(player.getUniqueId());
        // After the add, the player is last, so the position equals the queue size.
        int pos = getQueuePosition(arenaName, player);
        player.sendMessage(MessageUtil.info("Du bist in der Warteschlange für §e" + arenaName + " §7(Position §e" + pos + "§7)"));
    }

    public void removeFromQueue(String arenaName, Player player) {
        Queue<UUID> queue = queues.get(arenaName.toLowerCase());
        if (queue != null) queue.remove(player.getUniqueId());
    }

    /** Returns whether the player was in any queue. */
    public boolean removeFromAllQueues(Player player) {
        boolean removed = false;
        // With |= every queue is visited, so the player leaves all of them, not just the first
        // match.
        for (Queue<UUID> q : queues.values()) removed |= q.remove(player.getUniqueId());
        return removed;
    }

    /**
     * Positions are 1-based; -1 means no queue exists or the player is not in it.
     */
    public int getQueuePosition(String arenaName, Player player) {
        Queue<UUID> queue = queues.get(arenaName.toLowerCase());
        if (queue == null) return -1;
        int pos = 1;
        for (UUID uuid : queue) {
            if (uuid.equals(player.getUniqueId())) return pos;
            pos++;
        }
        return -1;
    }

    public int getQueueSize(String arenaName) {
        Queue<UUID> queue = queues.get(arenaName.toLowerCase());
        return queue == null ? 0 : queue.size();
    }

    /**
     * Adds the queued online players, in queue order, to a new game in the arena while it has room.
     */
    private void processQueue(String arenaName) {
        final String key = arenaName.toLowerCase();
        Queue<UUID> queue = queues.get(key);
        if (queue == null || queue.isEmpty()) return;

        Arena arena = plugin.getArenaManager().getArena(arenaName);
        if (arena == null || !arena.isSetupComplete()) return;

        // Runs after 120 ticks; offline players and players already playing or spectating are dropped.
        BukkitRunnable task = new BukkitRunnable() {
            @Override
            public void run() {
                // Read again when the task runs, because stopAllGames may have cleared the queues
                // in the meantime.
                Queue<UUID> q = queues.get(key);
                if (q == null) return;
                // Every other player is added in queue order; once the game is full the rest stay queued.
                for (Iterator<UUID> it = q.iterator(); it.hasNext(); ) {
                    Player p = Bukkit.getPlayer(it.next());
                    if (p == null || !p.isOnline() || isInAnyGame(p)) { it.remove(); continue; }
                    // Returns the arena's game once it exists, so later players join the game
                    // created for the first one.
                    Game game = createGame(arena);
                    // Returning here leaves this player and everyone behind them in the queue.
                    if (game.getAllPlayers().size() >= arena.getMaxPlayers()) return;
                    it.remove();
                    p.sendMessage(MessageUtil.success("§e⚽ Dein Platz in §e" + arenaName + " §aist frei! Du wirst hinzugefügt..."));
                    game.addPlayer(p);
                }
            }
        };
        // 120 ticks are six seconds at the normal 20 ticks per second.
        task.runTaskLater(plugin, 120);
    }
}
