/*
 * Plays whole matches on a small arena and checks the timing and messages of each phase: the
 * kick-off countdown, half-time with its side swap, full time, overtime, the penalty shoot-out,
 * and injury time added after a goal. Time moves only through server.tick, at 20 ticks per second,
 * so every wait is a tick count, and waitFor polls the chat in 5-tick steps up to a limit. The
 * helpers goal, penalty and shoot score by teleporting players next to the ball and clicking.
 * awaitShot follows the shoot-out by counting the "schießt für" announcements.
 */
package de.zalmera.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import de.zalmera.plugin.game.Game;
import de.zalmera.plugin.game.GameState;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J6 match flow: kick-off, half-time with side swap, full time, overtime, penalty shoot-out; injury time after a goal. */
class MatchFlowTest extends ZalmeraTest {

    @BeforeEach
    void noAfkKick() {
        // The long waits below leave scripted players idle, so AFK warnings and kicks are pushed
        // out of reach.
        plugin.getConfig().set("gameplay.afk-kick-seconds", 100000);
        plugin.getConfig().set("gameplay.afk-warn-seconds", 100000);
    }

    /** Arena a with its goal boxes reaching the goal lines, so a ball leaving the field there is in the goal. */
    private void arena(int duration) {
        buildArena(duration);
        // Red's goal box reaches out to x = -20 and blue's to x = 20, the two goal lines.
        setup("redgoalmax", -20, 67, 3);
        setup("bluegoalmin", 20, 63, -3);
    }

    @Test
    void matchRunsThroughHalfTimeSideSwapAndEndsWithWinner() {
        arena(60);
        Game game = kickOff("r", "b");
        assertGot("r", "Spiel startet in 10 Sekunden!");
        assertGot("r", "Spiel startet in 1 Sekunden!");
        assertGot("b", "DAS SPIEL BEGINNT");
        assertGot("b", "[Titel] ANPFIFF!");
        List<String> shown = new ArrayList<>();
        server.setOutput(shown::add);
        run("show r");
        // For a 60 s match the boss bar must show 0 : 0, a clock in 00:50 to 00:59 and the
        // first-half marker.
        assertTrue(shown.stream().anyMatch(l -> l.matches(".*boss bar: 0 : 0 .*00:5\\d 1\\.HZ.*")), "clock: " + shown);

        // 400 ticks is 20 s, short of the 30 s half of a 60 s match; the wait below allows 12 s
        // more.
        server.tick(20 * 20);
        assertFalse(got("r", "HALBZEIT"), "no half-time before duration/2");
        waitFor("r", "HALBZEIT", 20 * 12);
        assertEquals(GameState.HALFTIME, game.getState());
        // The 30 s break must pass without the second half starting; it must then start within 2
        // s.
        server.tick(20 * 30);
        assertFalse(got("r", "2. HALBZEIT"));
        waitFor("r", "2. HALBZEIT", 40);
        // Sides are swapped, so red spawns at x = 10 and blue at x = -10.
        assertEquals(10, player("r").getLocation().getX(), "red now stands at the blue spawn");
        assertEquals(-10, player("b").getLocation().getX());

        server.tick(110);
        // goal always kicks toward x = -20; after the swap that earns red the point.
        goal(game, "r");
        assertEquals(1, game.getRedScore(), "a ball in the red goal counts for red in the second half");
        assertEquals(0, game.getBlueScore());

        waitFor("r", "ROT GEWINNT!", 20 * 60);
        assertGot("b", "MATCH-REPORT");
        assertGot("b", "[Titel] VERLOREN!");
        // At full time the players still stand on the field; 100 ticks (5 s) later they are at
        // lobby z = 30.
        assertEquals(0, player("r").getLocation().getZ());
        server.tick(100);
        assertEquals(30, player("r").getLocation().getZ(), "back in the lobby");
        assertEquals(30, player("b").getLocation().getZ());
    }

    @Test
    void goalAddsInjuryTimeBeforeHalfTime() {
        arena(60);
        Game game = kickOff("r", "b");
        goal(game, "b");
        assertEquals(1, game.getBlueScore());
        // The buffer adds 5 s for the admin's dropped ball and 30 s for the goal.
        assertEquals(5 + 30, game.getInjuryTimeBuffer(), "5 s for the dropped ball, 30 s for the goal");
        waitFor("r", "Nachspielzeit: +35s", 20 * 30);
        assertFalse(got("r", "HALBZEIT"));
        assertEquals(GameState.RUNNING, game.getState());
        // 33 s of the 35 s buffer pass with no half-time; it must then come within 4 s.
        server.tick(20 * 33);
        assertFalse(got("r", "HALBZEIT"), "injury time is played");
        waitFor("r", "HALBZEIT", 20 * 4);
    }

