// Stand-in of the Bukkit/Paper API: why a creature spawns (the reason is passed to World.spawn).
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;

public class CreatureSpawnEvent extends EntityEvent {
    public enum SpawnReason { CUSTOM }

    private final SpawnReason reason;

    public CreatureSpawnEvent(LivingEntity entity, SpawnReason reason) { super(entity); this.reason = reason; }

    public SpawnReason getSpawnReason() { return reason; }
}
