// Stand-in of the Bukkit/Paper API: an entity with health, potion effects and equipment.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public abstract class LivingEntity extends Entity implements ProjectileSource {
    private double health = 20, maxHealth = 20;
    private boolean collidable = true;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final EntityEquipment equipment;

    protected LivingEntity(EntityEquipment equipment) { this.equipment = equipment; }

    protected LivingEntity(UUID uuid, EntityEquipment equipment) { super(uuid); this.equipment = equipment; }

    public double getHealth() { return health; }

    public void setHealth(double health) {
        if (health < 0 || health > maxHealth)
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth + "(" + health + ")");
        this.health = health;
    }

    /**
     * Fixed at 20 here; Bukkit reads the max-health attribute, which can change.
     */
    public double getMaxHealth() { return maxHealth; }

    /** Takes that much health, not below zero. */
    public void damage(double amount) { health = Math.max(0, health - amount); }

    /**
     * Always empty here, since nothing adds effects, unlike Bukkit.
     */
    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    public void setCollidable(boolean collidable) { this.collidable = collidable; }

    public EntityEquipment getEquipment() { return equipment; }
}
