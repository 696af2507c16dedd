// Stand-in of the Bukkit/Paper API: a stack of items with a type and meta data.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }

    /** A copy of the meta, of the kind the type has (skull, leather armour, plain); null for AIR. */
    public ItemMeta getItemMeta() {
        if (meta != null) return meta.clone();
        return switch (type) {
            case AIR -> null;
            case PLAYER_HEAD -> new SkullMeta();
            case LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS -> new LeatherArmorMeta();
            // Other types get plain ItemMeta; Bukkit gives some, such as firework rockets, a
            // FireworkMeta.
            default -> new ItemMeta();
        };
    }

    public boolean setItemMeta(ItemMeta meta) { this.meta = meta == null ? null : meta.clone(); return true; }

    @Override public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
}
