// Stand-in of the Bukkit/Paper API: objectives with scores per entry, display slots and teams.
package org.bukkit.scoreboard;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<String, Team> teams = new LinkedHashMap<>();

    public Objective registerNewObjective(String name, String criteria, String displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        // Objective drops the criteria in this stub, unlike Bukkit, whose objective keeps it and
        // returns it from getCriteria.
        Objective o = new Objective(this, name, criteria, displayName);
        objectives.put(name, o);
        return o;
    }

    public Objective getObjective(String name) { return objectives.get(name); }

    public Objective getObjective(DisplaySlot slot) {
        for (Objective o : objectives.values()) if (o.getDisplaySlot() == slot) return o;
        return null;
    }

    /** Every entry that has a score in any objective. */
    public Set<String> getEntries() {
        Set<String> entries = new LinkedHashSet<>();
        for (Objective o : objectives.values()) entries.addAll(o.scores().keySet());
        return entries;
    }

    public void resetScores(String entry) { for (Objective o : objectives.values()) o.scores().remove(entry); }

    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        Team t = new Team(this, name);
        teams.put(name, t);
        return t;
    }

    public Team getTeam(String name) { return teams.get(name); }
    public Set<Team> getTeams() { return new LinkedHashSet<>(teams.values()); }

    Collection<Objective> objectives() { return objectives.values(); }
}
