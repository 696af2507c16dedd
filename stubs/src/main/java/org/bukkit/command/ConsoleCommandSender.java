// Stand-in of the Bukkit/Paper API: the server console as a command sender; it holds every permission.
package org.bukkit.command;

import java.util.function.Consumer;

public class ConsoleCommandSender implements CommandSender {
    private final Consumer<String> sink;

    /** Every message sent to the console goes to sink. */
    public ConsoleCommandSender(Consumer<String> sink) { this.sink = sink; }

    @Override public void sendMessage(String message) { sink.accept(message); }
    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean hasPermission(String permission) { return true; }
}
