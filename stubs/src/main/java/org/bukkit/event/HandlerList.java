// Stand-in of the Bukkit/Paper API: unregisters listeners from the server's plugin manager.
package org.bukkit.event;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class HandlerList {
    private HandlerList() { }

    public static void unregisterAll(Listener listener) { Bukkit.getPluginManager().unregisterAll(listener); }

    public static void unregisterAll(Plugin plugin) { Bukkit.getPluginManager().unregisterAll(plugin); }
}
