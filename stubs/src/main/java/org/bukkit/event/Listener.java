// Stand-in of the Bukkit/Paper API: marks a class whose @EventHandler methods receive events.
package org.bukkit.event;

public interface Listener {
}
