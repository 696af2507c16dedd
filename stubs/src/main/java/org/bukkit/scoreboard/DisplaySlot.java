// Stand-in of the Bukkit/Paper API: where an objective is shown.
package org.bukkit.scoreboard;

/**
 * Only SIDEBAR here; Bukkit also has slots such as PLAYER_LIST and BELOW_NAME.
 */
public enum DisplaySlot { SIDEBAR }
