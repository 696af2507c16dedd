// Stand-in of PlaceholderAPI: the plug-in holding the expansions and offering /papi parse <player> <text>.
package me.clip.placeholderapi;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {
    /** Its description, given by the host since this stand-in ships no plugin.yml. */
    public static final String DESCRIPTION = String.join("\n",
            "name: PlaceholderAPI",
            "version: 2.11.6",
            "main: " + PlaceholderAPIPlugin.class.getName(),
            "commands:",
            "  placeholderapi:",
            "    usage: /papi parse <player> <text>",
            "    aliases: [papi]");

    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");

    private final Map<String, PlaceholderExpansion> expansions = new LinkedHashMap<>();

    public boolean register(PlaceholderExpansion expansion) {
        expansions.put(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion);
        getLogger().info("Successfully registered internal expansion: " + expansion.getIdentifier() + " [" + expansion.getVersion() + "]");
        return true;
    }

    /** Replaces each %identifier_params% through the expansion registered for identifier. */
    public String parse(OfflinePlayer player, String text) {
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            PlaceholderExpansion e = expansions.get(m.group(1).toLowerCase(Locale.ROOT));
            String value = e == null ? null : e.onRequest(player, m.group(2));
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 3 || !args[0].equalsIgnoreCase("parse")) return false;
        OfflinePlayer target;
        if (args[1].equalsIgnoreCase("me") && sender instanceof Player p) target = p;
        else if (args[1].equals("--null")) target = null;
        else {
            target = Bukkit.getPlayerExact(args[1]);
            if (target == null) {
                sender.sendMessage("\u00a7cFailed to find player: \u00a7f" + args[1]);
                return true;
            }
        }
        sender.sendMessage(parse(target, String.join(" ", java.util.Arrays.copyOfRange(args, 2, args.length))));
        return true;
    }
}
