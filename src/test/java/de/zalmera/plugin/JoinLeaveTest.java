/*
 * Drives scripted players through joining, team wishes, leaving and the waiting queue of arena a,
 * and checks that players in a game cannot change blocks or teams. Each test builds the arena
 * first, then issues lines where "name: /fb ..." is a command typed by that player and "join name"
 * brings a player onto the server. It then checks the chat lines each player received and the team
 * and queue state that the game manager reports. Team wishes take effect only at the next team
 * assignment, so several steps leave and rejoin on purpose.
 */
package de.zalmera.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalmera.plugin.game.Game;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.junit.jupiter.api.Test;

/** J5 join, team wish, leave, queue; J18 block protection. */
class JoinLeaveTest extends ZalmeraTest {

    @Test
    void joinErrorsAndTeamWishesAtTheNextAssignment() {
        // Sets up a 120 s match; the duration plays no part in these checks.
        buildArena(120);
        // Arena b is created but never set up, so joining it fails as incomplete, zz does not
        // exist, and the team command comes before r joins any game.
        run("admin: /fb create b", "join r", "join y", "join z", "join x",
            "r: /fb join zz", "r: /fb join b", "r: /fb team blau");
        assertGot("r", "Arena zz nicht gefunden!");
        assertGot("r", "Arena nicht vollständig eingerichtet!");
        assertGot("r", "Du bist in keinem Spiel.");
        // r first lands in red, the wish is stored, the second join is refused, and the rejoin
        // after leaving puts r in blue.
        wish("r", "blau");
        assertGot("r", "Du bist im Roten Team!");
        assertGot("r", "Du bist bereits in einem Spiel!");
        assertGot("r", "Du spielst wie gewünscht im Blau Team!");
        wish("y", "blau");
        assertGot("y", "Du spielst wie gewünscht im Blau Team!");
        // Blue already holds r and y while red is empty, so a third blue wish is refused and z is
        // placed by the normal rule.
        wish("z", "blau");
        assertGot("z", "Dein Wunsch-Team war zu groß");
        // gelb is not a valid team here, so x keeps the red place it got on joining.
        run("x: /fb join a", "x: /fb team gelb");
        assertGot("x", "Du bist im Roten Team!");
        assertGot("x", "Ungültiges Team! Benutze: rot oder blau");
        Game game = plugin.getGameManager().getGame("a");
        // Both lists keep join order: blue r then y, red z then x.
        assertEquals(List.of(id("r"), id("y")), game.getBlueTeam());
        assertEquals(List.of(id("z"), id("x")), game.getRedTeam());
    }

    @Test
    void teamWishesTypedWhileWaitingDecideTheTeamsAtKickOff() {
        buildArena(120);
        // Neither wish is applied while waiting; kickOff must honour both, putting carl in blue
        // and dora in red.
        run("join carl", "join dora", "carl: /fb join a", "dora: /fb join a", "carl: /fb team blau", "dora: /fb team rot");
        Game game = kickOff();
        assertEquals(List.of(id("carl")), game.getBlueTeam());
        assertEquals(List.of(id("dora")), game.getRedTeam());
    }

    @Test
    void fullArenaQueuesAndTheQueueFillsTheNextGame() {
        buildArena(120);
        // With two places, p1 and p2 play, p3 and p4 queue at 1 and 2, p4 leaves the queue, and p5
        // and p6 then queue at 2 and 3.
        run("admin: /fb setup a maxplayers 2", "join p1", "join p2", "join p3", "join p4", "join p5", "join p6",
            "p1: /fb join a", "p2: /fb join a", "p3: /fb join a", "p4: /fb join a", "p4: /fb leave",
            "p5: /fb join a", "p6: /fb join a");
        assertGot("p3", "Du bist in der Warteschlange für a (Position 1)");
        assertGot("p4", "Du bist in der Warteschlange für a (Position 2)");
        assertGot("p4", "Du hast die Warteschlange verlassen!");
        // Leaving the queue must not also send the "not in any queue" reply; that reply only comes
        // on the second leave.
        assertFalse(got("p4", "keiner Warteschlange"));
        run("p4: /fb leave");
        assertGot("p4", "Du bist in keinem Spiel und in keiner Warteschlange.");

        // Stopping with no goals is a draw; the following 221 ticks give the next game time to
        // form and take players from the queue.
        run("fb stop a");
        assertGot("p1", "UNENTSCHIEDEN");
        server.tick(221);
        assertGot("p3", "Dein Platz in a ist frei!");
        Game next = plugin.getGameManager().getGame("a");
        assertTrue(next.isInGame(player("p3")));
        // p3 and p5 fill both places; p6 moves up to position 1.
        assertTrue(next.isInGame(player("p5")), "every queued player who fits is added");
        assertFalse(next.isInGame(player("p4")));
        assertFalse(got("p6", "Dein Platz"));
        assertEquals(1, plugin.getGameManager().getQueuePosition("a", player("p6")), "the rest stay queued");
    }

    @Test
    void playersInAGameCannotChangeBlocksOrTeams() {
        buildArena(120);
        // kickOff leaves r in a running game, while "out" joins the server only.
        kickOff("r", "b");
        run("r: /fb team blau", "join out",
            "break r 0 63 0", "place r 5 64 5 BEACON", "break out 1 63 1", "place out 6 64 6 BEACON");
        assertGot("r", "Teamwahl ist nur vor Spielstart möglich!");
        World w = Bukkit.getWorld("world");
        // r's break and place are both undone, while out's break and place of the same kind stand.
        assertEquals(Material.GRASS_BLOCK, w.getBlockAt(0, 63, 0).getType());
        assertEquals(Material.AIR, w.getBlockAt(5, 64, 5).getType());
        assertEquals(Material.AIR, w.getBlockAt(1, 63, 1).getType());
        assertEquals(Material.BEACON, w.getBlockAt(6, 64, 6).getType());
    }

    /** The player joins, wishes a team, leaves and joins again. */
    private void wish(String p, String team) {
        // The second join checks the already-in-game reply; leaving and joining again lets the
        // stored wish decide the team.
        run(p + ": /fb join a", p + ": /fb team " + team, p + ": /fb join a", p + ": /fb leave", p + ": /fb join a");
    }

    private UUID id(String name) {
        return player(name).getUniqueId();
    }
}
