/*
 * Sets up set pieces on a 40-block field, where red defends the goal line at x = -20 and blue the
 * one at x = 20 in the first half. Each set piece comes from placing the ball with placeBall and
 * having a teleported player right-click it. The tests then read the announced restart, the ball's
 * new position and who is refused. Covered are outs over the side and goal lines, the same in the
 * second half with ends swapped, offside with the free-kick distance, the goalkeeper's hold, throw
 * and back-pass, and the kick-off circle. The field game holds the current test's match for the
 * ball helper.
 */
package de.zalmera.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalmera.plugin.game.Game;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

/** J8 rules, part 1: out (throw-in, goal kick, corner; ends swapped in the second half), offside, free-kick distance, goalkeeper hold/throw/back-pass, kick-off circle. */
class RestartRulesTest extends ZalmeraTest {

    private Game game;

    private Location ball() {
        return game.getBall().getEntity().getLocation();
    }

    @Test
    void outsGoToTheRightTeamWhichAloneMayRestart() {
        buildArena(600);
        game = kickOff("r", "b");
        placeBall(game, 0, 64, 5);
        // Red kicks sprinting toward +z (yaw 0) from z = 2.7, so the ball crosses the side line
        // and blue gets the throw-in because red touched it last.
        run("tp r 0 64 2.7 0 0", "sprint r on", "use r", "sprint r off");
        server.tick(50);
        assertGot("b", "Ball im Aus! Einwurf für Blaues Team!");
        Location in = ball();
        assertEquals(8.75, in.getZ(), 0.01, "thrown in from inside the side line");
        // Red tries both right and left click on blue's throw-in; both are refused and the ball
        // must not move.
        run("tp r 0 64 6.5 0 0", "use r", "hit r");
        assertGot("r", "Du bist nicht dran! Warte auf den Einwurf");
        assertTrue(received("r").contains("Du bist nicht dran!"), "left click refused too");
        server.tick(5);
        assertTrue(ball().distance(in) < 0.01, "red may not take blue's throw-in");
        // Blue stands outside at z = 11 facing -z (yaw 180) and throws the ball back in.
        run("tp b 0 64 11 180 0", "use b");
        server.tick(5);
        assertTrue(ball().getZ() < 7, "blue throws in: " + ball());

        server.tick(70);
        placeBall(game, 15, 64, 6);
        // Red kicks over x = 20, the line blue defends, so blue gets a goal kick and not a corner.
        run("tp r 12.7 64 6 -90 0", "sprint r on", "use r", "sprint r off");
        server.tick(50);
        assertGot("b", "Ball im Aus! Abstoß für Blaues Team!");
        assertFalse(got("b", "Ecke"));

        server.tick(70);
        placeBall(game, 15, 64, -6);
        // Blue puts the ball over its own line, so red gets a corner, placed at x = 18.75, z =
        // -8.75 on the side where the ball went out.
        run("tp b 12.7 64 -6 -90 0", "sprint b on", "use b", "sprint b off");
        server.tick(50);
        assertGot("r", "Ball im Aus! Ecke für Rotes Team!");
        assertEquals(18.75, ball().getX(), 0.01);
        assertEquals(-8.75, ball().getZ(), 0.01);
    }

    @Test
    void outsAndPenaltyAreasFollowTheEndsTheTeamsDefendInTheSecondHalf() {
        buildArena(60);
        plugin.getConfig().set("gameplay.afk-kick-seconds", 100000);
        game = kickOff("r", "b");
        for (int i = 0; i < 20 * 70 && !game.isSecondHalf(); i++) server.tick(1);
        server.tick(5 * 20 + 62);
        placeBall(game, 15, 64, 6);
        run("tp r 12.7 64 6 -90 0", "sprint r on", "use r", "sprint r off");
        server.tick(50);
        // In the second half red defends x = 20, so red kicking over it gives blue the corner.
        assertGot("b", "Ball im Aus! Ecke für Blaues Team!");
        assertEquals(18.75, ball().getX(), 0.01, "at the corner red now defends");
        assertEquals(8.75, ball().getZ(), 0.01);

        // x = -6 is now in blue's half, so blue's hit on r there is a foul in blue's penalty area
        // and gives red a penalty.
        run("tp r -6 64 0", "tp b -5 64 8.5", "hit b r");
        assertGot("r", "Foul im Strafraum! Elfmeter für Rotes Team!");
    }

