// Stand-in host: the server behind the Bukkit API (players, world, plug-ins, commands, ticks) and what it records.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

public final class Host implements Server {
    private final File folder;
    private final Logger logger = new Logger("Server", null) { };
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final List<String> console = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, List<String>> received = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile Consumer<String> out = line -> { };
    private final World world = new World("world", this);
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> ops = new LinkedHashSet<>();
    private final PluginManager pluginManager = new PluginManager(logger);
    private final BukkitScheduler scheduler = new BukkitScheduler(logger);
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final List<BossBar> bossBars = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final ConsoleCommandSender consoleSender = new ConsoleCommandSender(this::toConsole);

    /** A server in folder; it becomes the one Bukkit's statics use. Operators are kept in folder/ops.txt, the blocks set in folder/world.yml. */
    public Host(File folder) {
        this.folder = folder;
        folder.mkdirs();
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.ALL);
        logger.addHandler(new LogSink());
        File opsFile = new File(folder, "ops.txt");
        try {
            if (opsFile.exists())
                for (String l : Files.readAllLines(opsFile.toPath(), StandardCharsets.UTF_8)) if (!l.isBlank()) ops.add(l.strip().toLowerCase(Locale.ROOT));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        world.loadChunk(0, 0);
        world.loadBlocks(new File(folder, "world.yml"));
        Bukkit.setServer(this);
    }

    private final class LogSink extends Handler {
        private final SimpleFormatter formatter = new SimpleFormatter();

        @Override public void publish(LogRecord r) {
            String msg = formatter.formatMessage(r);
            if (r.getThrown() != null) {
                StringWriter w = new StringWriter();
                r.getThrown().printStackTrace(new PrintWriter(w));
                msg += "\n" + w.toString().stripTrailing();
            }
            log.add(r.getLevel().getName() + " " + msg);
            print("[" + r.getLevel().getName() + "] " + msg);
        }

        @Override public void flush() { }
        @Override public void close() { }
    }

    // ----- what is printed and recorded -----

    private final List<String> printed = new ArrayList<>();

    /** Where printed lines go from now on; with replay, every line printed so far goes there first. */
    public synchronized void setOutput(Consumer<String> out, boolean replay) {
        this.out = out == null ? line -> { } : out;
        if (replay) printed.forEach(this.out);
    }

    public synchronized void print(String line) {
        printed.add(line);
        out.accept(line);
    }

    /** Something a player receives: recorded without colour codes and printed as "[name] text". */
    public void deliver(Player player, String text) {
        String plain = ChatColor.stripColor(text == null ? "null" : text);
        received.computeIfAbsent(player.getName(), k -> Collections.synchronizedList(new ArrayList<>())).add(plain);
        print("[" + player.getName() + "] " + plain);
    }

    private void toConsole(String text) {
        String plain = ChatColor.stripColor(text == null ? "null" : text);
        console.add(plain);
        print("[Console] " + plain);
    }

    public List<String> received(String name) {
        List<String> list = received.get(name);
        if (list == null) return List.of();
        synchronized (list) { return List.copyOf(list); }
    }

    public List<String> console() { synchronized (console) { return List.copyOf(console); } }

    public List<String> log() { synchronized (log) { return List.copyOf(log); } }

    // ----- players and permissions -----

