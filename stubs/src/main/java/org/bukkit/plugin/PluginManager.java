// Stand-in of the Bukkit/Paper API: the server's plug-ins, permissions and event handlers.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPluginLoader;

/**
 * A concrete class in this stub, unlike Bukkit, where PluginManager is an interface implemented by
 * SimplePluginManager.
 */
public class PluginManager {
    private record Handler(Listener listener, Plugin plugin, Method method, EventHandler annotation) { }

    private final Logger logger;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, Permission> permissions = new LinkedHashMap<>();
    private final Map<Class<?>, List<Handler>> handlers = new LinkedHashMap<>();

    /** Errors of handlers and plug-ins are logged to logger. */
    public PluginManager(Logger logger) { this.logger = logger; }

    public Plugin getPlugin(String name) { return plugins.get(name.toLowerCase(Locale.ROOT)); }
    public Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

    /** Adds a loaded plug-in and its declared permissions. */
    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName().toLowerCase(Locale.ROOT), plugin);
        for (Permission p : plugin.getDescription().getPermissions()) addPermission(p);
    }

    public Permission getPermission(String name) { return permissions.get(name.toLowerCase(Locale.ROOT)); }
    /**
     * A second permission of the same name is silently ignored here, unlike Bukkit, whose
     * addPermission throws IllegalArgumentException for a permission that is already defined.
     */
    public void addPermission(Permission perm) { permissions.putIfAbsent(perm.getName().toLowerCase(Locale.ROOT), perm); }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        logger.info("Starting plug-in " + plugin.getDescription().getFullName());
        try {
            JavaPluginLoader.setEnabled(plugin, true);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Plug-in " + plugin.getDescription().getFullName() + " failed to start", t);
        }
    }

    /** Runs onDisable (the plug-in already counts as disabled then), then cancels its tasks and drops its listeners. */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        logger.info("Stopping plug-in " + plugin.getDescription().getFullName());
        try {
            JavaPluginLoader.setEnabled(plugin, false);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Plug-in " + plugin.getDescription().getFullName() + " failed to stop", t);
        }
        plugin.getServer().getScheduler().cancelTasks(plugin);
        unregisterAll(plugin);
    }

    /** Registers every method annotated with @EventHandler whose one parameter is an Event, for that exact event class. */
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled())
            throw new IllegalPluginAccessException(plugin.getName() + " registers listeners while disabled");
        Set<Method> methods = new HashSet<>(List.of(listener.getClass().getMethods()));
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass())
            methods.addAll(List.of(c.getDeclaredMethods()));
        List<Method> sorted = new ArrayList<>(methods);
        sorted.sort(Comparator.comparing(Method::getName));
        for (Method m : sorted) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            if (eh == null || m.isBridge() || m.isSynthetic()) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                logger.severe("Skipped @EventHandler " + listener.getClass().getName() + "." + m.getName() + ": it must take one event");
                continue;
            }
            m.setAccessible(true);
            handlers.computeIfAbsent(m.getParameterTypes()[0], k -> new ArrayList<>()).add(new Handler(listener, plugin, m, eh));
        }
    }

    /** Runs the handlers registered for the event's exact class, in priority order; ignoreCancelled ones skip a cancelled event. */
    public void callEvent(Event event) {
        List<Handler> list = handlers.get(event.getClass());
        if (list == null) return;
        List<Handler> ordered = new ArrayList<>(list);
        ordered.sort(Comparator.comparing(h -> h.annotation().priority()));
        for (Handler h : ordered) {
            if (!h.plugin().isEnabled()) continue;
            if (h.annotation().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                logger.log(Level.SEVERE, "Handler " + h.method().getName() + " of " + h.plugin().getDescription().getFullName() + " failed on " + event.getEventName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void unregisterAll(Listener listener) { handlers.values().forEach(l -> l.removeIf(h -> h.listener() == listener)); }

    public void unregisterAll(Plugin plugin) { handlers.values().forEach(l -> l.removeIf(h -> h.plugin() == plugin)); }
}
