// Stand-in of the Bukkit/Paper API: boss bar colours.
package org.bukkit.boss;

/**
 * Bukkit also has PINK, BLUE, PURPLE and WHITE.
 */
public enum BarColor { GREEN, YELLOW, RED }
