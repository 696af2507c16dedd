// Stand-in of the Bukkit/Paper API: the kinds of entity the host can hold.
package org.bukkit.entity;

public enum EntityType {
    PLAYER(Player.class), ARMOR_STAND(ArmorStand.class), TEXT_DISPLAY(TextDisplay.class),
    INTERACTION(Interaction.class), FIREWORK_ROCKET(Firework.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) { this.entityClass = entityClass; }

    public Class<? extends Entity> getEntityClass() { return entityClass; }
}
