// Stand-in of the Bukkit/Paper API: an entity takes damage, cancellable.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    public enum DamageCause { ENTITY_ATTACK }

    private final double damage;
    private boolean cancelled;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        super(damagee);
        this.damage = damage;
    }

    /** No armour or effects reduce damage here, so the final damage is the damage. */
    public double getFinalDamage() { return damage; }
    @Override public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
