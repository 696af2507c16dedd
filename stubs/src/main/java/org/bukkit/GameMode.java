// Stand-in of the Bukkit/Paper API: the game modes the plug-in and the host set.
package org.bukkit;

public enum GameMode {
    SURVIVAL, ADVENTURE
}
