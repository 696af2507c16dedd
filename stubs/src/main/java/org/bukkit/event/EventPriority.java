// Stand-in of the Bukkit/Paper API: the order handlers run in, NORMAL before HIGH.
package org.bukkit.event;

public enum EventPriority { NORMAL, HIGH }
