// Stand-in of the Bukkit/Paper API: a player's inventory (here only its armour slots).
package org.bukkit.inventory;

/**
 * Bukkit's PlayerInventory extends Inventory and is no EntityEquipment, but here it is one.
 */
public class PlayerInventory extends EntityEquipment {
}
