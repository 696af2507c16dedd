package de.zalmera.plugin.utils;

import de.zalmera.plugin.Zalmera;

/**
 * Liefert die Spieltexte aus dem Abschnitt "messages" der config.yml.
 */
public class Messages {

    private static Zalmera plugin;

    /**
     * Must run before the first get(), which reads plugin without a null check.
     */
    public static void init(Zalmera instance) {
        plugin = instance;
    }

    /**
     * The pairs are name, value, name, value…; each {name} in the text is replaced by its value,
     * the same {player} form that BallListener reads. A missing key gives the key itself.
     */
    public static String get(String key, String... pairs) {
        String text = plugin.getConfig().getString("messages." + key, key);
        // A trailing name without a value is ignored, e.g. ("player", "Bob", "x") replaces only
        // {player}.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            text = text.replace("{" + pairs[i] + "}", pairs[i + 1]);
        }
        return text;
    }
}
