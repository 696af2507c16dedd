// Stand-in of the Bukkit/Paper API: a loaded plug-in as the server sees it.
package org.bukkit.plugin;

import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.TabCompleter;

public interface Plugin extends CommandExecutor, TabCompleter {
    String getName();
    PluginDescriptionFile getDescription();
    Server getServer();
    boolean isEnabled();
    void onLoad();
}
