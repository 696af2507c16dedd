/*
 * Bootstraps the football minigame plugin. onEnable runs in a fixed order: it registers Arena for
 * config serialization, writes the default config, builds the managers and initializes Messages.
 * It then wires up the command and event listeners, hooks PlaceholderAPI if that plugin is loaded,
 * and checks for updates. onDisable stops games, saves stats and removes holograms. The getters
 * and the static instance give other code access to these shared subsystems.
 */
package de.zalmera.plugin;

import de.zalmera.plugin.arena.Arena;
import de.zalmera.plugin.arena.ArenaManager;
import de.zalmera.plugin.commands.ZalmeraCommand;
import de.zalmera.plugin.game.GameManager;
import de.zalmera.plugin.hologram.HologramManager;
import de.zalmera.plugin.listeners.BallListener;
import de.zalmera.plugin.listeners.BlockListener;
import de.zalmera.plugin.listeners.PlayerListener;
import de.zalmera.plugin.listeners.SignListener;
import de.zalmera.plugin.placeholders.ZalmeraPlaceholders;
import de.zalmera.plugin.stats.MatchHistory;
import de.zalmera.plugin.stats.StatsManager;
import de.zalmera.plugin.utils.Messages;
import de.zalmera.plugin.utils.UpdateChecker;

import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Hauptklasse des Fußball-Minigame-Plugins.
 * Initialisiert Subsysteme, Commands, Listener und die PlaceholderAPI-Integration.
 */
public class Zalmera extends JavaPlugin {

    /** SpigotMC Resource ID for update checking */
    private static final int SPIGOT_RESOURCE_ID = 132994;

    /**
     * Null until onEnable runs. Arena's constructor checks for null and falls back to fixed
     * defaults (2, 10, 300) when no instance exists.
     */
    private static Zalmera instance;
    private ArenaManager arenaManager;
    private GameManager gameManager;
    private StatsManager statsManager;
    private SignListener signListener;
    private HologramManager hologramManager;
    private MatchHistory matchHistory;

    @Override
    public void onEnable() {
        // Assigned before any subsystem is built, so their constructors can already reach the
        // plugin through getInstance.
        instance = this;

        // Register ConfigurationSerializable
        ConfigurationSerialization.registerClass(Arena.class);

        // Config generieren
        saveDefaultConfig();

        // Subsysteme initialisieren
        arenaManager = new ArenaManager(this);
        gameManager = new GameManager(this);
        statsManager = new StatsManager(this);
        // Created here instead of inside registerListeners, so the object returned by
        // getSignListener is the same one registered for events.
        signListener = new SignListener(this);
        hologramManager = new HologramManager(this);
        matchHistory = new MatchHistory(this);

        // Messages initialisieren
        Messages.init(this);

        // Commands registrieren
        registerCommands();

        // Listener registrieren
        registerListeners();

        // PlaceholderAPI-Integration
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // The expansion is only constructed inside this branch, so it never exists unless
            // PlaceholderAPI is loaded.
            new ZalmeraPlaceholders(this).register();
            getLogger().info("[Zalmera] PlaceholderAPI-Integration aktiviert!");
        } else {
            getLogger().info("[Zalmera] PlaceholderAPI nicht gefunden – Platzhalter deaktiviert.");
        }

        getLogger().info("\u26BD Fu\u00DFball-Plugin v" + getDescription().getVersion() + " gestartet!");

        // Update-Check
        new UpdateChecker(this, SPIGOT_RESOURCE_ID).getVersion(latestVersion -> {
            // Uses plain string equality, so any mismatch counts as an update. For example,
            // installed "1.2" with reported "1.1" still logs the new-version warning.
            if (getDescription().getVersion().equals(latestVersion)) {
                getLogger().info("[Zalmera] Plugin ist aktuell (v" + latestVersion + ").");
            } else {
                getLogger().warning("[Zalmera] Neue Version verf\u00fcgbar: v" + latestVersion
                        + " (installiert: v" + getDescription().getVersion() + ")");
                getLogger().warning("[Zalmera] Download: https://www.spigotmc.org/resources/"
                        + SPIGOT_RESOURCE_ID);
            }
        });
    }

    @Override
    public void onDisable() {
        // Each step checks its manager for null, so a partly finished onEnable does not cause a
        // NullPointerException here. Games are stopped before the stats are saved.
        if (gameManager != null) gameManager.stopAllGames();
        if (statsManager != null) statsManager.save();
        if (hologramManager != null) hologramManager.removeAll();
        getLogger().info("\u26BD Fu\u00DFball-Plugin gestoppt!");
    }

    private void registerCommands() {
        ZalmeraCommand cmd = new ZalmeraCommand(this);
        // getCommand returns null if "zalmera" is not declared in the plugin descriptor, which
        // would make enabling fail here.
        getCommand("zalmera").setExecutor(cmd);
        // One ZalmeraCommand object acts as both the executor and the tab completer.
        getCommand("zalmera").setTabCompleter(cmd);
    }

    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new BallListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(
                new BlockListener(this), this);
        // Registers the existing field rather than a new instance, so the event system and
        // getSignListener share one listener and its state.
        getServer().getPluginManager().registerEvents(signListener, this);
    }

    /**
     * Returns null if called before onEnable has run.
     */
    public static Zalmera getInstance() { return instance; }
    public ArenaManager getArenaManager() { return arenaManager; }
    public GameManager getGameManager() { return gameManager; }
    public StatsManager getStatsManager() { return statsManager; }
    public SignListener getSignListener() { return signListener; }
    public HologramManager getHologramManager() { return hologramManager; }
    public MatchHistory getMatchHistory() { return matchHistory; }
}
