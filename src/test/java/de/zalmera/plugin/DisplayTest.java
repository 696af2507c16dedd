/*
 * Checks the sidebar and boss bar that players and spectators see, and the coloured glass the game
 * places over goal beacons. show redirects the test server's output to read the "show" script
 * line, which prints the sidebar lines and the boss bars. The clock text is built from
 * getTimeLeft, so the expected strings follow the running game.
 */
package de.zalmera.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalmera.plugin.game.Game;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/** J15 sidebar and boss bar, J20 goal beacons. */
class DisplayTest extends ZalmeraTest {

    /** What `show p` prints: position, sidebar lines and boss bars. */
    private String show(String p) {
        List<String> out = new ArrayList<>();
        // Output is redirected only while "show" runs and is then sent to a no-op sink, so the
        // text returned holds just this player's view.
        server.setOutput(out::add);
        run("show " + p);
        server.setOutput(l -> { });
        return String.join("\n", out);
    }

    private void assertShown(String p, String... parts) {
        String shown = show(p);
        for (String part : parts) assertTrue(shown.contains(part), "\"" + part + "\" not in\n" + shown);
    }

    private static String clock(Game game) {
        // Formats the time left as mm:ss, for example 75 seconds as "01:15".
        return String.format("%02d:%02d", game.getTimeLeft() / 60, game.getTimeLeft() % 60);
    }

    private Material at(int x, int z) {
        // This is the block at y 65, one above the beacons placed at y 64.
        return Bukkit.getWorld("world").getBlockAt(x, 65, z).getType();
    }

    @Test
    void playersAndSpectatorsSeeSidebarAndBossBarFollowGoalAndClock() {
        buildArena(60);
        Game game = kickOff("r", "b");
        run("join s", "s: /fb spectate a");
        String t = clock(game);
        assertShown("r", "sidebar: ⚽ ZALMERA", "ROT 0 : 0 BLAU", "⏱ " + t + " 1. HZ", "Dein Team: Rot",
                "boss bar: 0 : 0  │  ⏱ " + t + " 1.HZ");
        assertShown("s", "ROT 0 : 0 BLAU", "Rolle: Zuschauer", "boss bar: 0 : 0");
        // A ball placed inside red's goal at x -21.5 gives blue the point, and two ticks are
        // enough for the goal to count.
        placeBall(game, -21.5, 64.5, 0);
        server.tick(2);
        assertShown("b", "ROT 0 : 1 BLAU", "Dein Team: Blau", "boss bar: 0 : 1");
        assertShown("s", "ROT 0 : 1 BLAU", "boss bar: 0 : 1");
        // The clock is read again after 140 ticks to show that the sidebar and boss bar follow the
        // running time.
        server.tick(140);
        t = clock(game);
        assertShown("r", "⏱ " + t + " 1. HZ", "⏱ " + t + " 1.HZ");
        run("admin: /fb stop a");
        // The 101 ticks go past the 100-tick return to the lobby, after which both displays are
        // gone for players and spectators alike.
        server.tick(101);
        for (String p : new String[] {"r", "s"}) assertShown(p, "sidebar: none", "boss bar: none");
    }

    @Test
    void goalBeaconsShowTheDefendingColourAndSwapAtHalfTime() {
        // A 20-second game reaches half-time within the loop below. The beacon at -26, -3 is
        // covered by grass to check that a covered beacon keeps its block.
        buildArena(20);
        run("setblock -26 64 3 BEACON", "setblock -26 64 -3 BEACON", "setblock -26 65 -3 GRASS_BLOCK",
                "setblock 26 64 3 BEACON");
        Game game = kickOff("r", "b");
        assertEquals(Material.RED_STAINED_GLASS, at(-26, 3));
        assertEquals(Material.BLUE_STAINED_GLASS, at(26, 3));
        assertEquals(Material.GRASS_BLOCK, at(-26, -3));
        // The 1500-tick cap ends the wait in case half-time never comes, and the assertion that
        // follows reports that case.
        for (int i = 0; i < 1500 && !game.isSecondHalf(); i++) server.tick(1);
        assertTrue(game.isSecondHalf());
        assertEquals(Material.BLUE_STAINED_GLASS, at(-26, 3));
        assertEquals(Material.RED_STAINED_GLASS, at(26, 3));
        assertEquals(Material.GRASS_BLOCK, at(-26, -3));
    }
}
