// Stand-in of the Bukkit/Paper API: an active effect of a type (nothing in the stand-in gives one).
package org.bukkit.potion;

/**
 * Abstract here; Bukkit's PotionEffect is a concrete class with public constructors.
 */
public abstract class PotionEffect {
    public abstract PotionEffectType getType();
}
