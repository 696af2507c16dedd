// Stand-in of the Bukkit/Paper API: the meta data of an item (display name), a plain data holder.
package org.bukkit.inventory.meta;

public class ItemMeta implements Cloneable {
    private String displayName;

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }

    @Override public ItemMeta clone() {
        try { return (ItemMeta) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
}
