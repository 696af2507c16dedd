// Stand-in of the Bukkit/Paper API: a plug-in's logger, named after the plug-in, writing where the server's logger writes.
package org.bukkit.plugin;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adds no [name] prefix, unlike Bukkit.
 */
public class PluginLogger extends Logger {
    public PluginLogger(Plugin plugin) {
        super(plugin.getDescription().getName(), null);
        setUseParentHandlers(false);
        setLevel(Level.ALL);
        for (Handler h : plugin.getServer().getLogger().getHandlers()) addHandler(h);
    }
}
