// Stand-in of the Bukkit/Paper API: the kinds of entity the host can hold.
package org.bukkit.entity;

/**
 * Five kinds only; Bukkit's enum names every entity type.
 */
public enum EntityType {
    PLAYER, ARMOR_STAND, TEXT_DISPLAY, INTERACTION, FIREWORK_ROCKET
}
