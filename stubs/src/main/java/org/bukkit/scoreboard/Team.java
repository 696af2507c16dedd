// Stand-in of the Bukkit/Paper API: a scoreboard team with prefix, colour and entries.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.ChatColor;

public class Team {
    private final Scoreboard scoreboard;
    private final String name;
    private String prefix = "";
    private ChatColor color = ChatColor.RESET;
    private final Set<String> entries = new LinkedHashSet<>();

    Team(Scoreboard scoreboard, String name) { this.scoreboard = scoreboard; this.name = name; }

    /**
     * A null prefix is stored here, where Bukkit rejects it with IllegalArgumentException.
     */
    public void setPrefix(String prefix) { this.prefix = prefix; }
    public void setColor(ChatColor color) { this.color = color; }

    /** An entry is in at most one team of a scoreboard. */
    public void addEntry(String entry) {
        for (Team t : scoreboard.getTeams()) t.entries.remove(entry);
        entries.add(entry);
    }

    public boolean removeEntry(String entry) { return entries.remove(entry); }
    public Set<String> getEntries() { return new LinkedHashSet<>(entries); }
}
