// Stand-in of the Bukkit/Paper API: a 16x16 column of a world that is loaded or not.
package org.bukkit;

public class Chunk {
    private final World world;
    private final int x, z;

    public Chunk(World world, int x, int z) { this.world = world; this.x = x; this.z = z; }

    public int getX() { return x; }
    public int getZ() { return z; }
}
