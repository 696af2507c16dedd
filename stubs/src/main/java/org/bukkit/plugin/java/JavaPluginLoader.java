// Stand-in of the Bukkit/Paper API: creates a plug-in's main class with its description, data folder and resources.
package org.bukkit.plugin.java;

import java.io.File;
import java.net.URL;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    record Init(Server server, PluginDescriptionFile description, File dataFolder, URL resources) { }

    /** What the next JavaPlugin constructor picks up. */
    static Init pending;

    private JavaPluginLoader() { }

    /**
     * Loads desc's main class through classLoader and constructs it. Resources (config.yml) are looked up
     * relative to resources, the URL of the plug-in's plugin.yml (null: none).
     */
    public static synchronized JavaPlugin load(Server server, PluginDescriptionFile desc, ClassLoader classLoader,
                                               URL resources, File dataFolder) throws ReflectiveOperationException {
        Class<?> main = Class.forName(desc.getMain(), true, classLoader);
        // Bukkit reports this as an InvalidPluginException.
        if (!JavaPlugin.class.isAssignableFrom(main))
            throw new IllegalArgumentException(desc.getMain() + " (main in plugin.yml) is not a JavaPlugin");
        pending = new Init(server, desc, dataFolder, resources);
        try {
            return (JavaPlugin) main.getDeclaredConstructor().newInstance();
        } finally {
            pending = null;
        }
    }

    public static void setEnabled(Plugin plugin, boolean enabled) { ((JavaPlugin) plugin).setEnabled(enabled); }
}
