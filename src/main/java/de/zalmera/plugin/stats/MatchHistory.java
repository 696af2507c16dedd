/*
 * Keeps a rolling log of finished matches in matchhistory.yml under the key "matches", newest
 * first. The file is created if missing and read once at construction. saveMatch puts a
 * MatchRecord at the front as an ordered map, trims the list to the cap and writes the whole file
 * back. getMatches reads from the same in-memory configuration.
 */
package de.zalmera.plugin.stats;

import de.zalmera.plugin.Zalmera;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Speichert den Spielverlauf.
 * Datei: matchhistory.yml
 *
 * Jeder Eintrag enthält: Arena, Datum, Endstand, Gewinner, Dauer,
 * Ballbesitz, Elfmeter, Torereignisse (optional).
 */
public class MatchHistory {

    /**
     * Cap on stored matches; anything beyond it is dropped from the end when saving.
     */
    private static final int MAX_ENTRIES = 50;
    /**
     * Produces day.month.year hours:minutes text, shared by every record.
     */
    private static final SimpleDateFormat DATE_FMT = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    private final Zalmera plugin;
    private final File historyFile;
    private FileConfiguration config;

    public MatchHistory(Zalmera plugin) {
        this.plugin = plugin;
        this.historyFile = new File(plugin.getDataFolder(), "matchhistory.yml");
        load();
    }

    private void load() {
        if (!historyFile.exists()) {
            // A failed create is only printed; loading the configuration proceeds either way.
            try { historyFile.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        }
        config = YamlConfiguration.loadConfiguration(historyFile);
    }

    public void saveMatch(MatchRecord record) {
        // The stored list is copied into a new one so the new entry can be inserted at the front.
        List<Map<?, ?>> matches = new ArrayList<>(
                config.contains("matches") ? config.getMapList("matches") : new ArrayList<>()
        );

        // LinkedHashMap keeps the keys in the order below when the YAML is written.
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("arena",        record.arena);
        entry.put("date",         record.date);
        entry.put("redScore",     record.redScore);
        entry.put("blueScore",    record.blueScore);
        // A null winner is stored as "Unentschieden".
        entry.put("winner",       record.winner != null ? record.winner : "Unentschieden");
        entry.put("duration",     record.durationSeconds);
        entry.put("redPoss",      record.redPossession);
        entry.put("bluePoss",     record.bluePossession);
        entry.put("penaltyRed",   record.penaltyRed);
        entry.put("penaltyBlue",  record.penaltyBlue);
        // The "goals" key is left out entirely when there were no goal events.
        if (!record.goalEvents.isEmpty())
            entry.put("goals",    record.goalEvents);

        matches.add(0, entry); // Neuester zuerst
        // Example: with 50 matches stored the new one makes 51, and keeping indices 0 to 49 drops
        // the oldest.
        if (matches.size() > MAX_ENTRIES)
            matches = matches.subList(0, MAX_ENTRIES);

        config.set("matches", matches);
        try {
            config.save(historyFile);
        } catch (IOException e) {
            plugin.getLogger().severe("[MatchHistory] Konnte matchhistory.yml nicht speichern: " + e.getMessage());
        }
    }

    /**
     * Returns at most limit matches, newest first. A limit above the stored count returns all of
     * them, and a negative limit throws from subList.
     */
    public List<Map<?, ?>> getMatches(int limit) {
        if (!config.contains("matches")) return Collections.emptyList();
        List<Map<?, ?>> all = config.getMapList("matches");
        return all.subList(0, Math.min(limit, all.size()));
    }

    public List<Map<?, ?>> getMatches() {
        return getMatches(MAX_ENTRIES);
    }

    // ── Inner Classes ─────────────────────────────────────────────────────

    public static class MatchRecord {
        public final String arena;
        public final String date;
        public final int redScore;
        public final int blueScore;
        public final String winner;
        public final int durationSeconds;
        public final int redPossession;
        public final int bluePossession;
        public final int penaltyRed;
        public final int penaltyBlue;
        public final List<String> goalEvents;

        public MatchRecord(String arena, int redScore, int blueScore,
                           String winner, int durationSeconds,
                           int redPossession, int bluePossession,
                           int penaltyRed, int penaltyBlue,
                           List<String> goalEvents) {
            this.arena            = arena;
            // The date is taken when the record is created, not when saveMatch writes it.
            this.date             = DATE_FMT.format(new Date());
            this.redScore         = redScore;
            this.blueScore        = blueScore;
            this.winner           = winner;
            this.durationSeconds  = durationSeconds;
            this.redPossession    = redPossession;
            this.bluePossession   = bluePossession;
            this.penaltyRed       = penaltyRed;
            this.penaltyBlue      = penaltyBlue;
            // A null goal list becomes empty, so saveMatch can call isEmpty without a null check.
            this.goalEvents       = goalEvents != null ? goalEvents : Collections.emptyList();
        }
    }
}
