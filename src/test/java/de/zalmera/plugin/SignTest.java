/*
 * Checks join and spectate signs at x = 5, y = 64, read through line and text. Placing a sign with
 * lines separated by '/' creates it for the given arena, and clicking it joins the game or
 * spectates it. The third line shows a coloured status dot with players out of ten, and the tests
 * follow it through the game phases. Signs persist in signs.yml across a restart and are removed
 * only by a break that is not cancelled.
 */
package de.zalmera.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalmera.plugin.game.Game;
import de.zalmera.plugin.game.GameState;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** J13 join and spectate signs. */
class SignTest extends ZalmeraTest {

    private String line(int z, int i) {
        // Reads line i of the sign at x = 5, y = 64 and the given z, colour codes included.
        return ((Sign) Bukkit.getWorld("world").getBlockAt(5, 64, z).getState()).getLine(i);
    }

    private String text(int z) {
        StringBuilder sb = new StringBuilder();
        // Strips colour codes and ends each of the four lines with '|', so a whole sign compares
        // as one string.
        for (int i = 0; i < 4; i++) sb.append(ChatColor.stripColor(line(z, i))).append('|');
        return sb.toString();
    }

    private boolean inGame(String p) {
        return plugin.getGameManager().isInGame(player(p));
    }

    @Test
    void joinSignJoinsAndItsStatusFollowsTheGame() {
        buildArena(60);
        run("sign admin 5 64 40 [Zalmera]/a//");
        assertGot("admin", "Join-Schild für a erstellt!");
        assertEquals("[⚽]|a|● 0/10|Joinen|", text(40));
        run("join r", "click r 5 64 40");
        assertTrue(inGame("r"));
        // The dot is green with 1 of 10 while waiting, yellow with 2 during the countdown, red
        // while running and gold at half time.
        assertEquals("§a● §71/10", line(40, 2));
        run("join b", "click b 5 64 40");
        assertTrue(inGame("b"));
        assertEquals("§e● §72/10", line(40, 2), "counting down");
        // 220 ticks, 11 s, take the game past its countdown into play.
        server.tick(220);
        assertEquals("§c● §72/10", line(40, 2), "running");
        Game game = plugin.getGameManager().getGame("a");
        for (int i = 0; i < 20 * 40 && game.getState() != GameState.HALFTIME; i++) server.tick(1);
        assertEquals("§6● §72/10", line(40, 2), "half time");
    }

    @Test
    void spectateSignAndRefusedSigns() {
        buildArena(60);
        // u may neither create nor use the sign, so the click does not join.
        run("join u", "sign u 5 64 41 [Zalmera]/a//", "click u 5 64 41");
        assertGot("u", "Keine Berechtigung für Fußball-Schilder!");
        assertFalse(inGame("u"));
        run("sign admin 5 64 42 [Zalmera]/nope//");
        assertGot("admin", "Arena nope nicht gefunden!");
        run("sign admin 5 64 43 [ZalmeraSpec]/a//");
        assertGot("admin", "Zuschauer-Schild für a erstellt!");
        assertEquals("[👁]|a|● 0/10|Zuschauen|", text(43));
        run("join s", "click s 5 64 43");
        // A spectate sign works only while a game is running in the arena.
        assertGot("s", "Kein laufendes Spiel in a!");
        Game game = kickOff("r", "b");
        run("click s 5 64 43");
        assertTrue(game.isSpectator(player("s")));
        assertFalse(inGame("s"));
    }

    @Test
    void signsSurviveRestartAndBreakingRemovesThemUnlessTheBreakIsCancelled() {
        buildArena(60);
        run("sign admin 5 64 40 [Zalmera]/a//");
        restart();
        run("setblock 5 64 40 OAK_SIGN", "join r", "click r 5 64 40");
        assertTrue(inGame("r"), "sign kept in signs.yml");
        assertEquals("[⚽]|a|● 1/10|Joinen|", text(40));
        // r is in a game, so the break is cancelled and the sign stays registered.
        run("break r 5 64 40");
        assertFalse(got("r", "Fußball-Schild entfernt."), "a player in a game can't break blocks, so the sign stays");
        run("join admin", "break admin 5 64 40");
        assertGot("admin", "Fußball-Schild entfernt.");
        File file = new File(folder, "plugins/Zalmera/signs.yml");
        // The sign is stored under the key world;5;64;40 and must be gone after admin's break.
        assertFalse(YamlConfiguration.loadConfiguration(file).contains("signs.world;5;64;40"));
        // A new sign on the same block is no longer linked, so clicking it joins nothing.
        run("setblock 5 64 40 OAK_SIGN", "join b", "click b 5 64 40");
        assertFalse(inGame("b"));
    }
}
