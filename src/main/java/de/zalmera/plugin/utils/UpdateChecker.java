package de.zalmera.plugin.utils;

import de.zalmera.plugin.Zalmera;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.bukkit.Bukkit;

/**
 * Fragt die neueste Version des Plugins ab (Adresse: update-check.url in der config.yml).
 */
public class UpdateChecker {

    private final Zalmera plugin;
    private final int resourceId;

    public UpdateChecker(Zalmera plugin, int resourceId) {
        this.plugin = plugin;
        this.resourceId = resourceId;
    }

    /**
     * Reads the version text off the main thread and hands it to the consumer; a failure is only
     * logged, so start-up goes on.
     */
    public void getVersion(Consumer<String> consumer) {
        // The {id} placeholder in the configured address is replaced by the resource id; with no
        // setting, the public SpigotMC update service is used.
        String url = plugin.getConfig().getString("update-check.url",
                "https://api.spigotmc.org/legacy/update.php?resource={id}")
                .replace("{id}", String.valueOf(resourceId));
        // The consumer runs on this async worker thread, so any Bukkit call that needs the main
        // thread must be scheduled back by the consumer.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try (InputStream in = new URL(url).openStream()) {
                // The reply is trimmed so that a trailing newline does not become part of the
                // version text.
                consumer.accept(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
            } catch (IOException e) {
                plugin.getLogger().warning("[Zalmera] Update-Prüfung fehlgeschlagen: " + e.getMessage());
            }
        });
    }
}
