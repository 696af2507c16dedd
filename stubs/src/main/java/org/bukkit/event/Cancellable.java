// Stand-in of the Bukkit/Paper API: an event a handler may cancel.
package org.bukkit.event;

/**
 * Bukkit's interface also declares setCancelled(boolean).
 */
public interface Cancellable {
    boolean isCancelled();
}
