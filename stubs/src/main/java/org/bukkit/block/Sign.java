// Stand-in of the Bukkit/Paper API: the state of a sign block with its four lines.
package org.bukkit.block;

import org.bukkit.Material;

public class Sign extends BlockState {
    private final String[] lines;

    public Sign(Block block, Material type, String[] lines) {
        super(block, type);
        this.lines = lines.clone();
    }

    public String getLine(int index) { return lines[index]; }
    public void setLine(int index, String line) { lines[index] = line == null ? "" : line; }

    @Override public boolean update(boolean force) {
        if (!super.update(force)) return false;
        getWorld().setSignLinesAt(getBlock().getX(), getBlock().getY(), getBlock().getZ(), lines);
        return true;
    }
}
