// Stand-in of the Bukkit/Paper API: the base class of a plug-in: data folder, config.yml, logger, commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLogger;

public abstract class JavaPlugin implements Plugin {
    private final Server server;
    private final PluginDescriptionFile description;
    private final File dataFolder, configFile;
    private final URL resources;
    private final Logger logger;
    private boolean enabled;
    private FileConfiguration config;

    public JavaPlugin() {
        JavaPluginLoader.Init init = JavaPluginLoader.pending;
        if (init == null) throw new IllegalStateException("JavaPlugin requires the server's plug-in loader");
        server = init.server();
        description = init.description();
        dataFolder = init.dataFolder();
        configFile = new File(dataFolder, "config.yml");
        resources = init.resources();
        logger = new PluginLogger(this);
    }

    @Override public final String getName() { return description.getName(); }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    public final File getDataFolder() { return dataFolder; }
    @Override public final Server getServer() { return server; }
    public Logger getLogger() { return logger; }
    @Override public final boolean isEnabled() { return enabled; }

    /** Sets the flag first, then runs onEnable or onDisable, as Bukkit does. */
    protected final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    @Override public void onLoad() { }
    public void onEnable() { }
    public void onDisable() { }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return null; }

    /** The command of this plug-in with that name or alias, or null. */
    public PluginCommand getCommand(String name) {
        // The name is used as given, unlike Bukkit, which lower-cases it before both lookups.
        PluginCommand c = server.getPluginCommand(name);
        if (c == null || c.getPlugin() != this) c = server.getPluginCommand(getName().toLowerCase(Locale.ROOT) + ":" + name);
        return c != null && c.getPlugin() == this ? c : null;
    }

    /** A file packed with the plug-in (beside its plugin.yml), or null. */
    public InputStream getResource(String filename) {
        // Bukkit rejects a null filename with IllegalArgumentException, and this stub makes no
        // such check.
        if (resources == null) return null;
        try {
            URLConnection c = new URL(resources, filename).openConnection();
            c.setUseCaches(false);
            return c.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    public void saveResource(String path, boolean replace) {
        path = path.replace('\\', '/');
        File out = new File(dataFolder, path);
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException(getName() + " has no packed " + path);
            out.getParentFile().mkdirs();
            if (out.exists() && !replace) {
                logger.warning(out + " is there already; kept as it is");
                return;
            }
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Cannot write " + out, e);
        }
    }

    public void saveDefaultConfig() { if (!configFile.exists()) saveResource("config.yml", false); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /** Reads config.yml from the data folder, with the packed config.yml as defaults. */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(configFile);
        InputStream in = getResource("config.yml");
        if (in == null) return;
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            config.setDefaults(YamlConfiguration.loadConfiguration(r));
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not read the packed config.yml", e);
        }
    }
}
