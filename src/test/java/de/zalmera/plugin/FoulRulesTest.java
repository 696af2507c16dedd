/*
 * Covers fouls and cards, free kicks and penalties, handball, and send-offs for leaving the field
 * or standing still. Each test scripts positions and hits, then checks the announcements, the team
 * given the restart, where the ball respawns, and whether a player is still in the game. The
 * penalty area lies along z -9..9, and the player counts as out of the field from z 13.
 */
package de.zalmera.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalmera.plugin.game.Game;
import de.zalmera.plugin.game.Team;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.junit.jupiter.api.Test;

/** J8 rules, part 2: fouls and cards, free kick and penalty, handball, field-boundary and AFK disqualification. */
class FoulRulesTest extends ZalmeraTest {

    private boolean playing(Game game, String name) {
        // A player counts as in the game while their UUID is in getAllPlayers.
        return game.getAllPlayers().contains(player(name).getUniqueId());
    }

    /** Where the ball lies once its respawn (2 ticks) is done. */
    private void assertBallAt(Game game, double x, double z) {
        // The two ticks let the respawn finish, and the exact tolerance of 1e-9 requires the ball
        // to be placed at the foul spot itself.
        server.tick(2);
        Location ball = game.getBall().getEntity().getLocation();
        assertEquals(x, ball.getX(), 1e-9, "ball " + ball);
        assertEquals(z, ball.getZ(), 1e-9, "ball " + ball);
    }

    @Test
    void foulGivesYellowFreeKickAndInjuryTimeSecondYellowSendsOff() {
        buildArena(120);
        Game game = kickOff("r", "b", "r2");
        // r and r2 are teammates, so r2 hitting r must not count as a foul.
        run("tp b -4 64 9.5", "hit r2 r");
        assertFalse(got("r", "FOUL"), "a teammate hit is no foul");
        run("hit r b");
        assertGot("b", "⚠ FOUL von r!");
        assertGot("r2", "Gelbe Karte für r (Foulspiel)");
        assertGot("b", "Freistoß für Blau!");
        assertFalse(got("b", "ELFMETER"), "z 9.5 lies beside the penalty area (z -9..9)");
        // The foul adds 5 seconds to the injury-time buffer.
        assertEquals(5, game.getInjuryTimeBuffer());
        assertEquals(Team.BLUE, game.getThrowInTeam());
        assertBallAt(game, -4, 9.5);
        // Health stays at 20 because the foul's damage is cancelled.
        assertEquals(20.0, player("b").getHealth(), "the foul's damage is cancelled");

        run("hit r b");
        assertGot("b", "Gelb-Rot für r – Platzverweis!");
        // A send-off comes 60 ticks after the second yellow: at tick 59 r still plays, and at tick
        // 60 r is gone.
        server.tick(59);
        assertTrue(playing(game, "r"));
        server.tick(1);
        assertFalse(playing(game, "r"), "sent off 60 ticks after the second yellow");
        assertGot("r", "Du wurdest vom Platz gestellt!");
        assertTrue(playing(game, "r2"));
    }

    @Test
    void hardTackleInPenaltyAreaGivesPenaltyAndRedCard() {
        buildArena(120);
        Game game = kickOff("r", "b");
        // r stands at -6, 0 in red's own area, and b fouls r there, so red gets a free kick and no
        // penalty.
        run("tp r -6 64 0", "tp b -5 64 8.5", "hit b r");
        assertGot("r", "Freistoß für Rot!");
        assertFalse(got("r", "ELFMETER"), "a foul on a defender in his own area is no penalty");

        // Raising the damage event directly with 8.0 damage gives a hard tackle by r on b, who is
        // still at -5, 8.5 inside red's area.
        EntityDamageByEntityEvent tackle =
                new EntityDamageByEntityEvent(player("r"), player("b"), DamageCause.ENTITY_ATTACK, 8.0);
        Bukkit.getPluginManager().callEvent(tackle);
        assertTrue(tackle.isCancelled());
        assertGot("b", "Rote Karte für r (Grobes Foulspiel)");
        assertGot("r", "ROTE KARTE! | Du wirst vom Platz gestellt!");
        assertGot("b", "Foul im Strafraum! Elfmeter für Blaues Team!");
        assertGot("b", "ELFMETER! | Blaues Team schießt!");
        assertEquals(Team.BLUE, game.getThrowInTeam());
        assertBallAt(game, 0, 0);
        // Counting the 2 ticks in assertBallAt, 79 ticks have passed here, so r must still be
        // playing.
        server.tick(77);
        assertTrue(playing(game, "r"));
        server.tick(1);
        // The 80th tick after the red card completes the send-off.
        assertFalse(playing(game, "r"), "sent off 80 ticks after the red card");
    }

