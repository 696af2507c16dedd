// Stand-in of the Bukkit/Paper API: a tree of keyed values addressed by dotted paths ("a.b.c").
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ConfigurationSection {

    /** Keys of this section (deep: also nested keys as dotted paths), in insertion order. */
    Set<String> getKeys(boolean deep);

    /** Copy of the values of this section; deep adds nested entries under dotted paths. */
    Map<String, Object> getValues(boolean deep);

    /** True if a value exists here or in the defaults. */
    boolean contains(String path);

    boolean contains(String path, boolean ignoreDefault);

    /** True if a value exists here, not counting the defaults. */
    boolean isSet(String path);

    String getCurrentPath();

    String getName();

    Configuration getRoot();

    ConfigurationSection getParent();

    /** Value at the path, or the default from the root's defaults, or null. */
    Object get(String path);

    /** Value at the path, or def (the root's defaults are not consulted). */
    Object get(String path, Object def);

    /** Sets a value; null removes it, a Map becomes a nested section. */
    void set(String path, Object value);

    ConfigurationSection createSection(String path);

    ConfigurationSection createSection(String path, Map<?, ?> map);

    String getString(String path);

    String getString(String path, String def);

    boolean isString(String path);

    int getInt(String path);

    int getInt(String path, int def);

    boolean isInt(String path);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    boolean isBoolean(String path);

    double getDouble(String path);

    double getDouble(String path, double def);

    boolean isDouble(String path);

    long getLong(String path);

    long getLong(String path, long def);

    boolean isLong(String path);

    List<?> getList(String path);

    List<?> getList(String path, List<?> def);

    boolean isList(String path);

    /** String elements of the list (other scalars via toString); empty if absent. */
    List<String> getStringList(String path);

    List<Integer> getIntegerList(String path);

    /** Map elements of the list; empty if absent. */
    List<Map<?, ?>> getMapList(String path);

    /** Section at the path, or null if there is none. */
    ConfigurationSection getConfigurationSection(String path);

    boolean isConfigurationSection(String path);

    /** The matching section of the root's defaults, or null. */
    ConfigurationSection getDefaultSection();
}
