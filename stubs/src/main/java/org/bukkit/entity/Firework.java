// Stand-in of the Bukkit/Paper API: a firework rocket; it does nothing but vanish after its flight time.
package org.bukkit.entity;

import org.bukkit.inventory.meta.FireworkMeta;

public class Firework extends Projectile {
    private FireworkMeta meta = new FireworkMeta();
    private int age;

    public Firework() { setGravity(false); }

    @Override public EntityType getType() { return EntityType.FIREWORK_ROCKET; }

    public FireworkMeta getFireworkMeta() { return meta.clone(); }
    public void setFireworkMeta(FireworkMeta meta) { this.meta = meta.clone(); }

    /** Flies for 10 ticks per power level plus 10, then is gone. */
    @Override public void tickPhysics() {
        // Fixed flight time; Minecraft adds a random 0 to 11 ticks.
        if (++age > 10 + 10 * meta.getPower()) remove();
    }
}
