// Stand-in of the Bukkit/Paper API: a kind of potion effect.
package org.bukkit.potion;

public final class PotionEffectType {
    /**
     * No instances exist here; Bukkit provides constants such as SPEED.
     */
    private PotionEffectType() { }
}
