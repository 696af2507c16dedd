/*
 * Keeps per-player football counters in an in-memory map keyed by UUID, mirrored to stats.yml
 * under "players.<uuid>". The constructor loads the whole file into the map. Each write method
 * fetches or creates the player's entry, refreshes the stored name and at once rewrites the entire
 * file through save. Reads come from the map only, and the top lists sort a copy of its entries.
 */
package de.zalmera.plugin.stats;

import de.zalmera.plugin.Zalmera;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Verwaltet alle Spielerstatistiken und speichert sie in stats.yml.
 *
 * Kompatibel mit PlaceholderAPI (via Expansion-Klasse in placeholders-Paket).
 * Beispiel-Platzhalter: %fussball_goals%, %fussball_wins% etc.
 */
public class StatsManager {

    private final Zalmera plugin;
    private final File statsFile;
    private FileConfiguration statsConfig;

    /**
     * The source of values while running; the YAML file is rewritten from it on every save.
     */
    private final Map<UUID, PlayerStats> cache = new HashMap<>();

    // ── Inner Class ──────────────────────────────────────────────────────────

    public static class PlayerStats {
        public String name;
        public int goals;
        public int kicks;
        public int wins;
        public int losses;
        public int draws;
        public int games;
        public int assists;
        public int ownGoals;

        public PlayerStats(String name, int goals, int kicks, int wins,
                           int losses, int draws, int games, int assists, int ownGoals) {
            this.name = name;
            this.goals = goals;
            this.kicks = kicks;
            this.wins = wins;
            this.losses = losses;
            this.draws = draws;
            this.games = games;
            this.assists = assists;
            this.ownGoals = ownGoals;
        }

        /**
         * Percentage of games won: 13 wins in 20 games gives 65.0. With zero games it returns 0
         * instead of dividing by zero.
         */
        public double getWinRate() {
            if (games == 0) return 0;
            return (double) wins / games * 100;
        }
    }

    // ── Konstruktor ──────────────────────────────────────────────────────────

    public StatsManager(Zalmera plugin) {
        this.plugin = plugin;
        this.statsFile = new File(plugin.getDataFolder(), "stats.yml");
        load();
    }

    // ── Laden & Speichern ────────────────────────────────────────────────────

