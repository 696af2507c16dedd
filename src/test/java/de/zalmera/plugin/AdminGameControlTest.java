/*
 * Drives the admin commands stop, setgk, dropball and debug through scripted player lines against
 * an arena built with a 120-second game time. Each test first tries the command where it must
 * fail, then after kickOff where it must work. It then checks the chat lines the players got along
 * with the world state: player positions, chestplates, the ball entity and the game registry.
 */
package de.zalmera.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalmera.plugin.game.Game;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** J10 admin game control: /fb stop, setgk, dropball, debug. */
class AdminGameControlTest extends ZalmeraTest {

    @Test
    void stopEndsTheGameAndSendsPlayersToTheLobby() {
        buildArena(120);
        // With no game running yet, stop must refuse.
        run("admin: /fb stop a");
        assertGot("admin", "Kein aktives Spiel in a!");
        kickOff("r", "b");
        run("admin: /fb stop a");
        assertGot("admin", "[✔] Spiel in a beendet.");
        // A stopped game ends as a draw, and the title shows the score at the moment of the stop.
        assertGot("r", "[Titel] UNENTSCHIEDEN | 0 : 0");
        // After 100 ticks the players are back in the lobby, which the arena build places at z 30.
        server.tick(100);
        assertEquals(30, player("b").getLocation().getZ());
        assertNull(plugin.getGameManager().getGame("a"));
    }

    @Test
    void stopDuringTheKickOffCountdownLeavesNoBall() {
        buildArena(120);
        // "wait 220" is long enough for the countdown line "DAS SPIEL BEGINNT" but too short for
        // "ANPFIFF", so the stop falls inside the kick-off countdown.
        run("join r", "join b", "r: /fb join a", "b: /fb join a", "wait 220", "admin: /fb stop a", "wait 200");
        assertGot("r", "DAS SPIEL BEGINNT");
        assertFalse(got("r", "ANPFIFF"));
        // Any entity other than a player left in the world after the extra 200 ticks would mean a
        // ball was spawned or kept despite the stop.
        assertTrue(Bukkit.getWorld("world").getEntities().stream().allMatch(e -> e instanceof Player),
                "left: " + Bukkit.getWorld("world").getEntities());
    }

    @Test
    void setGoalkeeperChecksAndMovesTheRole() {
        buildArena(120);
        // Before kickOff there is no game, so the first setgk is refused.
        run("admin: /fb setgk a r2");
        Game game = kickOff("r", "b", "r2");
        // The three tries cover an offline name, an online player outside the game, and a valid
        // change. r2 joins third and lands on red with r, so r gives up the role.
        run("admin: /fb setgk a nobody", "admin: /fb setgk a admin", "admin: /fb setgk a r2");
        assertGot("admin", "Kein aktives Spiel in a!");
        assertGot("admin", "Spieler nobody nicht online!");
        assertGot("admin", "admin ist nicht in diesem Spiel!");
        assertGot("admin", "r2 ist jetzt Torwart!");
        assertGot("r", "Du bist nicht mehr Torwart.");
        // The goalkeeper is marked by "[TW]" in the chestplate's display name, and the marker must
        // move along with the role.
        assertTrue(chest("r2").contains("[TW]"));
        assertFalse(chest("r").contains("[TW]"));
        assertTrue(game.isGoalkeeper(player("r2")) && !game.isGoalkeeper(player("r")));
    }

    @Test
    void dropBallRespawnsTheBallAtTheAdmin() {
        buildArena(120);
        Game game = kickOff("r", "b");
        // The dropped ball respawns where the admin stands, here x 5, z 5.
        run("tp admin 5 64 5", "admin: /fb dropball a");
        // Three ticks let the ball's respawn finish before its position is read.
        server.tick(3);
        assertGot("admin", "Schiedsrichterball ausgeführt!");
        assertGot("r", "Schiedsrichterball");
        Location at = game.getBall().getEntity().getLocation();
        // A tolerance of 0.5 blocks allows for the ball settling after it spawns.
        assertEquals(5, at.getX(), 0.5);
        assertEquals(5, at.getZ(), 0.5);
    }

    @Test
    void debugShowsRegionsAndBall() {
        buildArena(120);
        // An unknown arena name is refused, while a known arena without a game still lists its
        // regions and says there is no ball.
        run("admin: /fb debug zz", "admin: /fb debug a");
        assertGot("admin", "Arena nicht gefunden!");
        assertGot("admin", "--- ROTES TOR ---");
        assertGot("admin", "(Kein aktiver Ball)");
        kickOff("r", "b");
        run("admin: /fb debug a");
        assertGot("admin", "--- BALL ---");
        // Once a game runs, the ball section reports which goal regions the ball's feet and head
        // are in, and whether it is inside the field.
        assertGot("admin", "BlauesTor: Fuß=NEIN Kopf=NEIN");
        assertGot("admin", "Im Feld: JA");
    }

    private String chest(String p) {
        // String.valueOf turns a missing display name into the text "null", so the contains checks
        // return false rather than throw.
        return String.valueOf(player(p).getInventory().getChestplate().getItemMeta().getDisplayName());
    }
}