    @Test
    void offsideBeyondSecondLastDefenderAndBallThenFreeKickDistance() {
        buildArena(600);
        game = kickOff("alice", "bob", "carl", "dave"); // alice and carl red, bob (keeper) and dave blue
        // bob at x = 19 is the last defender and dave at x = 10 the second-last, so carl at x = 15
        // is beyond him.
        run("tp bob 19 64 -6", "tp dave 10 64 -6", "tp carl 15 64 6"); // carl beyond the second-last defender
        placeBall(game, 16, 64, 0);
        // alice plays back from x = 16 toward -x; carl at x = 15 is not beyond the ball, so he is
        // not offside.
        run("tp alice 18.3 64 0 90 0", "use alice");
        server.tick(30);
        assertTrue(ball().getX() < 14, "passed back: " + ball());
        assertFalse(got("bob", "ABSEITS"), "carl is behind the ball");

        placeBall(game, 5, 64, 0);
        // Now the ball is played from x = 5 toward +x, and carl is beyond both the ball and dave.
        run("tp alice 2.7 64 0 -90 0", "use alice");
        assertGot("bob", "ABSEITS! carl stand im Abseits – Freistoß für Blau!");
        assertGot("carl", "Freistoß für Blau!");
        server.tick(20);
        assertEquals(5, ball().getX(), 0.01, "free kick where the ball was played");
        // alice stands within 5 blocks of the free-kick spot and is pushed toward -x; carl is far
        // enough away.
        assertGot("alice", "Abstand halten! Mindestens 5 Blöcke zum Freistoß.");
        assertTrue(player("alice").getVelocity().getX() < 0, "pushed away from the spot");
        assertFalse(got("carl", "Abstand halten!"), "carl is far enough");
        run("use alice");
        assertGot("alice", "Du bist nicht dran!");
    }

    @Test
    void goalkeeperHoldsThrowsAndRefusesBackPass() {
        buildArena(600);
        game = kickOff("alice", "bob", "carl");
        run("tp carl -10 64 8");
        placeBall(game, -18, 64, 0);
        // alice, touching the ball in front of the red goal at x = -19.5, picks it up instead of
        // kicking it.
        run("tp alice -19.5 64 0 -90 0", "use alice");
        assertGot("carl", "TW alice hält den Ball!");
        assertTrue(game.getBall().isHeld());
        run("tp alice -19.5 64 2 -90 0");
        server.tick(2);
        assertEquals(2, ball().getZ(), 0.01, "the held ball follows the keeper");
        run("use alice");
        assertFalse(game.getBall().isHeld());
        assertGot("carl", "TW alice wirft den Ball!");

        server.tick(40);
        placeBall(game, -18, 64, 0);
        run("tp alice -19.5 64 0 -90 0", "use alice");
        assertTrue(game.getBall().isHeld());
        // Pressing and releasing sneak also throws the held ball; the throw count rises to 2.
        run("sneak alice on", "sneak alice off");
        assertFalse(game.getBall().isHeld());
        assertEquals(2, count("carl", "wirft den Ball"), "sneak release throws");

        server.tick(40);
        placeBall(game, -12, 64, 0);
        // carl, alice's teammate, passes toward her goal and steps away, so her next touch is a
        // back-pass. The hold count must stay at 2.
        run("tp carl -9.7 64 0 90 0", "use carl", "tp carl -10 64 8");
        server.tick(60);
        Location at = ball();
        run("tp alice " + (at.getX() - 1) + " 64 " + at.getZ() + " -90 0", "use alice");
        assertGot("alice", "[Titel] ⚠ RÜCKPASS!");
        assertFalse(game.getBall().isHeld(), "no hands after a teammate's pass: " + at);
        assertEquals(2, count("carl", "hält den Ball"));
    }

    @Test
    void kickOffCirclePushesOnlyTheScorersOutUntilTheKickOff() {
        buildArena(600);
        game = kickOff("r", "b");
        placeBall(game, 15, 64, 0);
        // Red scores at x = 20; for the restart both stand near the centre, red at x = -3 and blue
        // at x = 3.
        run("tp r 12.7 64 0 -90 0", "sprint r on", "use r", "sprint r off");
        server.tick(100);
        assertEquals(1, game.getRedScore());
        run("tp r -3 64 0", "tp b 3 64 0");
        server.tick(20);
        // Only the team that just scored, red, is pushed out of the 9 m circle before blue's
        // kick-off.
        assertGot("r", "[Actionbar] Abstand halten! Anstoß-Kreis (9m)");
        assertTrue(player("r").getVelocity().getX() < 0, "pushed out of the circle");
        assertFalse(got("b", "Anstoß-Kreis"), "the kicking-off team may stand inside");

        // blue kicks off by walking into the ball, out over the side line: the circle is over for the throw-in
        run("tp r -12 64 0", "sprint b on", "tp b 0 64 -1.5 0 0");
        // Blue's kick-off goes out over the side line, so the throw-in goes to red, and the
        // kick-off circle must not push anyone now.
        server.tick(100);
        assertGot("r", "Ball im Aus! Einwurf für Rotes Team!");
        assertFalse(got("b", "Anstoß-Kreis"), "the kick-off by walking into the ball ended the kick-off circle");
    }
}
