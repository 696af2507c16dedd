// Stand-in of the Bukkit/Paper API: a player's 36 storage slots plus the armour slots.
package org.bukkit.inventory;

public class PlayerInventory extends EntityEquipment {
    private final ItemStack[] contents = new ItemStack[36];

    public ItemStack getItem(int slot) { return contents[slot]; }
    public void setItem(int slot, ItemStack item) { contents[slot] = item == null ? null : item.clone(); }
    public ItemStack[] getContents() { return contents.clone(); }

    /** Empties the storage slots and the armour slots. */
    @Override public void clear() {
        super.clear();
        java.util.Arrays.fill(contents, null);
    }
}
