// Stand-in of the Bukkit/Paper API: boss bar styles.
package org.bukkit.boss;

/**
 * Bukkit also has the SEGMENTED styles.
 */
public enum BarStyle { SOLID }
