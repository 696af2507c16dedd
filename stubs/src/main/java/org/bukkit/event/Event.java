// Stand-in of the Bukkit/Paper API: the base of all events, dispatched by their exact class.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() { return getClass().getSimpleName(); }
}
