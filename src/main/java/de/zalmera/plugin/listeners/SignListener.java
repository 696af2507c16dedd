/*
 * Manages join and spectator signs for arenas. A sign whose first line is a known tag and whose
 * second line names an existing arena is rewritten into a formatted sign, and its block position
 * is registered. Right-clicking a registered sign joins or spectates that arena, and breaking it
 * unregisters it. The signs map holds every registration, keyed by "world;x;y;z" with values of
 * "join:" or "spec:" plus the arena name, and each change is written straight to signs.yml.
 * refreshSignsForArena redraws every sign of one arena and is called after a join here.
 */
package de.zalmera.plugin.listeners;

import de.zalmera.plugin.Zalmera;
import de.zalmera.plugin.arena.Arena;
import de.zalmera.plugin.game.Game;
import de.zalmera.plugin.utils.MessageUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Join- und Zuschauer-Schilder für Zalmera-Arenen.
 *
 * Join-Schild:
 * ┌──────────────┐
 * │ [⚽]          │  Zeile 0
 * │ ArenaName    │  Zeile 1
 * │ ● 3/10       │  Zeile 2
 * │ Joinen       │  Zeile 3
 * └──────────────┘
 *
 * Zuschauer-Schild:
 * ┌──────────────┐
 * │ [👁]          │  Zeile 0
 * │ ArenaName    │  Zeile 1
 * │ ● 3/10       │  Zeile 2
 * │ Zuschauen    │  Zeile 3
 * └──────────────┘
 */
public class SignListener implements Listener {

    /**
     * The plain tags are matched case-insensitively against the typed first line; the _FMT forms
     * replace them on the finished sign.
     */
    private static final String TAG_JOIN = "[Zalmera]";
    private static final String TAG_JOIN_FMT = "§8[§e⚽§8]";
    private static final String TAG_SPEC = "[ZalmeraSpec]";
    private static final String TAG_SPEC_FMT = "§8[§b👁§8]";

    private final Zalmera plugin;
    /** location-key → "join:ArenaName" oder "spec:ArenaName" */
    private final Map<String, String> signs = new HashMap<>();
    private final File signFile;
    /**
     * Kept after loading so saveSigns can rewrite it; the constructor loads before anything can
     * save.
     */
    private FileConfiguration signConfig;

    public SignListener(Zalmera plugin) {
        this.plugin = plugin;
        this.signFile = new File(plugin.getDataFolder(), "signs.yml");
        loadSigns();
    }

    // ── Persistenz ───────────────────────────────────────────────────────────

