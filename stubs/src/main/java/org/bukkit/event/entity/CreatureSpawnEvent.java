// Stand-in of the Bukkit/Paper API: why a creature spawns (the reason is passed to World.spawn).
package org.bukkit.event.entity;

public final class CreatureSpawnEvent {
    /**
     * Bukkit lists many more spawn reasons.
     */
    public enum SpawnReason { CUSTOM }

    private CreatureSpawnEvent() { }
}
