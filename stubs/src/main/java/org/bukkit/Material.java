// Stand-in of the Bukkit/Paper API: the block and item types the plug-in and the host use.
package org.bukkit;

public enum Material {
    AIR(true, false),
    GRASS_BLOCK(true, true),
    OAK_SIGN(true, false),
    BEACON(true, true),
    RED_STAINED_GLASS(true, true),
    BLUE_STAINED_GLASS(true, true),
    PLAYER_HEAD(true, true),
    LEATHER_HELMET(false, false),
    LEATHER_CHESTPLATE(false, false),
    LEATHER_LEGGINGS(false, false),
    LEATHER_BOOTS(false, false);

    private final boolean block, solid;

    Material(boolean block, boolean solid) { this.block = block; this.solid = solid; }

    public boolean isBlock() { return block; }
    public boolean isSolid() { return solid; }

    /** The constant with that name, ignoring case and a "minecraft:" prefix; null if there is none. */
    public static Material matchMaterial(String name) {
        String n = name.trim().toUpperCase(java.util.Locale.ROOT);
        if (n.startsWith("MINECRAFT:")) n = n.substring(10);
        try { return valueOf(n); } catch (IllegalArgumentException e) { return null; }
    }
}