    private void loadSigns() {
        // A missing file is created empty; a failure to create it is only printed.
        if (!signFile.exists()) {
            try { signFile.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        }
        signConfig = YamlConfiguration.loadConfiguration(signFile);
        signs.clear();
        if (signConfig.contains("signs")) {
            // Only direct children of "signs" are read, one per registered sign.
            for (String key : signConfig.getConfigurationSection("signs").getKeys(false)) {
                String val = signConfig.getString("signs." + key);
                // Abwärtskompatibilität: altes Format ohne Prefix
                if (val != null && !val.startsWith("join:") && !val.startsWith("spec:")) {
                    // An unprefixed value is treated as a join sign, e.g. "Stadium" becomes
                    // "join:Stadium".
                    val = "join:" + val;
                }
                signs.put(key, val);
            }
        }
        plugin.getLogger().info("[Zalmera] " + signs.size() + " Schilder geladen.");
    }

    private void saveSigns() {
        // The whole section is cleared first so removed signs do not linger in the file.
        signConfig.set("signs", null);
        for (Map.Entry<String, String> e : signs.entrySet()) {
            signConfig.set("signs." + e.getKey(), e.getValue());
        }
        try { signConfig.save(signFile); } catch (IOException e) { e.printStackTrace(); }
    }

    private String locKey(Location l) {
        // Uses block coordinates, so every position inside one block gives the same key, e.g.
        // "world;10;64;-3".
        return l.getWorld().getName() + ";" + l.getBlockX() + ";" + l.getBlockY() + ";" + l.getBlockZ();
    }

    // ── Schild erstellen ─────────────────────────────────────────────────────

    @EventHandler
    public void onSignChange(SignChangeEvent event) {
        String line0 = event.getLine(0);
        if (line0 == null) return;

        boolean isJoin = line0.equalsIgnoreCase(TAG_JOIN);
        boolean isSpec = line0.equalsIgnoreCase(TAG_SPEC);
        // Signs without either tag are left alone.
        if (!isJoin && !isSpec) return;

        Player player = event.getPlayer();
        if (!player.hasPermission("zalmera.admin")) {
            player.sendMessage(MessageUtil.error("Keine Berechtigung für Fußball-Schilder!"));
            // Cancelling the change event keeps the typed text from being applied.
            event.setCancelled(true);
            return;
        }

        String arenaName = event.getLine(1);
        if (arenaName == null || arenaName.isEmpty()) {
            player.sendMessage(MessageUtil.error("Zeile 2 muss den Arena-Namen enthalten!"));
            event.setCancelled(true);
            return;
        }

        // Looked up by the typed name; the stored and displayed name comes from arena.getName(),
        // which may differ from what was typed.
        Arena arena = plugin.getArenaManager().getArena(arenaName);
        if (arena == null) {
            player.sendMessage(MessageUtil.error("Arena §e" + arenaName + " §cnicht gefunden!"));
            event.setCancelled(true);
            return;
        }

        String key = locKey(event.getBlock().getLocation());

        if (isJoin) {
            event.setLine(0, TAG_JOIN_FMT);
            event.setLine(1, "§e" + arena.getName());
            event.setLine(2, buildStatusLine(arena));
            event.setLine(3, "§7Joinen");
            signs.put(key, "join:" + arena.getName());
            player.sendMessage(MessageUtil.success("Join-Schild für §e" + arena.getName() + " §aerstellt!"));
        } else {
            event.setLine(0, TAG_SPEC_FMT);
            event.setLine(1, "§b" + arena.getName());
            event.setLine(2, buildStatusLine(arena));
            event.setLine(3, "§7Zuschauen");
            signs.put(key, "spec:" + arena.getName());
            player.sendMessage(MessageUtil.success("Zuschauer-Schild für §e" + arena.getName() + " §aerstellt!"));
        }
        // Saved after each creation so the sign survives a restart.
        saveSigns();
    }

    // ── Rechtsklick → Join / Spectate ────────────────────────────────────────

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Block block = event.getClickedBlock();
        if (block == null || !(block.getState() instanceof Sign)) return;

        String key = locKey(block.getLocation());
        // Unregistered signs keep their normal behaviour.
        if (!signs.containsKey(key)) return;

        event.setCancelled(true);
        Player player = event.getPlayer();
        String stored = signs.get(key);
        boolean isSpec = stored.startsWith("spec:");
        // Takes everything after the first colon, e.g. "spec:Stadium" gives "Stadium"; old
        // unprefixed entries were already normalised on load.
        String arenaName = stored.substring(stored.indexOf(':') + 1);

        Arena arena = plugin.getArenaManager().getArena(arenaName);
        if (arena == null) {
            player.sendMessage(MessageUtil.error("Arena nicht gefunden!"));
            // A sign pointing at a missing arena is unregistered and saved, though the sign block
            // itself stays.
            signs.remove(key);
            saveSigns();
            return;
        }

        if (isSpec) {
            // Zuschauer-Schild: als Zuschauer beitreten
            if (plugin.getGameManager().isInAnyGame(player)) {
                player.sendMessage(MessageUtil.error("Verlasse zuerst dein aktuelles Spiel!"));
                return;
            }
            // Spectating needs an existing game; no game is created here.
            Game game = plugin.getGameManager().getGame(arenaName);
            if (game == null) {
                player.sendMessage(MessageUtil.error("Kein laufendes Spiel in §e" + arenaName + "§c!"));
                return;
            }
            game.addSpectator(player);
        } else {
            // Join-Schild: Spieler dem Spiel hinzufügen
            if (!arena.isSetupComplete()) {
                player.sendMessage(MessageUtil.error("Diese Arena ist noch nicht fertig eingerichtet!"));
                return;
            }
            if (plugin.getGameManager().isInGame(player)) {
                player.sendMessage(MessageUtil.error("Du bist bereits in einem Spiel!"));
                return;
            }
            Game game = plugin.getGameManager().createGame(arena);
            game.addPlayer(player);
            // Redraws this arena's signs so the new player count shows.
            refreshSignsForArena(arenaName);
        }
    }

