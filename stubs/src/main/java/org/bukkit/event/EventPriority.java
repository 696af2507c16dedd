// Stand-in of the Bukkit/Paper API: the order handlers run in, NORMAL before HIGH before MONITOR.
package org.bukkit.event;

/**
 * Bukkit also has LOWEST, LOW and HIGHEST.
 */
public enum EventPriority { NORMAL, HIGH, MONITOR }
