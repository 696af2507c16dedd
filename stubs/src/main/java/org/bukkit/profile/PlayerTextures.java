// Stand-in of the Bukkit/Paper API: the skin address of a player profile.
package org.bukkit.profile;

import java.net.URL;

public class PlayerTextures {
    private URL skin;

    public URL getSkin() { return skin; }
    /**
     * Any URL is kept; Bukkit rejects URLs not on Minecraft's texture server.
     */
    public void setSkin(URL skin) { this.skin = skin; }
}
