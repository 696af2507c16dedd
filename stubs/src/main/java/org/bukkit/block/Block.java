// Stand-in of the Bukkit/Paper API: a view of one block position in a world; its type lives in the world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }

    public Material getType() { return world.typeAt(x, y, z); }
    public void setType(Material type) { setType(type, true); }
    /**
     * applyPhysics is ignored here; Bukkit applies physics updates when it is true.
     */
    public void setType(Material type, boolean applyPhysics) { world.setTypeAt(x, y, z, type); }

    public Block getRelative(int dx, int dy, int dz) { return world.getBlockAt(x + dx, y + dy, z + dz); }
    public Block getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }

    /** A snapshot of the block: a Sign for sign blocks (with a copy of the lines), else a plain BlockState. */
    public BlockState getState() {
        Material type = getType();
        if (type == Material.OAK_SIGN) return new Sign(this, type, world.signLinesAt(x, y, z));
        return new BlockState(this, type);
    }
}
