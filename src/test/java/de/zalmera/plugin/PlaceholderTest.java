/*
 * Checks the zalmera placeholders through a PlaceholderAPI parse command on the console, both
 * before a game and during one. A second test checks that nothing is registered when
 * PlaceholderAPI is absent. The papi field drives withPlaceholderApi and must be changed before
 * restart so the new setting takes effect.
 */
package de.zalmera.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalmera.plugin.game.Game;
import de.zalmera.plugin.stats.StatsManager;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** J16 placeholders, with and without PlaceholderAPI. */
class PlaceholderTest extends ZalmeraTest {

    /**
     * Read by withPlaceholderApi on each start; false makes the next restart run without
     * PlaceholderAPI.
     */
    private boolean papi = true;

    @Override protected boolean withPlaceholderApi() { return papi; }

    /**
     * The console size is read before the parse command, so the entry at that index is the first
     * line the command printed, the parsed text.
     */
    private String parse(String text) {
        List<String> console = server.console();
        run("papi parse r " + text);
        return server.console().get(console.size());
    }

    @Test
    void placeholdersGiveThePlayersStatsAndGame() {
        assertTrue(server.log().stream().anyMatch(l -> l.contains("PlaceholderAPI-Integration aktiviert!")));
        buildArena(30);
        run("join r");
        UUID r = player("r").getUniqueId();
        StatsManager stats = plugin.getStatsManager();
        assertEquals("0", parse("%zalmera_goals%"));
        run("r: /fb top goals");
        assertGot("r", "Noch keine Daten.");
        stats.addGoal(r, "r");
        stats.addGoal(r, "r");
        stats.addGameResult(r, "r", StatsManager.GameResult.WIN);
        String all = "%zalmera_goals% %zalmera_wins% %zalmera_games% %zalmera_ingame% %zalmera_arena% %zalmera_score% "
                + "%zalmera_team% %zalmera_injurytime% %zalmera_nope%";
        // Outside a game, ingame is false, arena, score and team show a dash, injury time is 0,
        // and an unknown placeholder is returned unchanged.
        assertEquals("2 1 1 false – – – 0 %zalmera_nope%", parse(all));

        Game game = kickOff("r", "b");
        // A ball beyond x = -21.5 is over the red goal line, so blue leads 0 : 1 and r is reported
        // in Rot.
        placeBall(game, -21.5, 64.5, 0);
        server.tick(2);
        assertEquals("2 1 1 true a 0 : 1 Rot 0 %zalmera_nope%", parse(all));
        // Ticks up to 600 times until injury time starts, then compares the placeholder with the
        // game's buffer.
        for (int i = 0; i < 600 && !game.isInInjuryTime(); i++) server.tick(1);
        assertEquals(String.valueOf(game.getInjuryTimeBuffer()), parse("%zalmera_injurytime%"));
        assertTrue(game.getInjuryTimeBuffer() > 0);
    }

    @Test
    void withoutPlaceholderApiNothingIsRegistered() {
        papi = false;
        restart();
        assertTrue(server.log().stream().anyMatch(l -> l.contains("PlaceholderAPI nicht gefunden")));
        assertTrue(server.log().stream().noneMatch(l -> l.contains("PlaceholderAPI-Integration aktiviert")));
    }
}
