/*
 * Keeps the arenas in memory and mirrors them into arenas.yml in the plugin's data folder. The
 * constructor loads the file once. Each later change through saveArena, createArena or deleteArena
 * edits the held YAML tree and then writes the whole file. The map and the file therefore agree
 * only when every change goes through these methods.
 */
package de.zalmera.plugin.arena;

import de.zalmera.plugin.Zalmera;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Verwaltet alle Arenen und speichert sie in arenas.yml.
 */
public class ArenaManager {

    private final Zalmera plugin;
    private final File arenaFile;
    /**
     * Holds the file's whole contents between calls, and save writes this tree back, not the map,
     * so a change made only to the map never reaches the file.
     */
    private FileConfiguration arenaConfig;

    /**
     * Keys are lower-cased arena names, so lookups ignore case, as GameManager keys its games.
     */
    private final Map<String, Arena> arenas = new LinkedHashMap<>();

    public ArenaManager(Zalmera plugin) {
        this.plugin = plugin;
        this.arenaFile = new File(plugin.getDataFolder(), "arenas.yml");
        load();
    }

    // ── Laden & Speichern ────────────────────────────────────────────────────

    private void load() {
        // YamlConfiguration.loadConfiguration gives an empty configuration when the file does not
        // exist yet, so the first start loads zero arenas and logs "Arenen geladen: 0".
        arenaConfig = YamlConfiguration.loadConfiguration(arenaFile);
        if (arenaConfig.contains("arenas")) {
            // Arena is registered as ConfigurationSerializable, so each entry comes back as an Arena.
            for (String key : arenaConfig.getConfigurationSection("arenas").getKeys(false)) {
                // Entries that do not come back as an Arena are skipped without a message.
                if (arenaConfig.get("arenas." + key) instanceof Arena arena) {
                    arenas.put(arena.getName().toLowerCase(), arena);
                }
            }
        }
        plugin.getLogger().info("[Zalmera] Arenen geladen: " + arenas.size());
    }

    private void save() {
        try {
            // A failed write is only logged, so the map keeps the change and can differ from the
            // file until a later save succeeds.
            arenaConfig.save(arenaFile);
        } catch (IOException e) {
            plugin.getLogger().severe("[Zalmera] Konnte arenas.yml nicht speichern: " + e.getMessage());
        }
    }

    public void saveArena(Arena arena) {
        // The YAML key uses the name as typed, not lower-cased: an arena created as "Alpha" is
        // stored under arenas.Alpha while its map key is "alpha".
        arenaConfig.set("arenas." + arena.getName(), arena);
        save();
    }

    // ── Verwaltung ───────────────────────────────────────────────────────────

    public Arena createArena(String name) {
        Arena arena = new Arena(name);
        // put replaces any arena already held under the same lower-cased name.
        arenas.put(name.toLowerCase(), arena);
        saveArena(arena);
        return arena;
    }

    public boolean deleteArena(String name) {
        Arena arena = arenas.remove(name.toLowerCase());
        if (arena == null) return false;
        // Clears the key under the stored name rather than the argument, so "/fb delete A" removes
        // the entry written as arenas.a.
        arenaConfig.set("arenas." + arena.getName(), null);
        save();
        return true;
    }

    public Arena getArena(String name) {
        return arenas.get(name.toLowerCase());
    }

    public boolean arenaExists(String name) {
        return arenas.containsKey(name.toLowerCase());
    }

    public Collection<Arena> getAllArenas() {
        // This is the map's live values view in insertion order, not a copy.
        return arenas.values();
    }

    public List<String> getArenaNames() {
        // Names keep their original case and the map's insertion order, which is why tab
        // completion lists "Alpha" before "beta" as they were created.
        List<String> names = new ArrayList<>();
        for (Arena arena : arenas.values()) names.add(arena.getName());
        return names;
    }
}
