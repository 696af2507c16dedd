// Stand-in of the Bukkit/Paper API: the base of all events, dispatched by their exact class.
package org.bukkit.event;

public abstract class Event {
    private final boolean async;

    protected Event() { this(false); }

    protected Event(boolean async) { this.async = async; }

    public String getEventName() { return getClass().getSimpleName(); }
    public boolean isAsynchronous() { return async; }
}
