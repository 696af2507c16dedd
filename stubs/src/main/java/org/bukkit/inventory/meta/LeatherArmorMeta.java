// Stand-in of the Bukkit/Paper API: the meta of leather armour, holding its colour.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public class LeatherArmorMeta extends ItemMeta {
    /** The colour of undyed leather. */
    private Color color = Color.fromRGB(0xA0, 0x65, 0x40);

    public Color getColor() { return color; }
    public void setColor(Color color) { this.color = color == null ? Color.fromRGB(0xA0, 0x65, 0x40) : color; }
}
