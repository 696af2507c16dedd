/*
 * Drives the plug-in through console-host lines to check four things: /fb spectate is refused
 * without an arena, without a running game, or for someone already playing; a spectator is placed
 * beside the field in adventure mode with a sidebar and is pulled back when he strays too far;
 * in-game chat stays within the team plus spectators while outsiders chat to everyone; and
 * quitting removes a player from the game, the queue and the spectators. Each test builds arena a
 * through the base class and reads the outcome back from GameManager and Game.
 */
package de.zalmera.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalmera.plugin.game.Game;
import de.zalmera.plugin.game.GameManager;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.scoreboard.DisplaySlot;
import org.junit.jupiter.api.Test;

/** J9 spectating, J17 team chat, and the player listener's clean-up when a player quits. */
class SpectatorChatTest extends ZalmeraTest {

    /**
     * Only X and Z are compared, within 1e-9, so a caller checks Y separately where it matters.
     */
    private void assertAt(String name, double x, double z) {
        Location l = player(name).getLocation();
        assertEquals(x, l.getX(), 1e-9, name + " at " + l);
        assertEquals(z, l.getZ(), 1e-9, name + " at " + l);
    }

    @Test
    void spectateIsRefusedWithoutArenaOrGameAndWhilePlaying() {
        // Before any arena exists, spectating fails on the arena lookup; building one (120
        // seconds) then shifts the refusal to the missing game.
        run("join s", "s: /fb spectate a");
        assertGot("s", "Arena nicht gefunden!");
        buildArena(120);
        run("s: /fb spectate a");
        assertGot("s", "Kein laufendes Spiel in dieser Arena!");
        // r's join creates the game, so r's own spectate request is refused for being a player,
        // and the spectator set stays empty.
        run("join r", "r: /fb join a", "r: /fb spectate a");
        assertGot("r", "Verlasse zuerst dein aktuelles Spiel!");
        assertTrue(plugin.getGameManager().getGame("a").getSpectators().isEmpty());
    }

    @Test
    void spectatorWatchesIsKeptNearTheFieldAndLeaves() {
        buildArena(120);
        // The game exists but is still counting down, hence the "starts soon" note in the message.
        run("join r", "r: /fb join a", "join s", "s: /fb spectate a");
        Game game = plugin.getGameManager().getGame("a");
        assertGot("s", "Du schaust jetzt a zu! (Spiel startet gleich)");
        assertEquals(GameMode.ADVENTURE, player("s").getGameMode());
        // The spectator spot is z = 13, three blocks past the field edge at z = 10, on ground y =
        // 64.
        assertAt("s", 0, 13);
        assertEquals(64, player("s").getLocation().getY());
        assertNotNull(player("s").getScoreboard().getObjective(DisplaySlot.SIDEBAR), "sidebar");

        // z = 24 is tolerated but z = 80 is not and sends him back to z = 13; each teleport waits
        // a tick so the position check can run.
        run("tp s 0 64 24", "wait 1");
        assertAt("s", 0, 24);
        run("tp s 0 64 80", "wait 1");
        assertAt("s", 0, 13);

        // After leaving, the same far teleport sticks, so the pull-back applies only while
        // spectating.
        run("s: /fb leave");
        assertGot("s", "Du hast das Zuschauen beendet!");
        assertFalse(game.isSpectator(player("s")));
        run("tp s 0 64 80", "wait 1");
        assertAt("s", 0, 80);
    }

    @Test
    void chatInGameReachesOwnTeamAndSpectatorsOnly() {
        buildArena(120);
        // Alternating assignment puts r and r2 on red and b on blue, while o stays outside any
        // game.
        run("join r", "join b", "join r2", "join s", "join o",
                "r: /fb join a", "b: /fb join a", "r2: /fb join a", "s: /fb spectate a");
        // Team chat carries the team tag, spectators get it with an extra [Zuschauer] prefix, and
        // o's message goes to everyone in the plain <name> form.
        run("r: Abwehr hoch", "b: Pressing", "o: Hallo alle");
        assertGot("r2", "[ROT] r: Abwehr hoch");
        assertGot("s", "[Zuschauer] [ROT] r: Abwehr hoch");
        assertFalse(got("b", "Abwehr hoch"));
        assertFalse(got("o", "Abwehr hoch"));
        assertGot("b", "[BLAU] b: Pressing");
        assertFalse(got("r", "Pressing"));
        for (String p : new String[] {"r", "b", "s", "o"}) assertGot(p, "<o> Hallo alle");
    }

    @Test
    void quittingPlayerLeavesGameSpectatingAndQueue() {
        buildArena(120);
        // With maxplayers 2, r and b fill the game and q waits in the queue, giving a queue size
        // of one.
        run("admin: /fb setup a maxplayers 2", "join r", "join b", "join q", "join s",
                "r: /fb join a", "b: /fb join a", "q: /fb join a", "s: /fb spectate a");
        GameManager games = plugin.getGameManager();
        Game game = games.getGame("a");
        assertEquals(1, games.getQueueSize("a"));
        // The UUID is read while r is still online, because the check after the quit goes by UUID.
        UUID r = player("r").getUniqueId();
        // Of the two players, only b remains; q's queue slot and s's spectating are cleared too.
        run("quit q", "quit r", "quit s");
        assertEquals(0, games.getQueueSize("a"));
        assertFalse(game.getAllPlayers().contains(r));
        assertEquals(1, game.getAllPlayers().size());
        assertTrue(game.getSpectators().isEmpty());
    }
}