    private void load() {
        // A missing file is created first; a failed create is only printed.
        if (!statsFile.exists()) {
            try { statsFile.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        }
        statsConfig = YamlConfiguration.loadConfiguration(statsFile);
        // Clearing first means a reload drops players that are no longer in the file.
        cache.clear();

        if (statsConfig.contains("players")) {
            // Only the direct children of "players" are read; missing counters default to 0 and a
            // missing name to "Unbekannt".
            for (String uuidStr : statsConfig.getConfigurationSection("players").getKeys(false)) {
                try {
                    // A key that is not a valid UUID throws IllegalArgumentException here, and
                    // that player is skipped without a message.
                    UUID uuid = UUID.fromString(uuidStr);
                    String path = "players." + uuidStr;
                    PlayerStats stats = new PlayerStats(
                        statsConfig.getString(path + ".name", "Unbekannt"),
                        statsConfig.getInt(path + ".goals", 0),
                        statsConfig.getInt(path + ".kicks", 0),
                        statsConfig.getInt(path + ".wins", 0),
                        statsConfig.getInt(path + ".losses", 0),
                        statsConfig.getInt(path + ".draws", 0),
                        statsConfig.getInt(path + ".games", 0),
                        statsConfig.getInt(path + ".assists", 0),
                        statsConfig.getInt(path + ".ownGoals", 0)
                    );
                    cache.put(uuid, stats);
                } catch (IllegalArgumentException ignored) {}
            }
        }
        plugin.getLogger().info("[Zalmera] Statistiken geladen: " + cache.size() + " Spieler.");
    }

    public void save() {
        // Clearing the section first means the written file holds exactly the cached players, with
        // no leftover keys.
        statsConfig.set("players", null); // Alten Speicher bereinigen
        for (Map.Entry<UUID, PlayerStats> entry : cache.entrySet()) {
            String path = "players." + entry.getKey();
            PlayerStats s = entry.getValue();
            statsConfig.set(path + ".name", s.name);
            statsConfig.set(path + ".goals", s.goals);
            statsConfig.set(path + ".kicks", s.kicks);
            statsConfig.set(path + ".wins", s.wins);
            statsConfig.set(path + ".losses", s.losses);
            statsConfig.set(path + ".draws", s.draws);
            statsConfig.set(path + ".games", s.games);
            statsConfig.set(path + ".assists", s.assists);
            statsConfig.set(path + ".ownGoals", s.ownGoals);
        }
        try {
            statsConfig.save(statsFile);
        } catch (IOException e) {
            // A failed write is only printed; the cache keeps the new values, and the next
            // successful save writes them.
            e.printStackTrace();
        }
    }

    // ── Stats lesen ──────────────────────────────────────────────────────────

    public PlayerStats getStats(UUID uuid) {
        // Players not yet known get a zero entry named "Unbekannt" that is not kept; only the
        // counters below add a player.
        return cache.getOrDefault(uuid, new PlayerStats("Unbekannt", 0, 0, 0, 0, 0, 0, 0, 0));
    }

    /**
     * Unlike getStats, this stores the zero record when the UUID is absent, so the player stays in
     * the cache and is written by the next save.
     */
    private PlayerStats getOrCreateStats(UUID uuid) {
        return cache.computeIfAbsent(uuid, this::getStats);
    }

    // ── Stats schreiben ──────────────────────────────────────────────────────

    public void addGoal(UUID uuid, String name) {
        PlayerStats s = getOrCreateStats(uuid);
        s.name = name;
        s.goals++;
        // Every single increment rewrites the full file at once.
        save();
    }

    public void addOwnGoal(UUID uuid, String name) {
        PlayerStats s = getOrCreateStats(uuid);
        s.name = name;
        s.ownGoals++;
        save();
    }

    public void addAssist(UUID uuid, String name) {
        PlayerStats s = getOrCreateStats(uuid);
        s.name = name;
        s.assists++;
        save();
    }

    public void addGameResult(UUID uuid, String name, GameResult result) {
        PlayerStats s = getOrCreateStats(uuid);
        s.name = name;
        // games rises for every result, so for counts added only through this method games equals
        // wins plus losses plus draws.
        s.games++;
        switch (result) {
            case WIN  -> s.wins++;
            case LOSS -> s.losses++;
            case DRAW -> s.draws++;
        }
        save();
    }

    /**
     * Adds kick counts gathered elsewhere, e.g. an entry of 5 for a player adds 5 to their total.
     * The name is only replaced when the names map holds one for that UUID. The file is saved once
     * after all entries, not once per player.
     */
    public void flushKicks(Map<UUID, Integer> kicks, Map<UUID, String> names) {
        for (Map.Entry<UUID, Integer> entry : kicks.entrySet()) {
            PlayerStats s = getOrCreateStats(entry.getKey());
            if (names.containsKey(entry.getKey())) s.name = names.get(entry.getKey());
            s.kicks += entry.getValue();
        }
        save();
    }

    // ── Topscorer ────────────────────────────────────────────────────────────

    public List<Map.Entry<UUID, PlayerStats>> getTopScorers(int limit) {
        List<Map.Entry<UUID, PlayerStats>> list = new ArrayList<>(cache.entrySet());
        // Sorts by goals, highest first. List.sort is stable, so players with equal goals keep the
        // map's iteration order, which HashMap does not define.
        list.sort((a, b) -> b.getValue().goals - a.getValue().goals);
        // Returns a view of this fresh list cut to limit; a negative limit throws.
        return list.subList(0, Math.min(limit, list.size()));
    }

    public List<Map.Entry<UUID, PlayerStats>> getTopWins(int limit) {
        List<Map.Entry<UUID, PlayerStats>> list = new ArrayList<>(cache.entrySet());
        // Same as the scorer list, but ordered by wins.
        list.sort((a, b) -> b.getValue().wins - a.getValue().wins);
        return list.subList(0, Math.min(limit, list.size()));
    }

    public enum GameResult { WIN, LOSS, DRAW }
}
