// Stand-in of the Bukkit/Paper API: runs a command; false makes the server show the usage.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
