// Stand-in of the Bukkit/Paper API: the armour and hand items a living entity wears.
package org.bukkit.inventory;

public class EntityEquipment {
    private ItemStack helmet, chestplate, leggings, boots;

    public ItemStack getHelmet() { return helmet; }
    public void setHelmet(ItemStack item) { helmet = copy(item); }
    public ItemStack getChestplate() { return chestplate; }
    public void setChestplate(ItemStack item) { chestplate = copy(item); }
    public ItemStack getLeggings() { return leggings; }
    public void setLeggings(ItemStack item) { leggings = copy(item); }
    public ItemStack getBoots() { return boots; }
    public void setBoots(ItemStack item) { boots = copy(item); }

    /**
     * Empties only the four armour slots; Bukkit's clear also empties both hands.
     */
    public void clear() { helmet = chestplate = leggings = boots = null; }

    private static ItemStack copy(ItemStack item) { return item == null ? null : item.clone(); }
}
