// Stand-in of the Bukkit/Paper API: a command with name, aliases, usage and description.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class Command {
    private String description = "", usageMessage, permission;
    private List<String> aliases = new ArrayList<>();

    protected Command(String name) { this.usageMessage = "/" + name; }

    public Command setDescription(String description) { this.description = description == null ? "" : description; return this; }
    public String getUsage() { return usageMessage; }
    public Command setUsage(String usage) { this.usageMessage = usage == null ? "" : usage; return this; }
    public List<String> getAliases() { return aliases; }
    public Command setAliases(List<String> aliases) { this.aliases = new ArrayList<>(aliases); return this; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }

    /** By default: names of online players that start with the last argument. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // With no arguments this stub lists every online player; Bukkit returns an empty list,
        // hides unseen players and sorts names case-insensitively.
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        List<String> names = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers())
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(last)) names.add(p.getName());
        return names;
    }
}