    @Test
    void handballGivesFreeKickAndPenaltyInOwnArea() {
        buildArena(120);
        Game game = kickOff("r", "b", "r2");
        // blue handles 1 block below the ball inside red's area: a free kick, no penalty
        run("tp admin -5 64 0", "admin: /fb dropball a", "sneak b on", "tp b -5 63 1", "wait 20");
        assertGot("r", "HANDSPIEL von b!");
        assertGot("r", "Freistoß für Rot!");
        assertFalse(got("r", "ELFMETER"));
        assertEquals(Team.RED, game.getThrowInTeam());
        // The free kick is taken from b's position at -5, 1.
        assertBallAt(game, -5, 1);

        // red handles in his own area: penalty for blue from the ball spawn
        run("sneak b off", "tp b 10 64 0", "tp admin -6 64 0", "admin: /fb dropball a",
                "sneak r2 on", "tp r2 -6 63 1", "wait 20");
        assertGot("b", "HANDSPIEL von r2!");
        assertGot("b", "ELFMETER! Handspiel im Strafraum!");
        assertGot("b", "Freistoß für Blau!");
        assertEquals(Team.BLUE, game.getThrowInTeam());
        assertBallAt(game, 0, 0);
    }

    @Test
    void playerOutsideTheFieldIsWarnedThenSentOff() {
        buildArena(120);
        // Raising both AFK limits keeps that rule from acting, so only the boundary check is
        // tested.
        plugin.getConfig().set("gameplay.afk-warn-seconds", 100000);
        plugin.getConfig().set("gameplay.afk-kick-seconds", 100000);
        Game game = kickOff("r", "b");
        run("tp b 0 64 12", "wait 20");
        assertFalse(got("b", "Spielfeld verlassen"), "2 blocks out are tolerated");
        run("tp b 0 64 13", "wait 20");
        assertGot("b", "Du hast das Spielfeld verlassen! Kehre in 5 Sekunden zurück!");
        assertGot("b", "SPIELFELDGRENZE!");
        run("tp b 0 64 11", "wait 20");
        assertGot("b", "Zurück im Spielfeld.");

        // At x 25 b is outside the field. 100 ticks later b still plays, and after 20 more b is
        // sent off.
        run("tp b 25 64 0", "wait 100");
        assertTrue(playing(game, "b"));
        run("wait 20");
        assertFalse(playing(game, "b"), "sent off 5 s after the warning");
        assertGot("r", "b wurde vom Platz gestellt!");
        // With b sent off only red is left, so red wins.
        assertGot("r", "ROT GEWINNT!");
    }

    @Test
    void playerStandingStillIsWarnedThenSentOff() {
        buildArena(120);
        Game game = kickOff("r", "b");
        // The limits are set after kickOff to 3 seconds for the warning and 6 for the
        // disqualification.
        plugin.getConfig().set("gameplay.afk-warn-seconds", 3);
        plugin.getConfig().set("gameplay.afk-kick-seconds", 6);
        run("tp r -10 64 2");
        for (int s = 1; s <= 7; s++) {
            // b alternates between x 11 and x 10 each second to keep moving, while r stands still
            // at -10, 2.
            run("tp b " + (10 + s % 2) + " 64 0", "wait 20");
            if (s == 3) assertFalse(got("r", "still!"), "warned too early");
            // The warning is checked in the fourth second and reports 3 seconds of standing still.
            if (s == 4) assertGot("r", "Du stehst seit 3s still!");
            if (s == 6) assertTrue(playing(game, "r"));
        }
        // After seven seconds r is disqualified, and blue wins because only blue is left.
        assertGot("b", "r scheint AFK zu sein!");
        assertFalse(playing(game, "r"));
        assertGot("b", "r wurde wegen AFK disqualifiziert!");
        assertTrue(got("b", "BLAU GEWINNT!"));
    }
}
