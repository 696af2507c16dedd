package de.zalmera.plugin;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalmera.plugin.game.Game;
import de.zalmera.plugin.game.GameState;

import java.io.File;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Base of the tests: a fresh stand-in server in a temporary folder with the plug-in loaded from
 * its plugin.yml, driven by console-host lines, and a standard arena "a" along the X axis:
 * field x -20..20 / z -10..10, red goal behind x = -20, blue goal behind x = 20, ground y = 64.
 */
public abstract class ZalmeraTest {

    /**
     * JUnit gives each test a new folder; restart() reuses it, so saved files survive a restart.
     */
    @TempDir
    protected File folder;
    protected StandInServer server;
    protected Zalmera plugin;

    /** Whether PlaceholderAPI's stand-in is present. */
    protected boolean withPlaceholderApi() { return false; }

    @BeforeEach
    void startServer() {
        server = StandInServer.start(folder, withPlaceholderApi());
        plugin = (Zalmera) server.plugin();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    protected void restart() {
        server.stop();
        server = StandInServer.start(folder, withPlaceholderApi());
        // The old plugin field would point at the stopped server's instance, hence the
        // reassignment.
        plugin = (Zalmera) server.plugin();
    }

    protected void run(String... lines) {
        for (String line : lines) server.line(line);
    }

    protected List<String> received(String player) {
        return server.received(player);
    }

    /** Whether the player received a line containing the text. */
    protected boolean got(String player, String text) {
        return server.received(player).stream().anyMatch(l -> l.contains(text));
    }

    protected void assertGot(String player, String text) {
        assertTrue(got(player, text), player + " did not receive \"" + text + "\" in " + received(player));
    }

    /** How many received lines of the player contain the text. */
    protected long count(String player, String text) {
        return server.received(player).stream().filter(l -> l.contains(text)).count();
    }

    /** Puts the game's ball at rest at the point. */
    protected static void placeBall(Game game, double x, double y, double z) {
        ArmorStand ball = game.getBall().getEntity();
        ball.teleport(new Location(ball.getWorld(), x, y, z));
        // Cleared after the teleport so the ball does not move on.
        ball.setVelocity(new Vector());
    }

    protected Player player(String name) {
        return server.player(name);
    }

    /** Operator "admin" creates and sets up arena a; duration in seconds. */
    protected void buildArena(int duration) {
        run("join admin", "op admin", "admin: /fb create a");
        setup("lobby", 0, 64, 30);
        setup("center", 0, 64, 0);
        setup("ballspawn", 0, 64, 0);
        setup("redspawn", -10, 64, 0);
        setup("bluespawn", 10, 64, 0);
        // Goal boxes lie half a block behind the goal lines x = ±20, spanning z -3..3 and y
        // 63..67.
        setup("redgoalmin", -23, 63, -3);
        setup("redgoalmax", -20.5, 67, 3);
        setup("bluegoalmin", 20.5, 63, -3);
        setup("bluegoalmax", 23, 67, 3);
        setup("fieldmin", -20, 64, -10);
        setup("fieldmax", 20, 64, 10);
        run("admin: /fb setup a duration " + duration);
    }

    protected void setup(String option, double x, double y, double z) {
        // Setup options take the admin's position, hence the teleport first.
        run("tp admin " + x + " " + y + " " + z, "admin: /fb setup a " + option);
    }

    /**
     * The players join arena a (the first ones red, then alternating, unless they asked for a
     * team) and the match is played up to kick-off: countdown, kick-off countdown, ball spawned
     * and its spawn cooldown run out.
     */
    protected Game kickOff(String... players) {
        for (String p : players) {
            // Only players not yet online join, so admin or earlier players are reused.
            if (player(p) == null) run("join " + p);
            run(p + ": /fb join a");
        }
        Game game = plugin.getGameManager().getGame("a");
        assertNotNull(game, "no game in arena a");
        // 372 ticks in all for the countdown, the kick-off countdown and the ball's spawn
        // cooldown.
        server.tick(200 + 110 + 62);
        assertTrue(game.getState() == GameState.RUNNING, "state " + game.getState());
        assertNotNull(game.getBall(), "no ball");
        return game;
    }
}
