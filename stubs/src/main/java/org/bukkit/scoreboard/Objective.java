// Stand-in of the Bukkit/Paper API: a named objective holding a score per entry.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Objective {
    private final Scoreboard scoreboard;
    private final String name;
    private String displayName;
    private DisplaySlot slot;
    private final Map<String, Integer> scores = new LinkedHashMap<>();

    /**
     * The criteria argument is dropped; Bukkit keeps it for getCriteria.
     */
    Objective(Scoreboard scoreboard, String name, String criteria, String displayName) {
        this.scoreboard = scoreboard; this.name = name; this.displayName = displayName;
    }

    public String getDisplayName() { return displayName; }
    public DisplaySlot getDisplaySlot() { return slot; }

    /** Only one objective of a scoreboard is shown in a slot: setting it clears the slot of the others. */
    public void setDisplaySlot(DisplaySlot slot) {
        if (slot != null) for (Objective o : scoreboard.objectives()) if (o != this && o.slot == slot) o.slot = null;
        this.slot = slot;
    }

    public Score getScore(String entry) { return new Score(this, entry); }

    Map<String, Integer> scores() { return scores; }
}
