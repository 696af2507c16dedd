// Stand-in of the Bukkit/Paper API: the meta of a player head, holding its owner profile.
package org.bukkit.inventory.meta;

import org.bukkit.profile.PlayerProfile;

public class SkullMeta extends ItemMeta {
    private PlayerProfile profile;

    public void setOwnerProfile(PlayerProfile profile) { this.profile = profile; }
}
