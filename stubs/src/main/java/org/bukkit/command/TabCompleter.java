// Stand-in of the Bukkit/Paper API: suggests completions for the last argument; null means online player names.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
