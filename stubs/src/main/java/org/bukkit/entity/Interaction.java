// Stand-in of the Bukkit/Paper API: an invisible clickable box of a given width and height (no gravity).
package org.bukkit.entity;

public class Interaction extends Entity {
    private float width = 1, height = 1;

    public Interaction() { setGravity(false); }

    @Override public EntityType getType() { return EntityType.INTERACTION; }

    public void setInteractionWidth(float width) { this.width = width; }
    public void setInteractionHeight(float height) { this.height = height; }
}
