// Stand-in of the Bukkit/Paper API: the meta of a firework rocket: its effects and power.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.FireworkEffect;

public class FireworkMeta extends ItemMeta {
    private List<FireworkEffect> effects = new ArrayList<>();
    private int power = 1;

    /**
     * Takes null here; Bukkit rejects a null effect.
     */
    public void addEffect(FireworkEffect effect) { effects.add(effect); }
    public int getPower() { return power; }

    public void setPower(int power) {
        if (power < 0 || power > 255) throw new IllegalArgumentException("Power must be between 0 and 255");
        this.power = power;
    }

    @Override public FireworkMeta clone() {
        FireworkMeta copy = (FireworkMeta) super.clone();
        copy.effects = new ArrayList<>(effects);
        return copy;
    }
}
