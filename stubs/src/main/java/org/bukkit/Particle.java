// Stand-in of the Bukkit/Paper API: the particles the plug-in spawns (spawned as no-ops here).
package org.bukkit;

public enum Particle {
    FLAME, POOF
}
