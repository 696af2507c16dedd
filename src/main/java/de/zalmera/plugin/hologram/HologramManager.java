/*
 * Keeps the placed holograms, keyed by id, in step with holograms.yml and with the per-player
 * entities in the world. The constructor reads the YAML file and builds one hologram for each
 * stored entry. It then starts a repeating task that renders every hologram for every online
 * player, deletes leftover entities whose custom name starts with fb_holo_, and registers itself
 * for player events. Creating and removing write to the YAML file at once, and reload rebuilds
 * everything from the file. removeAll stops both the rendering and the event handling.
 */
package de.zalmera.plugin.hologram;

import de.zalmera.plugin.Zalmera;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * Verwaltet alle Zalmera-Hologramme:
 *  - Laden / Speichern in holograms.yml
 *  - Render-Loop (alle 5 Ticks)
 *  - Interaction-Listener für Rechtsklick → nächste Seite
 *  - Cleanup-Logik für Welt-Wechsel, Join, Quit
 *  - cleanupStrayEntities() entfernt verwaiste fb_holo_-Entities beim Start
 */
public class HologramManager implements Listener {

    private final Zalmera plugin;
    /**
     * The key is the same id used under the holograms section of the YAML file; the timer, the
     * event handlers and the lookups all walk its values.
     */
    private final Map<String, ZalmeraHologram> holograms = new ConcurrentHashMap<>();

    private File holoFile;
    private FileConfiguration holoConfig;
    private BukkitTask renderTask;

    public HologramManager(Zalmera plugin) {
        this.plugin = plugin;
        loadConfig();
        loadHolograms();
        startRenderTask();
        // This can run after startRenderTask because the timer first fires 20 ticks later, and
        // building holograms spawns nothing, so only leftover fb_holo_ entities exist at this
        // point.
        cleanupStrayEntities();
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    // ─────────────────────────────────────────────
    //  Config
    // ─────────────────────────────────────────────

    private void loadConfig() {
        holoFile = new File(plugin.getDataFolder(), "holograms.yml");
        if (!holoFile.exists()) {
            // Creates an empty file on first start; if that fails, the stack trace is printed and
            // loading still goes on.
            try { holoFile.createNewFile(); }
            catch (IOException e) { e.printStackTrace(); }
        }
        holoConfig = YamlConfiguration.loadConfiguration(holoFile);
    }

    private void saveConfig() {
        try {
            // A failed save is logged and swallowed, so the map and the file can differ until the
            // next successful save.
            holoConfig.save(holoFile);
        } catch (IOException e) {
            plugin.getLogger().severe("[Hologram] Konnte holograms.yml nicht speichern: " + e.getMessage());
        }
    }

    private void loadHolograms() {
        // Entities of the old holograms are removed before the map is cleared; otherwise a reload
        // would leave their displays in the world with nothing tracking them.
        holograms.values().forEach(ZalmeraHologram::removeAll);
        holograms.clear();

        if (!holoConfig.contains("holograms")) return;

        for (String id : holoConfig.getConfigurationSection("holograms").getKeys(false)) {
            String path = "holograms." + id;
            String worldName = holoConfig.getString(path + ".world");
            // Entries with no world, or a world that is not loaded, are skipped but stay in the
            // file, so a later reload picks them up once the world exists.
            if (worldName == null) continue;
            World world = Bukkit.getWorld(worldName);
            if (world == null) {
                plugin.getLogger().warning("[Hologram] Welt '" + worldName + "' nicht gefunden – Hologramm '" + id + "' übersprungen.");
                continue;
            }
            // Missing coordinates read as 0.0 through getDouble.
            Location loc = new Location(world,
                holoConfig.getDouble(path + ".x"),
                holoConfig.getDouble(path + ".y"),
                holoConfig.getDouble(path + ".z"));
            // Matching ignores case: "live" or "Match" gives MATCH, "wins" gives WINS, and a
            // missing or unknown value falls back to GOALS.
            String typeStr = holoConfig.getString(path + ".type", "GOALS");
            ZalmeraHologram.HoloType type;
            if ("WINS".equalsIgnoreCase(typeStr)) {
                type = ZalmeraHologram.HoloType.WINS;
            } else if ("MATCH".equalsIgnoreCase(typeStr) || "LIVE".equalsIgnoreCase(typeStr)) {
                type = ZalmeraHologram.HoloType.MATCH;
            } else {
                type = ZalmeraHologram.HoloType.GOALS;
            }
            holograms.put(id, new ZalmeraHologram(id, loc, type, plugin));
        }
        plugin.getLogger().info("[Hologram] " + holograms.size() + " Hologramme geladen.");
    }

    public boolean createHologram(String id, Location loc, ZalmeraHologram.HoloType type) {
        // An existing id is replaced: its entities and YAML section go first, then the new entry
        // is written, so this always returns true.
        if (holograms.containsKey(id)) removeHologram(id);

        String path = "holograms." + id;
        holoConfig.set(path + ".world", loc.getWorld().getName());
        holoConfig.set(path + ".x", loc.getX());
        holoConfig.set(path + ".y", loc.getY());
        holoConfig.set(path + ".z", loc.getZ());
        holoConfig.set(path + ".type", type.name());
        saveConfig();

        ZalmeraHologram holo = new ZalmeraHologram(id, loc, type, plugin);
        holograms.put(id, holo);

        // Renders at once instead of waiting for the timer; renderForPlayer itself skips players
        // in other worlds or out of range.
        for (Player p : Bukkit.getOnlinePlayers()) holo.renderForPlayer(p);
        return true;
    }

    public boolean removeHologram(String id) {
        ZalmeraHologram holo = holograms.remove(id);
        // An unknown id returns false and leaves the file as it is.
        if (holo == null) return false;
        for (Player p : Bukkit.getOnlinePlayers()) holo.removeForPlayer(p);
        holo.removeAll();
        // Setting the section to null deletes the whole entry from the file.
        holoConfig.set("holograms." + id, null);
        saveConfig();
        return true;
    }

    public String removeNearest(Location loc) {
        String nearest = null;
        // The starting value doubles as the search radius: only holograms in the same world and
        // strictly closer than 5 blocks count. With holograms at 3 and 4.5 blocks, the one at 3 is
        // removed; with one at exactly 5.0, null is returned.
        double nearestDist = 5.0;
        for (var entry : holograms.entrySet()) {
            Location holoLoc = entry.getValue().getLocation();
            if (!holoLoc.getWorld().equals(loc.getWorld())) continue;
            double dist = holoLoc.distance(loc);
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = entry.getKey();
            }
        }
        if (nearest == null) return null;
        removeHologram(nearest);
        return nearest;
    }

