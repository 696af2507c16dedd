// Stand-in of the Bukkit/Paper API: the kind of click in a PlayerInteractEvent.
package org.bukkit.event.block;

/**
 * Bukkit also has left-click, air and PHYSICAL actions.
 */
public enum Action { RIGHT_CLICK_BLOCK }
