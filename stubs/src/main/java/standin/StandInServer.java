// Stand-in host: the harness used by the console host and by tests: starts a server with the plug-in and runs host lines.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class StandInServer {
    private final Host host;
    private final Plugin plugin;
    private final URLClassLoader jarLoader;
    private final HostLines lines;

    private StandInServer(Host host, Plugin plugin, URLClassLoader jarLoader) {
        this.host = host;
        this.plugin = plugin;
        this.jarLoader = jarLoader;
        this.lines = new HostLines(host);
    }

    /** A fresh server in folder; loads the plug-in from the plugin.yml found on the class path, enables it. With placeholderApi, PlaceholderAPI's stand-in is registered before the plug-in. Sets the Bukkit statics to this server (replacing any earlier one). */
    public static StandInServer start(File folder, boolean placeholderApi) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = StandInServer.class.getClassLoader();
        List<URL> ymls;
        try {
            ymls = Collections.list(loader.getResources("plugin.yml"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // A real server loads every plug-in it finds, but this takes exactly one and fails when
        // none or several are on the class path.
        if (ymls.size() != 1) throw new IllegalStateException("Expected one plugin.yml on the class path, found " + ymls);
        return start(folder, loader, ymls.get(0), null, placeholderApi);
    }

    /** Same, with the plug-in loaded from a jar file through its own class loader, as a server loads it from plugins/. */
    public static StandInServer start(File folder, File pluginJar, boolean placeholderApi) {
        URLClassLoader loader;
        try {
            loader = new URLClassLoader(new URL[]{pluginJar.toURI().toURL()}, StandInServer.class.getClassLoader());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IllegalArgumentException(pluginJar + " does not contain plugin.yml");
        return start(folder, loader, yml, loader, placeholderApi);
    }

    private static StandInServer start(File folder, ClassLoader loader, URL yml, URLClassLoader jarLoader, boolean placeholderApi) {
        Host host = new Host(folder);
        PluginDescriptionFile desc;
        try (InputStream in = open(yml)) {
            desc = new PluginDescriptionFile(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (placeholderApi) host.enablePlaceholderApi();
        Plugin plugin = host.load(desc, loader, yml);
        host.getPluginManager().enablePlugin(plugin);
        host.getLogger().info("Done: world \"world\" ready in " + folder);
        return new StandInServer(host, plugin, jarLoader);
    }

    private static InputStream open(URL url) throws IOException {
        var c = url.openConnection();
        c.setUseCaches(false);
        return c.getInputStream();
    }

    /** The enabled plug-in. */
    public Plugin plugin() { return plugin; }

    /** One console-host line (join, quit, op, "p: text", tp, sneak, sprint, use, hit, sign, click, break, place, setblock, block, wait, show, entities, tab; else a console command). */
    public void line(String line) { lines.run(line); }

    /** An online player by exact name, else null. */
    public Player player(String name) {
        Player p = host.getPlayerExact(name);
        // Bukkit's getPlayerExact ignores case, so this also requires an exact case match: "steve"
        // does not find "Steve" here.
        return p != null && p.getName().equals(name) ? p : null;
    }

    /** All that player received so far, colour codes stripped, in order; titles as "[Titel] title | subtitle", action bar as "[Actionbar] text". */
    public List<String> received(String name) { return host.received(name); }

    /** What the console sender received so far, colour codes stripped. */
    public List<String> console() { return host.console(); }

    /** Log records so far as "LEVEL message", from the plug-ins' loggers and the server's. */
    public List<String> log() { return host.log(); }

    /** Runs the scheduler and then entity physics, once per tick. */
    public void tick(int ticks) { for (int i = 0; i < ticks; i++) host.tick(); }

    /** Where printed lines go (the console host: System.out); default: nowhere. */
    public void setOutput(Consumer<String> out) { host.setOutput(out, false); }

    Host host() { return host; }

    /** Disables the plug-ins, cancels tasks, ends async threads, unregisters listeners and writes world.yml to the folder. */
    public void stop() {
        host.stop();
        if (jarLoader != null) {
            try {
                jarLoader.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
