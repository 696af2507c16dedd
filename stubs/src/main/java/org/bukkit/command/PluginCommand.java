// Stand-in of the Bukkit/Paper API: a command declared in plugin.yml, run by the plug-in's executor.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
        this.executor = owner;
    }

    public Plugin getPlugin() { return owner; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor == null ? owner : executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    /** Runs the command as typed with label (the name or an alias); true if it was handled. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Bukkit throws CommandException here; this stub throws IllegalStateException.
        if (!owner.isEnabled())
            throw new IllegalStateException("/" + label + " cannot run: " + owner.getName() + " is disabled");
        if (getPermission() != null && !sender.hasPermission(getPermission())) {
            sender.sendMessage("\u00a7cYou may not use this command.");
            return true;
        }
        // Exceptions pass straight through here; Bukkit wraps them in CommandException.
        boolean handled = executor.onCommand(sender, this, label, args);
        if (!handled && !getUsage().isEmpty())
            for (String line : getUsage().replace("<command>", label).split("\n")) sender.sendMessage(line);
        return handled;
    }

    /** The tab completer's suggestions, (the plug-in itself when none is set); null gives online player names. */
    @Override public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> result = (completer != null ? completer : owner).onTabComplete(sender, this, alias, args);
        return result != null ? result : super.tabComplete(sender, alias, args);
    }
}