    @Test
    void drawGoesToOvertimeThenToASuddenDeathPenaltyShootOut() {
        // A 20 s match with no goals ends level, which leads to 600 s of overtime.
        arena(20);
        Game game = kickOff("r1", "b1", "r2", "b2");
        waitFor("r1", "VERLÄNGERUNG", 20 * 60);
        assertEquals(GameState.OVERTIME, game.getState());
        assertEquals(600, game.getTimeLeft());
        assertFalse(got("r1", "GEWINNT"));
        // 595 s pass without the shoot-out; it must start within the next 8 s.
        server.tick(20 * 595);
        assertFalse(got("r1", "ELFMETERSCHIEßEN"), "overtime lasts 600 s");
        waitFor("r1", "ELFMETERSCHIEßEN", 20 * 8);
        assertEquals(GameState.PENALTY, game.getState());

        String[] red = {"r1", "r2"}, blue = {"b1", "b2"};
        // Shooters alternate r1, r2 and b1, b2; after five rounds each it is 5:5, and red's sixth
        // makes 6:5 with b2 still to shoot.
        for (int round = 1; round <= 6; round++) {
            penalty(game, red[(round - 1) % 2]);
            if (round < 6) penalty(game, blue[(round - 1) % 2]);
        }
        assertGot("r1", "Schuss Rot (6/6)");
        assertFalse(got("r1", "GEWINNT"), "a level shoot-out goes on");
        // Blue's sixth shot is not taken: a miss after 15 s decides for red.
        awaitShot(blue[1]);
        server.tick(20 * 14);
        assertFalse(got("r1", "Kein Tor"));
        waitFor("r1", "Kein Tor! (6:5)", 40);
        waitFor("r1", "ROT GEWINNT!", 60);
        assertEquals(6, game.getPenaltyRedGoals());
    }

    @Test
    void overtimeIsPlayedOnTheEndsTheTeamsAreSentTo() {
        arena(20);
        Game game = kickOff("r", "b");
        waitFor("r", "VERLÄNGERUNG", 20 * 60);
        goal(game, "b");
        assertEquals(1, game.getBlueScore(), "blue attacks the red goal again in overtime");
        assertEquals(0, game.getRedScore());
        server.tick(85);
        assertEquals(GameState.OVERTIME, game.getState());
        assertEquals(-10, player("r").getLocation().getX(), "red restarts at its own spawn");
        List<String> shown = new ArrayList<>();
        server.setOutput(shown::add);
        run("show r");
        assertTrue(shown.stream().anyMatch(l -> l.matches(".*⏱ \\d\\d:\\d\\d VL")), "sidebar: " + shown);
    }

    /** Waits for the next penalty shot and checks that the player is the shooter; he stands on the spot. */
    private void awaitShot(String shooter) {
        // Counts r1's "schießt für" lines and ticks one at a time, for up to 400 ticks, until a
        // new one arrives; that latest line must name the shooter.
        long before = count("r1", "schießt für");
        for (int i = 0; i < 20 * 20 && count("r1", "schießt für") == before; i++) server.tick(1);
        assertTrue(count("r1", "schießt für") > before, "no shot for " + shooter + " in " + received("r1"));
        String last = received("r1").stream().filter(l -> l.contains("schießt für")).reduce((a, b) -> b).orElse("");
        assertTrue(last.startsWith(shooter + " schießt"), "shooter: " + last);
        Location at = player(shooter).getLocation();
        assertEquals(0, at.getX());
        assertEquals(0, at.getZ());
    }

    /** The shooter scores his penalty; red shooters right-click the ball, blue ones left-click it. */
    private void penalty(Game game, String shooter) {
        awaitShot(shooter);
        // After 1 s the ball must still lie on the spot at x = 0, z = 0.
        server.tick(20);
        Location spot = game.getBall().getEntity().getLocation();
        assertEquals(0, spot.getX(), "an untouched penalty stays on its spot");
        assertEquals(0, spot.getZ());
        // The shooter stands 2.5 blocks west of the spot facing +x (yaw -90). The other three are
        // moved to z = 8 or -8 by their name's last digit, so they stay clear of the shot.
        run("tp " + shooter + " -2.5 64 0 -90 0");
        for (String p : new String[] {"r1", "r2", "b1", "b2"})
            if (!p.equals(shooter)) run("tp " + p + " " + player(p).getLocation().getX() + " 64 " + (p.endsWith("1") ? 8 : -8));
        server.tick(3);
        long hits = count("r1", "TREFFER");
        // Red shooters right-click ("use") and blue ones left-click ("hit"); exactly one more
        // TREFFER must follow.
        shoot(game, shooter, shooter.startsWith("r") ? "use " : "hit ");
        assertEquals(hits + 1, count("r1", "TREFFER"), shooter + " scored");
    }

    /** The shooter kicks the ball into the blue goal with the click line given. */
    private void shoot(Game game, String p, String click) {
        // Makes up to 8 kicks, each from 3 blocks west of the ball facing +x, with 1 s after each.
        // The loop stops once the game no longer holds a ball, which is how a goal shows here.
        for (int i = 0; i < 8 && game.getBall() != null; i++) {
            Location b = game.getBall().getEntity().getLocation();
            run("tp " + p + " " + (b.getX() - 3) + " 64 " + b.getZ() + " -90 0", click + p);
            server.tick(20);
        }
        if (game.getBall() != null) fail("no goal, ball at " + game.getBall().getEntity().getLocation());
    }

    /** The admin drops the ball at x = -16 and the player kicks it into the red goal. */
    private void goal(Game game, String p) {
        // The drop at x = -16 settles for 70 ticks. The player then kicks from x = -14.5 facing -x
        // (yaw 90) toward the red goal line at x = -20.
        run("tp admin -16 64 0", "admin: /fb dropball a");
        server.tick(70);
        run("tp " + p + " -14.5 64 0 90 0", "use " + p);
        server.tick(20);
        if (game.getBall() != null) fail("no goal: " + received(p));
    }

    private void waitFor(String p, String text, int maxTicks) {
        // Checks the chat every 5 ticks. Because of the 5-tick steps a limit that is not a
        // multiple of 5 is rounded up, and a final check after the loop catches a message from the
        // last step.
        for (int i = 0; i < maxTicks; i += 5) {
            if (got(p, text)) return;
            server.tick(5);
        }
        if (!got(p, text)) fail("\"" + text + "\" not in " + received(p));
    }
}
