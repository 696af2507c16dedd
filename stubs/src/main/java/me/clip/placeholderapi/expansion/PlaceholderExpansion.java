// Stand-in of PlaceholderAPI: an expansion answering %identifier_params% placeholders; register() adds it to PlaceholderAPI.
package me.clip.placeholderapi.expansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    /** Whether the expansion stays registered across a PlaceholderAPI reload. */
    public boolean persist() { return false; }

    /** The value for params (the text after "identifier_"), or null if unknown; by default asks onPlaceholderRequest with the online player. */
    public String onRequest(OfflinePlayer player, String params) {
        return onPlaceholderRequest(player == null ? null : player.getPlayer(), params);
    }

    public String onPlaceholderRequest(Player player, String params) { return null; }

    /** Adds the expansion to the running PlaceholderAPI; false if it is absent. */
    public boolean register() {
        Plugin papi = Bukkit.getPluginManager().getPlugin("PlaceholderAPI");
        if (!(papi instanceof PlaceholderAPIPlugin p) || !papi.isEnabled()) return false;
        return p.register(this);
    }
}
