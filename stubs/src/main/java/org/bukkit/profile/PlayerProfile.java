// Stand-in of the Bukkit/Paper API: a player identity (UUID, name) with textures, as used by head items.
package org.bukkit.profile;

import java.util.UUID;

public class PlayerProfile {
    private final UUID uuid;
    private final String name;
    private PlayerTextures textures = new PlayerTextures();

    public PlayerProfile(UUID uuid, String name) {
        if (uuid == null && (name == null || name.isBlank())) throw new IllegalArgumentException("UUID or name must not be null");
        this.uuid = uuid;
        this.name = name;
    }

    /** A copy; changes take effect through setTextures. */
    public PlayerTextures getTextures() {
        PlayerTextures copy = new PlayerTextures();
        copy.setSkin(textures.getSkin());
        return copy;
    }

    public void setTextures(PlayerTextures t) {
        textures = new PlayerTextures();
        if (t != null) textures.setSkin(t.getSkin());
    }
}