    // ── Schild zerstören ─────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        // Any broken block is checked, but only registered sign locations are unregistered; a
        // break that another listener cancelled leaves the sign in place and registered.
        String key = locKey(event.getBlock().getLocation());
        if (signs.containsKey(key)) {
            signs.remove(key);
            saveSigns();
            event.getPlayer().sendMessage(MessageUtil.info("Fußball-Schild entfernt."));
        }
    }

    // ── Aktualisierung ────────────────────────────────────────────────────────

    public void refreshSignsForArena(String arenaName) {
        // Arena names match case-insensitively. Each matching sign is fully redrawn, not just its
        // status line, and is silently skipped if its world is not loaded, its block is no longer
        // a sign or the arena is gone.
        for (Map.Entry<String, String> entry : signs.entrySet()) {
            String stored = entry.getValue();
            String signArena = stored.substring(stored.indexOf(':') + 1);
            if (!signArena.equalsIgnoreCase(arenaName)) continue;

            boolean isSpec = stored.startsWith("spec:");
            Location loc = keyToLocation(entry.getKey());
            if (loc == null) continue;
            Block block = loc.getBlock();
            if (!(block.getState() instanceof Sign sign)) continue;

            Arena arena = plugin.getArenaManager().getArena(arenaName);
            if (arena == null) continue;

            if (isSpec) {
                sign.setLine(0, TAG_SPEC_FMT);
                sign.setLine(1, "§b" + arena.getName());
                sign.setLine(2, buildStatusLine(arena));
                sign.setLine(3, "§7Zuschauen");
            } else {
                sign.setLine(0, TAG_JOIN_FMT);
                sign.setLine(1, "§e" + arena.getName());
                sign.setLine(2, buildStatusLine(arena));
                sign.setLine(3, "§7Joinen");
            }
            // Pushes the changed lines to the block in the world.
            sign.update();
        }
    }

    /**
     * Without a game the line shows a green dot and 0 players; e.g. a RUNNING game with 3 players
     * in an arena with a maximum of 10 gives a red dot and "3/10".
     */
    private String buildStatusLine(Arena arena) {
        Game game = plugin.getGameManager().getGame(arena.getName());
        if (game == null) {
            return "§a● §70/" + arena.getMaxPlayers();
        }

        int players = game.getAllPlayers().size();
        // The switch expression has no default, so it must list every GameState constant or it
        // will not compile.
        String dot = switch (game.getState()) {
            case WAITING -> "§a●";
            case STARTING -> "§e●";
            case RUNNING, GOAL -> "§c●";
            case HALFTIME, OVERTIME, PENALTY -> "§6●";
            case ENDING -> "§7●";
        };
        return dot + " §7" + players + "/" + arena.getMaxPlayers();
    }

    private Location keyToLocation(String key) {
        try {
            // Reverses locKey; a malformed key or non-numeric part lands in the catch and yields
            // null, as does a world that is not loaded.
            String[] p = key.split(";");
            World world = Bukkit.getWorld(p[0]);
            if (world == null) return null;
            return new Location(world, Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]));
        } catch (Exception e) {
            return null;
        }
    }
}
