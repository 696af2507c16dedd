// Stand-in of the Bukkit/Paper API: unregisters listeners from the server's plugin manager.
package org.bukkit.event;

import org.bukkit.Bukkit;

public final class HandlerList {
    private HandlerList() { }

    public static void unregisterAll(Listener listener) { Bukkit.getPluginManager().unregisterAll(listener); }
}