    /** Connects a player at the world spawn (SURVIVAL, full health and food) and fires PlayerJoinEvent. */
    public Player join(String name) {
        // A second login under an online name is refused with an exception here, whereas a real
        // server disconnects the earlier session and lets the new one in.
        if (getPlayerExact(name) != null) throw new IllegalArgumentException(name + " is already online");
        Player p = new Player(this, name, world.getSpawnLocation());
        players.put(name.toLowerCase(Locale.ROOT), p);
        logger.info(name + " joined the game");
        // Only PlayerJoinEvent is fired; the pre-login and login events a Bukkit server fires
        // before it never happen here.
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    /** Fires PlayerQuitEvent (the player is still online meanwhile), then disconnects the player. */
    public void quit(Player p) {
        pluginManager.callEvent(new PlayerQuitEvent(p));
        players.remove(p.getName().toLowerCase(Locale.ROOT));
        for (BossBar bar : bossBars) bar.removePlayer(p);
        logger.info(p.getName() + " left the game");
    }

    public boolean isOnline(Player p) { return players.get(p.getName().toLowerCase(Locale.ROOT)) == p; }

    public boolean isOp(String name) { return ops.contains(name.toLowerCase(Locale.ROOT)); }

    public void setOp(String name, boolean op) {
        boolean changed = op ? ops.add(name.toLowerCase(Locale.ROOT)) : ops.remove(name.toLowerCase(Locale.ROOT));
        if (!changed) return;
        try {
            // Operators are stored as lower-cased names, one per line, unlike a Bukkit server,
            // which keeps them by UUID in ops.json.
            Files.write(new File(folder, "ops.txt").toPath(), ops, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Operators hold every permission; others those whose declared default allows a non-operator. */
    public boolean hasPermission(Player p, String permission) {
        // Operators pass every check here, even for a permission whose default is not op, which
        // Bukkit denies to operators; no attachment or child permission is looked at.
        if (isOp(p.getName())) return true;
        Permission perm = pluginManager.getPermission(permission);
        return perm != null && perm.getDefault().getValue(false);
    }

    // ----- plug-ins and commands -----

    /** Creates the plug-in's main class, registers it and its commands, and runs onLoad. */
    public Plugin load(PluginDescriptionFile desc, ClassLoader classLoader, URL pluginYml) {
        logger.info("Loading plug-in " + desc.getFullName());
        Plugin plugin;
        try {
            plugin = JavaPluginLoader.load(this, desc, classLoader, pluginYml, new File(new File(folder, "plugins"), desc.getName()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load " + desc.getFullName(), e);
        }
        pluginManager.addPlugin(plugin);
        desc.getCommands().forEach((name, map) -> registerCommand(plugin, name, map));
        plugin.onLoad();
        return plugin;
    }

    private void registerCommand(Plugin plugin, String name, Map<String, Object> map) {
        PluginCommand c = new PluginCommand(name, plugin);
        if (map.get("description") != null) c.setDescription(map.get("description").toString());
        if (map.get("usage") != null) c.setUsage(map.get("usage").toString());
        if (map.get("permission") != null) c.setPermission(map.get("permission").toString());
        c.setAliases(PluginDescriptionFile.strings(map.get("aliases")));
        String prefix = plugin.getName().toLowerCase(Locale.ROOT) + ":";
        for (String label : concat(name, c.getAliases())) {
            commands.putIfAbsent(label.toLowerCase(Locale.ROOT), c);
            commands.putIfAbsent(prefix + label.toLowerCase(Locale.ROOT), c);
        }
    }

    private static List<String> concat(String first, List<String> rest) {
        List<String> all = new ArrayList<>(List.of(first));
        all.addAll(rest);
        return all;
    }

    /** Loads PlaceholderAPI's stand-in (it has no plugin.yml of its own) and enables it. */
    public Plugin enablePlaceholderApi() {
        Plugin p = load(new PluginDescriptionFile(new StringReader(PlaceholderAPIPlugin.DESCRIPTION)),
                PlaceholderAPIPlugin.class.getClassLoader(), null);
        pluginManager.enablePlugin(p);
        return p;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        if (sender instanceof Player p) logger.info(p.getName() + " runs /" + line);
        String[] parts = line.split(" ");
        String label = parts[0].toLowerCase(Locale.ENGLISH);
        PluginCommand c = commands.get(label);
        if (c == null) {
            // The reply here is the stub's own text rather than the server's configured
            // unknown-command message.
            sender.sendMessage("No such command: /" + label);
            return false;
        }
        try {
            c.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "/" + line + " failed in " + c.getPlugin().getDescription().getFullName(), t);
            sender.sendMessage(ChatColor.RED + "The command failed; the server log has the error.");
        }
        return true;
    }

    /** Completions for a partly typed command line, as a client's tab key asks for them. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        int space = line.indexOf(' ');
        if (space < 0) {
            List<String> labels = new ArrayList<>();
            for (String l : commands.keySet()) if (!l.contains(":") && l.startsWith(line.toLowerCase(Locale.ROOT))) labels.add(l);
            return labels;
        }
        String label = line.substring(0, space).toLowerCase(Locale.ENGLISH);
        PluginCommand c = commands.get(label);
        if (c == null) return List.of();
        try {
            return c.tabComplete(sender, label, line.substring(space + 1).split(" ", -1));
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Tab completion of " + commandLine + " for " + sender.getName() + " failed", t);
            return List.of();
        }
    }

    // ----- time -----

    /** One server tick: due tasks first, then entity movement. */
    public void tick() {
        scheduler.tick();
        world.tickEntities();
    }

    /** Disables the plug-ins (last loaded first), cancels all tasks, ends async threads and saves the world's blocks. */
    public void stop() {
        List<Plugin> all = new ArrayList<>(List.of(pluginManager.getPlugins()));
        Collections.reverse(all);
        for (Plugin p : all) pluginManager.disablePlugin(p);
        for (Plugin p : all) pluginManager.unregisterAll(p);
        scheduler.shutdown();
        world.saveBlocks(new File(folder, "world.yml"));
        logger.info("Server stopped");
    }

    // ----- Server -----

    @Override public Logger getLogger() { return logger; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public ConsoleCommandSender getConsoleSender() { return consoleSender; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }

    @Override public Player getPlayer(UUID id) {
        for (Player p : players.values()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    @Override public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        String prefix = name.toLowerCase(Locale.ROOT);
        Player best = null;
        for (Player p : players.values()) {
            if (!p.getName().toLowerCase(Locale.ROOT).startsWith(prefix)) continue;
            if (best == null || p.getName().length() < best.getName().length()) best = p;
        }
        return best;
    }

    @Override public Player getPlayerExact(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }
    @Override public World getWorld(String name) { return world.getName().equalsIgnoreCase(name) ? world : null; }
    @Override public List<World> getWorlds() { return List.of(world); }

    /**
     * Unlike Bukkit, which keeps no list of bars made this way, each bar is recorded for good, so
     * quit can take a leaving player off every bar and bossBars can list them.
     */
    @Override public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        BossBar bar = new BossBar(title, color, style);
        bossBars.add(bar);
        return bar;
    }

    /** Every boss bar created so far. */
    public List<BossBar> bossBars() { return new ArrayList<>(bossBars); }

    @Override public PlayerProfile createPlayerProfile(UUID uniqueId, String name) { return new PlayerProfile(uniqueId, name); }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }
}