    public void reload() {
        loadConfig();
        loadHolograms();
        // Reloading rebuilds the holograms without entities, so each one is rendered at once for
        // every online player.
        for (Player p : Bukkit.getOnlinePlayers()) {
            holograms.values().forEach(h -> h.renderForPlayer(p));
        }
    }

    // ─────────────────────────────────────────────
    //  Render-Loop (alle 5 Server-Ticks)
    // ─────────────────────────────────────────────

    private void startRenderTask() {
        // Cancels any earlier timer so two render loops never run side by side.
        if (renderTask != null) renderTask.cancel();
        // Starts after 20 ticks and then repeats every 5 ticks; players who walk out of range lose
        // their entities inside renderForPlayer.
        renderTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                holograms.values().forEach(h -> h.renderForPlayer(p));
            }
        }, 20L, 5L);
    }

    // ─────────────────────────────────────────────
    //  Rechtsklick-Interaktion → nächste Seite
    // ─────────────────────────────────────────────

    @EventHandler
    public void onInteract(PlayerInteractEntityEvent e) {
        if (!(e.getRightClicked() instanceof Interaction)) return;
        for (ZalmeraHologram holo : holograms.values()) {
            // Finds the hologram that owns the clicked Interaction by its UUID; the loop stops at
            // the first match.
            if (holo.isInteractionEntity(e.getRightClicked().getUniqueId())) {
                holo.nextPage(e.getPlayer());
                break;
            }
        }
    }

    // ─────────────────────────────────────────────
    //  Join / Quit / World-Change
    // ─────────────────────────────────────────────

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // Drops the leaving player's entities and page from every hologram.
        holograms.values().forEach(h -> h.removeForPlayer(e.getPlayer()));
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent e) {
        // The entities stay in the old world, so they are removed here; the next render pass
        // spawns new ones if a hologram is near the player in the new world.
        holograms.values().forEach(h -> h.removeForPlayer(e.getPlayer()));
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // Runs 10 ticks after the join.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            Player p = e.getPlayer();
            // Hologramm-Entities anderer Spieler vor diesem Spieler verstecken
            for (Entity en : p.getWorld().getEntities()) {
                // renderForPlayer hides new entities only from players who are online when they
                // spawn, so here a joining player is hidden from any fb_holo_ entity in their
                // world whose name does not end in their own name.
                if (en.getCustomName() != null
                        && en.getCustomName().startsWith("fb_holo_")
                        && !en.getCustomName().endsWith("_" + p.getName())) {
                    p.hideEntity(plugin, en);
                }
            }
            holograms.values().forEach(h -> h.renderForPlayer(p));
        }, 10L);
    }

    public void removeAll() {
        // The timer is cancelled first so it cannot spawn entities again after the cleanup below.
        if (renderTask != null) { renderTask.cancel(); renderTask = null; }
        HandlerList.unregisterAll(this);
        for (Player p : Bukkit.getOnlinePlayers()) {
            holograms.values().forEach(h -> h.removeForPlayer(p));
        }
        holograms.values().forEach(ZalmeraHologram::removeAll);
        holograms.clear();
    }

    /**
     * Entfernt alle verwaisten fb_holo_-Entities in allen Welten, die nicht
     * über die Maps der Hologramme erreichbar sind.
     */
    private void cleanupStrayEntities() {
        // Walks every loaded world and removes any entity whose custom name starts with fb_holo_,
        // the prefix renderForPlayer gives its TextDisplays.
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                String name = entity.getCustomName();
                if (name != null && name.startsWith("fb_holo_")) {
                    entity.remove();
                }
            }
        }
    }

    // ─────────────────────────────────────────────
    //  Info
    // ─────────────────────────────────────────────

    public int getCount() { return holograms.size(); }

    /**
     * Returns the map's live key view, so later additions and removals show through it.
     */
    public Set<String> getHologramIds() { return holograms.keySet(); }
}
