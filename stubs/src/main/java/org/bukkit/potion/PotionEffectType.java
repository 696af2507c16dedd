// Stand-in of the Bukkit/Paper API: a kind of potion effect.
package org.bukkit.potion;

public final class PotionEffectType {
    public static final PotionEffectType SPEED = new PotionEffectType("speed");
    public static final PotionEffectType SLOWNESS = new PotionEffectType("slowness");

    private final String name;

    private PotionEffectType(String name) { this.name = name; }

    public String getName() { return name; }

    @Override public String toString() { return name; }
}
