// Stand-in of the Bukkit/Paper API: a tree of keyed values addressed by dotted paths ("a.b.c").
package org.bukkit.configuration;

import java.util.Map;
import java.util.Set;

public interface ConfigurationSection {

    /** Keys of this section (deep: also nested keys as dotted paths), in insertion order. */
    Set<String> getKeys(boolean deep);

    /** Copy of the values of this section; deep adds nested entries under dotted paths. */
    Map<String, Object> getValues(boolean deep);

    String getCurrentPath();

    Configuration getRoot();

    /** Value at the path, or def (the root's defaults are not consulted). */
    Object get(String path, Object def);

    ConfigurationSection createSection(String path, Map<?, ?> map);
}
