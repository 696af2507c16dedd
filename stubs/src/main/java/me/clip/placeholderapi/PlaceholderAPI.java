// Stand-in of PlaceholderAPI: replaces %identifier_params% in a text through the registered expansions.
package me.clip.placeholderapi;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {
    private PlaceholderAPI() { }

    /** Unknown identifiers, and placeholders an expansion answers with null, stay as typed. */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null) return null;
        if (!(Bukkit.getPluginManager().getPlugin("PlaceholderAPI") instanceof PlaceholderAPIPlugin papi)) return text;
        return papi.parse(player, text);
    }
}
