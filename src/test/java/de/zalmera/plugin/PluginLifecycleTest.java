/*
 * Covers the plugin's start and stop and its update check. On start the plugin writes config.yml,
 * answers commands and reacts to sign placement. On stop it ends running games as draws, saves
 * stats, removes spawned entities and sends players to the lobby. The update-check tests rewrite
 * the check URL in config.yml and restart. One points it at a local HTTP server whose answer
 * decides the reported version, the other at a port where nothing listens. awaitLog polls the log
 * because the result may appear only after restart returns.
 */
package de.zalmera.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** J1 start and stop, J2 update check. */
class PluginLifecycleTest extends ZalmeraTest {

    /**
     * The plugin's data folder under the test server folder, where config.yml, stats.yml and
     * signs.yml live.
     */
    private File dataFolder() { return new File(folder, "plugins/Zalmera"); }

    @Test
    void enableWritesConfigAnswersCommandAndRegistersListeners() {
        assertTrue(new File(dataFolder(), "config.yml").isFile());
        assertTrue(server.log().stream().anyMatch(l -> l.contains("Fußball-Plugin v1.0.0 gestartet!")));
        // The sign names arena x, which does not exist, so the admin gets the not-found reply.
        run("fb list", "join admin", "op admin", "sign admin 5 64 5 [Zalmera]/x//");
        assertGot("admin", "Arena x nicht gefunden!");
        assertTrue(server.console().stream().anyMatch(l -> l.contains("Keine Arenen vorhanden.")));
    }

    @Test
    void stopEndsGamesSavesStatsAndRemovesHolograms() throws IOException {
        buildArena(120);
        // The hologram and two places give the stop something to remove and a queued player to
        // handle.
        run("admin: /fb hologram set top goals", "admin: /fb setup a maxplayers 2");
        kickOff("red", "blue");
        run("join queued", "queued: /fb join a");
        assertGot("queued", "Warteschlange");
        assertTrue(worldEntities() > 1, "hologram and ball spawned");
        // Stopping mid-match must end the game as a draw, record it in stats.yml, log no SEVERE
        // line, leave no non-player entity and send red to lobby z = 30.
        server.stop();
        assertTrue(got("red", "UNENTSCHIEDEN"));
        assertTrue(server.log().stream().anyMatch(l -> l.contains("Fußball-Plugin gestoppt!")));
        assertTrue(server.log().stream().noneMatch(l -> l.startsWith("SEVERE")), "log: " + server.log());
        YamlConfiguration stats = YamlConfiguration.loadConfiguration(new File(dataFolder(), "stats.yml"));
        assertEquals(1, stats.getInt("players." + player("red").getUniqueId() + ".draws"));
        assertEquals(0, worldEntities(), "left: " + Bukkit.getWorld("world").getEntities());
        assertEquals(30, player("red").getLocation().getZ(), "red is back in the lobby");
    }

    @Test
    void updateCheckReportsCurrentAndNewVersion() throws Exception {
        // Port 0 lets the system pick a free port; the one-element array lets the handler serve a
        // reply that changes later.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[] answer = {"1.0.0"};
        http.createContext("/", ex -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        try {
            // The URL keeps a {id} placeholder in its query, as the check's URL template expects.
            pointUpdateCheckAt("http://127.0.0.1:" + http.getAddress().getPort() + "/?resource={id}");
            assertTrue(awaitLog("Plugin ist aktuell (v1.0.0)"), "log: " + server.log());
            answer[0] = "2.0.0";
            restart();
            assertTrue(awaitLog("Neue Version verfügbar: v2.0.0"), "log: " + server.log());
        } finally {
            http.stop(0);
        }
    }

    @Test
    void failedUpdateCheckIsLoggedAndStartGoesOn() throws Exception {
        int port;
        // The socket is closed again at once, so nothing listens on that port and the check's
        // connection fails.
        try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
        pointUpdateCheckAt("http://127.0.0.1:" + port + "/");
        assertTrue(awaitLog("Update-Prüfung fehlgeschlagen"), "log: " + server.log());
        assertTrue(server.log().stream().anyMatch(l -> l.contains("gestartet!")));
        assertFalse(server.log().stream().anyMatch(l -> l.contains("Neue Version")));
    }

    private long worldEntities() {
        // Players are left out, so only balls, holograms and other spawned entities count.
        return Bukkit.getWorld("world").getEntities().stream().filter(e -> !(e instanceof Player)).count();
    }

    private void pointUpdateCheckAt(String url) throws IOException {
        File config = new File(dataFolder(), "config.yml");
        String text = Files.readString(config.toPath());
        // The regex replaces the rest of every line containing "url: ", quoting the new URL, and
        // the restart loads it.
        Files.writeString(config.toPath(), text.replaceAll("url: .*", "url: \"" + url + "\""));
        restart();
    }

    /**
     * Checks the log up to 100 times with 50 ms between checks, about 5 s in all.
     */
    private boolean awaitLog(String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (server.log().stream().anyMatch(l -> l.contains(text))) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
