/*
 * Checks how each kind of touch moves the ball, and how goals, own goals and assists are credited.
 * Tests place the ball, script a player's position, facing and input, then let the ball settle and
 * measure its travel along +X. A yaw of -90 faces +X and 90 faces -X. Players not meant to touch
 * the ball are moved aside to z 8 or -8.
 */
package de.zalmera.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalmera.plugin.game.Game;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

/** J7 ball play: right/left click, sprint and charged kicks, contact kick, header, goal, own goal, assist, kick-off after a goal. */
class BallPlayTest extends ZalmeraTest {

    /**
     * Set by each test from kickOff, and read by the helpers below.
     */
    private Game game;

    private Location ball() {
        return game.getBall().getEntity().getLocation();
    }

    /** Runs the lines and lets the ball come to rest; returns how far it went along +X. */
    private double kick(String... lines) {
        double from = ball().getX();
        run(lines);
        server.tick(80);
        return ball().getX() - from;
    }

    /** Runs ticks until the next tick holds one of the game loop's once-a-second passes. */
    private void beforeLoopPass() {
        int left = game.getTimeLeft();
        while (game.getTimeLeft() == left) server.tick(1);
        server.tick(19);
    }

    @Test
    void clicksSprintAndChargedShotKickTheBallEachFurther() throws InterruptedException {
        buildArena(600);
        game = kickOff("r", "b");
        // b stands 2.3 blocks behind the ball at x -15, just beyond the 2.2-block contact range,
        // so only the scripted inputs move the ball.
        run("tp r -10 64 8", "tp b -17.3 64 0 -90 0");
        placeBall(game, -15, 64, 0);
        double normal = kick("use b");
        placeBall(game, -15, 64, 0);
        double sprint = kick("sprint b on", "use b", "sprint b off");
        placeBall(game, -15, 64, 0);
        double hit = kick("hit b");
        placeBall(game, -15, 64, 0);
        // The sneak is held for 800 ms of real time, not only for the two ticks, before release
        // fires the charged shot.
        run("sneak b on");
        server.tick(2);
        Thread.sleep(800);
        double charged = kick("sneak b off");

        // The ordering requires each variant to go clearly further: a sprint more than 3 blocks
        // past a normal kick, and a charged shot more than 4 past a sprint.
        assertTrue(normal > 4 && normal < 8, "right-click kick away from the player: " + normal);
        assertTrue(sprint > normal + 3, "sprint " + sprint + " vs normal " + normal);
        assertTrue(hit > 4, "left-click kick: " + hit);
        assertTrue(charged > sprint + 4, "charged " + charged + " vs sprint " + sprint);
        assertGot("b", "[Actionbar] ⚽ Schuss-Power:");
    }

    @Test
    void contactKickAndHeader() {
        buildArena(600);
        game = kickOff("r", "b");
        run("tp r -10 64 8");
        beforeLoopPass();
        placeBall(game, 0, 64, 0);
        // Standing 1.5 blocks from the ball, inside the 2.2-block range, kicks it with no click at
        // all.
        run("tp b -1.5 64 0 -90 0");
        assertTrue(kick("wait 1") > 4, "a player within 2.2 blocks kicks the ball");

        beforeLoopPass();
        // The ball hangs at y 65.8 just above b, who stands at y 64.5, so the touch counts as a
        // header.
        placeBall(game, 0.5, 65.8, 0);
        run("tp b 0 64.5 0 -90 0");
        server.tick(1);
        assertGot("r", "[Actionbar] ⚽ Kopfball von b!");
        // A header must keep the ball below y 66 rather than lift it the way a kick does.
        assertTrue(ball().getY() < 66, "headed flat, not lifted like a kick: " + ball());
        server.tick(60);
        assertTrue(ball().getX() > 3, "header moved the ball: " + ball());
    }

    @Test
    void goalIsAnnouncedAndConcedingTeamKicksOff() {
        buildArena(600);
        game = kickOff("r", "b");
        placeBall(game, 5, 64, 0);
        // b, an opponent, touches the ball first and then steps away, so the goal that follows has
        // no assist.
        kick("tp b 7.3 64 0 90 0", "use b", "tp b 10 64 8"); // an opponent's touch is no assist
        placeBall(game, 15, 64, 0);
        // The ball lies at x 15 and r shoots it toward +X into blue's goal, so red scores.
        run("tp r 12.7 64 0 -90 0", "sprint r on", "use r", "sprint r off");
        server.tick(20);

        assertEquals(1, game.getRedScore());
        assertEquals(0, game.getBlueScore());
        for (String text : new String[] {"[Titel] ⚽ TOR!", "Torschütze: r", "[Actionbar] ⚽ TOR von r!"}) {
            assertGot("b", text);
        }
        assertFalse(got("r", "Vorlage"), "no assist from an opponent's touch");

        // The 80 ticks cover the goal pause before the kick-off positions and the line naming the
        // conceding team.
        server.tick(80);
        assertGot("r", "Anstoß für Blaues Team!");
        assertEquals(-10, player("r").getLocation().getX());
        assertEquals(10, player("b").getLocation().getX());
        assertEquals(0, player("b").getLocation().getZ());
        Location spot = ball();
        // r scored, so r is not allowed to take the kick-off, and the ball must not move from its
        // spot.
        run("tp r -2.3 64 0 -90 0", "use r");
        assertGot("r", "Du bist nicht dran!");
        server.tick(10);
        assertTrue(ball().distance(spot) < 0.01, "the scorers may not kick off");
    }

    @Test
    void ownGoalCountsForOpponentsAndTeammateTouchIsAssist() {
        buildArena(600);
        // Players alternate between teams as they join, so alice and carl are red and bob is blue.
        game = kickOff("alice", "bob", "carl"); // alice and carl red, bob blue
        run("tp carl -10 64 8", "tp bob 10 64 -8");
        placeBall(game, -15, 64, 0);
        // alice faces -X at x -12.7 and kicks the ball into red's own goal, so the point goes to
        // blue.
        run("tp alice -12.7 64 0 90 0", "sprint alice on", "use alice", "sprint alice off");
        server.tick(20);
        assertEquals(1, game.getBlueScore());
        assertEquals(0, game.getRedScore());
        assertGot("bob", "[Titel] ⚽ EIGENTOR!");
        assertGot("bob", "Eigentor von alice!");
        assertFalse(got("bob", "Torschütze"));

        server.tick(150);
        // carl, a teammate, touches the ball first and then steps away, so alice's later goal
        // credits him as assist even though the ball is moved by placeBall in between.
        run("tp bob 10 64 -8", "tp carl -2.3 64 0 -90 0", "use carl", "tp carl -10 64 8");
        server.tick(60);
        placeBall(game, 15, 64, 0);
        run("tp alice 12.7 64 0 -90 0", "sprint alice on", "use alice", "sprint alice off");
        server.tick(20);
        assertEquals(1, game.getRedScore());
        assertGot("bob", "Torschütze: alice");
        assertGot("bob", "Vorlage: carl");
    }
}
