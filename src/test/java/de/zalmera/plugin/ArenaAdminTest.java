/*
 * Covers arena setup, saving across a restart and deletion, the coloured /fb list lines, and tab
 * completion that depends on permission, argument position and prefix. The tests read arenas.yml
 * directly to see what was written. They read /fb list through a plain console sender so the
 * colour codes stay in the text. Tab completion is queried straight from the registered "zalmera"
 * command.
 */
package de.zalmera.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** J3 arena admin, J4 arena list, J19 tab completion. */
class ArenaAdminTest extends ZalmeraTest {

    @Test
    void arenaIsSetUpKeptAcrossRestartAndDeleted() {
        // Builds arena "a" with a 90-second game, and the later info output shows this as
        // "Spieldauer: 90s".
        buildArena(90);
        setup("redpenaltyspot", -14, 64, 0);
        // This mixes valid setup lines with failing ones: "x" is not a number, "A" collides with
        // "a" because names ignore case, and bob, who is not op, is refused twice.
        run("admin: /fb setup a minplayers 4", "admin: /fb setup a maxplayers 6", "admin: /fb setup a minplayers x",
            "admin: /fb create A", "join bob", "bob: /fb create b", "bob: /fb setup a minplayers 3");
        assertGot("admin", "x ist keine gültige Zahl!");
        assertGot("admin", "Arena A existiert bereits!");
        // Exactly two refusals are expected, one for bob's create and one for his setup.
        assertEquals(2, received("bob").stream().filter(l -> l.contains("Keine Berechtigung!")).count());
        assertNull(plugin.getArenaManager().getArena("b"));
        File file = new File(folder, "plugins/Zalmera/arenas.yml");
        // Arena "a" must already be in the file before the restart, since the restart reloads
        // arenas only from there.
        assertTrue(YamlConfiguration.loadConfiguration(file).contains("arenas.a"));

        // Players are not carried over by the restart, so admin has to join again and be made op.
        restart();
        // The upper-case "A" finds arena "a", and info shows the values set before the restart.
        run("join admin", "op admin", "admin: /fb setup A info");
        assertGot("admin", "Setup komplett: ✔ JA");
        assertGot("admin", "Min. Spieler: 4");
        assertGot("admin", "Max. Spieler: 6");
        assertGot("admin", "Spieldauer: 90s");
        assertGot("admin", "Roter Elfmeter-Punkt: ✔");
        assertGot("admin", "Blauer Elfmeter-Punkt: ✗ nicht gesetzt");
        // The red spawn from the arena build and the penalty spot set above both survive the round
        // trip through YAML.
        assertEquals(-10, plugin.getArenaManager().getArena("a").getRedSpawn().getX());
        assertEquals(-14, plugin.getArenaManager().getArena("a").getRedPenaltySpot().getX());

        // The first delete succeeds through the case-insensitive lookup. The second fails because
        // the arena is already gone.
        run("admin: /fb delete A", "admin: /fb delete a");
        assertGot("admin", "Arena A gelöscht!");
        assertGot("admin", "Arena nicht gefunden!");
        assertFalse(YamlConfiguration.loadConfiguration(file).contains("arenas.a"));
    }

    @Test
    void listShowsStatusPlayersSetupAndQueue() {
        // With no arenas the list shows only the empty notice.
        assertTrue(list().stream().anyMatch(l -> l.contains("Keine Arenen vorhanden.")));
        buildArena(120);
        run("admin: /fb setup a maxplayers 2", "admin: /fb create b");
        // Each line holds a status dot, the name, [players/max] and a setup mark: arena a is
        // complete with max 2, while the new arena b has the default max of 10 and is incomplete.
        assertTrue(list().containsAll(List.of("§7 §a● §ea §7[0/2] §a✔", "§7 §a● §eb §7[0/10] §c✗")), "" + list());
        run("join p1", "join p2", "join p3", "p1: /fb join a", "p2: /fb join a", "p3: /fb join a");
        // p3 joins a full arena of 2, so the line adds a queue count of 1 and the dot turns from
        // §a to §e.
        assertTrue(list().contains("§7 §e● §ea §7[2/2] §a✔ §8(§e1 §8warten)"), "" + list());
        server.tick(205);
        // After 205 ticks the dot turns §c while the player count and the queue stay unchanged.
        assertTrue(list().contains("§7 §c● §ea §7[2/2] §a✔ §8(§e1 §8warten)"), "" + list());
    }

    @Test
    void tabCompletesByPermissionArgumentAndPrefix() {
        run("join admin", "op admin", "join bob", "admin: /fb create Alpha", "admin: /fb create beta");
        CommandSender bob = player("bob"), admin = player("admin");
        // bob lacks admin rights, so only the player subcommands appear, in this fixed order.
        assertEquals(List.of("join", "leave", "list", "stats", "top", "spectate", "team", "history"), tab(bob, ""));
        assertEquals(List.of("stats", "spectate"), tab(bob, "s"));
        // The prefix "S" matches regardless of case, and admin gets the player subcommands
        // followed by the admin ones.
        assertEquals(List.of("stats", "spectate", "setup", "stop", "setgk"), tab(admin, "S"));
        assertEquals(List.of("Alpha", "beta"), tab(bob, "join", ""));
        // Arena names keep their case in the suggestions, while the prefix "a" still matches
        // "Alpha".
        assertEquals(List.of("Alpha"), tab(bob, "join", "a"));
        assertEquals(List.of("redspawn", "redgoalmin", "redgoalmax", "redpenaltymin", "redpenaltymax", "redpenaltyspot"),
            tab(admin, "setup", "Alpha", "red"));
        assertTrue(tab(admin, "setup", "Alpha", "").containsAll(List.of("lobby", "spectatorspawn", "duration", "info")));
        assertEquals(List.of("rot", "blau"), tab(bob, "team", ""));
        assertEquals(List.of("kicks"), tab(bob, "top", "k"));
        assertEquals(List.of("blau"), tab(bob, "team", "b"));
    }

    private List<String> tab(CommandSender sender, String... args) {
        // The alias passed is "fb", and args holds everything after it, with the last element
        // being the word being typed.
        return plugin.getCommand("zalmera").tabComplete(sender, "fb", args);
    }

    /** The lines of /fb list with their colour codes, as a console sender receives them. */
    private List<String> list() {
        List<String> out = new ArrayList<>();
        // The sender only collects raw message strings and reports every permission and op as
        // granted, so the list output keeps its § codes.
        CommandSender raw = new CommandSender() {
            public void sendMessage(String m) { out.add(m); }
            public String getName() { return "CONSOLE"; }
            public boolean hasPermission(String p) { return true; }
            public boolean isOp() { return true; }
        };
        plugin.getCommand("zalmera").execute(raw, "fb", new String[] {"list"});
        return out;
    }
}
