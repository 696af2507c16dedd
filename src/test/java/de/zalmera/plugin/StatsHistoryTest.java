package de.zalmera.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalmera.plugin.game.Game;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J11 stats and top lists, J12 match history. */
class StatsHistoryTest extends ZalmeraTest {

    /**
     * AFK limits far above any match length keep idle players from being kicked during the long
     * waits.
     */
    @BeforeEach
    void noAfkKick() {
        plugin.getConfig().set("gameplay.afk-kick-seconds", 100000);
        plugin.getConfig().set("gameplay.afk-warn-seconds", 100000);
    }

    @Test
    void statsAndTopListsFollowAFinishedMatchAndSurviveRestart() {
        // b scores the only goal, giving b one goal, one shot and one win, and r one loss.
        play("b", "BLAU GEWINNT!");
        run("b: /fb stats", "b: /fb stats r", "b: /fb stats zz");
        assertLines("b", "Statistiken: b", "Tore: 1", "Schüsse: 1", "Siege: 1", "Niederlagen: 0", "Gespielte Spiele: 1",
                "Statistiken: r", "Tore: 0", "Siege: 0", "Niederlagen: 1", "Gespielte Spiele: 1", "Spieler zz nicht gefunden!");
        // carol has never played, so looking her up must not create a stats entry and each top
        // list keeps two rows; the unknown list "assists" prints the valid names.
        run("join carol", "b: /fb stats carol", "b: /fb top goals", "b: /fb top wins", "b: /fb top kicks", "b: /fb top assists");
        assertFalse(got("b", "#3"), "looking carol up adds no row");
        assertLines("b", "#1 b — 1 Tore (1 Spiele)", "#2 r — 0 Tore (1 Spiele)", "#1 b — 1 Siege (100% WR)",
                "#2 r — 0 Siege (0% WR)", "#1 b — 1 Schüsse", "#2 r — 0 Schüsse", "Gültig: goals | wins | kicks");

        YamlConfiguration stats = yaml("stats.yml");
        String b = "players." + player("b").getUniqueId(), r = "players." + player("r").getUniqueId();
        assertEquals(1, stats.getInt(b + ".goals"));
        assertEquals(1, stats.getInt(b + ".wins"));
        assertEquals(1, stats.getInt(r + ".losses"));
        assertFalse(stats.contains("players." + player("carol").getUniqueId()));
        // restart stops and starts the server on the same folder, so the values must come back
        // from stats.yml.
        restart();
        run("join b", "b: /fb stats", "b: /fb top goals");
        assertLines("b", "Tore: 1", "Siege: 1", "Gespielte Spiele: 1", "#1 b — 1 Tore", "#2 r — 0 Tore");
    }

    @Test
    void historyListsMatchesNewestFirstAndKeepsThem() {
        buildArena(20);
        run("admin: /fb history");
        assertGot("admin", "Noch keine Spiele gespeichert.");
        // The admin stops the first match before any goal, which is recorded as a 0:0 draw; the
        // 100 ticks let it wind down before the second match.
        kickOff("r", "b");
        run("admin: /fb stop a");
        server.tick(100);
        play("r", "ROT GEWINNT!");

        run("admin: /fb history", "admin: /fb history 1");
        // Only ranked lines are kept: two from /fb history and one from /fb history 1, three in
        // all.
        List<String> lines = received("admin").stream().filter(l -> l.startsWith("#")).toList();
        assertEquals(3, lines.size(), "history: " + lines);
        // Newest first: red's 1:0 win comes before the earlier draw.
        assertTrue(lines.get(0).matches("#1 \\[\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d] a 1:0 │ Rot │ Besitz .*"), lines.get(0));
        assertTrue(lines.get(1).matches("#2 \\[.*] a 0:0 │ Unentschieden │ .*"), lines.get(1));
        assertTrue(lines.get(2).startsWith("#1 ") && lines.get(2).contains("Rot"), "limit 1: " + lines);
        assertGot("admin", "Match-History (1 Einträge)");

        // The file keeps the same order as the listing, with the newest match at index 0.
        List<Map<?, ?>> matches = yaml("matchhistory.yml").getMapList("matches");
        assertEquals("Rot", matches.get(0).get("winner"));
        assertEquals(1, matches.get(0).get("redScore"));
        assertEquals("Unentschieden", matches.get(1).get("winner"));
        restart();
        run("join admin", "admin: /fb history");
        assertGot("admin", "Match-History (2 Einträge)");
        assertFalse(got("admin", "Noch keine Spiele"));
    }

    /**
     * A match in arena a (built if absent, its goal boxes reaching the goal lines) where the
     * scorer kicks a dropped ball into the goal he attacks in the first half, then full time.
     */
    private void play(String scorer, String end) {
        // A second call reuses arena a as already built, such as the 20-second arena of the
        // history test.
        if (plugin.getArenaManager().getArena("a") == null) buildArena(20);
        // Moving these inner corners from ±20.5 to ±20 closes the half-block gap between each goal
        // line and its box.
        setup("redgoalmax", -20, 67, 3);
        setup("bluegoalmin", 20, 63, -3);
        Game game = kickOff("r", "b");
        // dir is +1 for r, who attacks the blue goal at positive X in the first half, and -1 for
        // b.
        int dir = scorer.equals("r") ? 1 : -1;
        // The ball drops at x = 16 (or -16), close to the attacked goal, and the 70 ticks let it
        // fall and settle.
        run("tp admin " + 16 * dir + " 64 0", "admin: /fb dropball a");
        server.tick(70);
        // The scorer stands 1.5 blocks behind the ball at x = 14.5 times dir; yaw -90 faces +X and
        // yaw 90 faces -X, so "use" kicks toward the goal.
        run("tp " + scorer + " " + 14.5 * dir + " 64 0 " + -90 * dir + " 0", "use " + scorer);
        server.tick(20);
        assertEquals(1, game.getRedScore() + game.getBlueScore(), "goal: " + received(scorer));
        // Waits in 20-tick steps, at most 200 of them, until the end message arrives; 100 more
        // ticks follow it.
        for (int i = 0; i < 200 && !got(scorer, end); i++) server.tick(20);
        assertGot(scorer, end);
        server.tick(100);
    }

    private YamlConfiguration yaml(String file) {
        return YamlConfiguration.loadConfiguration(new File(folder, "plugins/Zalmera/" + file));
    }

    /** The player received lines containing the texts in this order (blanks squeezed). */
    private void assertLines(String p, String... texts) {
        // Runs of whitespace become one space so padded columns still match. at only moves
        // forward, so each text must appear at or after the previous match, and one line can
        // satisfy several consecutive texts.
        List<String> got = received(p).stream().map(l -> l.replaceAll("\\s+", " ")).toList();
        int at = 0;
        for (String text : texts) {
            while (at < got.size() && !got.get(at).contains(text)) at++;
            assertTrue(at < got.size(), "\"" + text + "\" not in order in " + got);
        }
    }
}
