// Stand-in of the Bukkit/Paper API: a chat line; unless cancelled each recipient gets the formatted message.
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent extends CancellablePlayerEvent {
    private String message, format = "<%1$s> %2$s";
    private final Set<Player> recipients;

    /**
     * async is not kept, unlike Bukkit's isAsynchronous().
     */
    public AsyncPlayerChatEvent(boolean async, Player who, String message, Set<Player> recipients) {
        super(who);
        this.message = message;
        this.recipients = recipients;
    }

    public String getMessage() { return message; }
    /** A String.format pattern: %1$s the display name, %2$s the message. */
    public String getFormat() { return format; }
    public Set<Player> getRecipients() { return recipients; }
}
