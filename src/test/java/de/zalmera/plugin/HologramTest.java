/*
 * Covers leaderboard and live-match holograms, saving them in holograms.yml, and the hologram
 * commands. Each hologram shows one TextDisplay per viewer, named fb_holo_<id>_<viewer>, and text
 * reads that display with colour codes removed. Leaderboards also get an Interaction entity, and a
 * right-click there switches the page. The match type gets no Interaction entity and shows the
 * running game.
 */
package de.zalmera.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalmera.plugin.game.Game;
import de.zalmera.plugin.stats.StatsManager;

import java.io.File;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.TextDisplay;
import org.junit.jupiter.api.Test;

/** J14 holograms: commands, holograms.yml, page switch by right-click (issue 9 item 2), live match. */
class HologramTest extends ZalmeraTest {

    private File file() { return new File(folder, "plugins/Zalmera/holograms.yml"); }

    /** The text the hologram shows to the viewer, or null when it has no display for them. */
    private String text(String id, String viewer) {
        // Looks up the viewer's own display by its name, so two viewers of the same hologram can
        // see different pages.
        for (Entity e : Bukkit.getWorld("world").getEntities())
            if (e instanceof TextDisplay d && ("fb_holo_" + id + "_" + viewer).equals(d.getCustomName()))
                return ChatColor.stripColor(d.getText());
        return null;
    }

    private void setAt(int z, String id, String type) {
        // The hologram is placed where the admin stands, so z also fixes the hologram's position.
        run("tp admin 0 64 " + z, "admin: /fb hologram set " + id + " " + type);
    }

    @Test
    void leaderboardsListTopPlayersAndRightClickSwitchesPages() {
        run("join admin", "op admin", "join alice", "join bob");
        StatsManager stats = plugin.getStatsManager();
        UUID alice = player("alice").getUniqueId(), bob = player("bob").getUniqueId();
        // Bob gets 3 goals, and alice 1 goal and 1 win, so the two pages rank them differently.
        for (int i = 0; i < 3; i++) stats.addGoal(bob, "bob");
        stats.addGoal(alice, "alice");
        stats.addGameResult(alice, "alice", StatsManager.GameResult.WIN);
        setAt(50, "top", "goals");
        assertGot("admin", "top (Top-10-Tore) Hologramm gesetzt!");
        String goals = text("top", "admin");
        assertTrue(goals.contains("TOP 10 TORSCHÜTZEN") && goals.contains("#1 bob  3 Tore")
                && goals.contains("#2 alice  1 Tore"), goals);
        assertTrue(Bukkit.getWorld("world").getEntities().stream().anyMatch(e -> e instanceof Interaction));
        // Right-clicking as admin switches the top hologram from goals to wins, and the 10-tick
        // wait lets the text update.
        run("use admin", "wait 10");
        String wins = text("top", "admin");
        assertTrue(wins.contains("TOP 10 GEWINNER") && wins.contains("#1 alice  1 Siege"), wins);
        run("use admin");
        // A second click goes back to the goals page, which must show the same text as at first.
        assertEquals(goals, text("top", "admin"));

        setAt(60, "w", "wins");
        assertTrue(text("w", "admin").contains("TOP 10 GEWINNER"));
        run("use admin");
        // A hologram set up as wins starts on the wins page, so its first click goes to goals.
        assertTrue(text("w", "admin").contains("TOP 10 TORSCHÜTZEN"), "first click on a wins hologram");
    }

    @Test
    void listDeleteRemoveReloadAndRestart() throws Exception {
        run("join admin", "op admin");
        setAt(50, "top", "goals");
        setAt(60, "w", "wins");
        run("admin: /fb hologram list", "admin: /fb hologram delete nope", "admin: /fb hologram delete top");
        assertGot("admin", "Hologramme (2)");
        assertGot("admin", "• top");
        assertGot("admin", "Kein Hologramm mit ID nope gefunden!");
        assertGot("admin", "Hologramm top gelöscht!");
        assertNull(text("top", "admin"));
        assertFalse(YamlConfiguration.loadConfiguration(file()).contains("holograms.top"));
        // The nearest hologram, w at z 60, is 10 blocks from z 70, which is beyond the 5-block
        // range for remove.
        run("tp admin 0 64 70", "admin: /fb hologram remove");
        assertGot("admin", "Kein Hologramm innerhalb von 5 Blöcken gefunden!");

        restart();
        // After the restart admin stands 3 blocks from w, within the 5-block range. The 25 ticks
        // let the holograms load from the file.
        run("join admin", "op admin", "tp admin 0 64 63", "wait 25");
        assertTrue(text("w", "admin").contains("TOP 10 GEWINNER"), "kept in holograms.yml");
        run("admin: /fb hologram remove");
        assertGot("admin", "Hologramm w entfernt!");
        // Removing w must leave no display or Interaction entity, only players.
        assertTrue(Bukkit.getWorld("world").getEntities().stream().allMatch(e -> e instanceof org.bukkit.entity.Player));

        // A hologram of type MATCH is written into the file by hand, and reload must pick it up as
        // the only one.
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file());
        yml.set("holograms.live.world", "world");
        yml.set("holograms.live.y", 64.0);
        yml.set("holograms.live.z", 60.0);
        yml.set("holograms.live.type", "MATCH");
        yml.save(file());
        run("admin: /fb hologram reload");
        assertGot("admin", "Hologramme neu geladen! (1 gesamt)");
        assertTrue(text("live", "admin").contains("Kein Spiel aktiv"));
    }

    @Test
    void matchHologramShowsTheLiveGame() {
        buildArena(60);
        run("admin: /fb hologram set live match");
        assertTrue(text("live", "admin").contains("Kein Spiel aktiv"));
        Game game = kickOff("r", "b");
        // A ball placed in red's goal gives blue the point, so the live text shows 0 : 1 and the
        // goal.
        placeBall(game, -21.5, 64.5, 0);
        run("wait 10");
        String live = text("live", "admin");
        assertTrue(live.contains("Live Match") && live.contains("0 : 1") && live.contains("TOR!"), live);
        // A match hologram has no pages, so it gets no Interaction entity.
        assertTrue(Bukkit.getWorld("world").getEntities().stream().noneMatch(e -> e instanceof Interaction));
    }
}
