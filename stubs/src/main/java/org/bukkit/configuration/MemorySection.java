// Stand-in of the Bukkit/Paper API: a configuration section kept in memory as an ordered map.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {

    private static final char SEPARATOR = '.';

    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final String fullPath;

    /** Constructor for a root; the subclass must be a Configuration. */
    protected MemorySection() {
        if (!(this instanceof Configuration)) {
            throw new IllegalStateException("A root section must be a Configuration");
        }
        this.root = (Configuration) this;
        this.fullPath = "";
    }

    /** Constructor for a child section named path under parent. */
    protected MemorySection(ConfigurationSection parent, String path) {
        if (parent == null || path == null) {
            throw new IllegalArgumentException("parent and path must not be null");
        }
        this.root = parent.getRoot();
        this.fullPath = createPath(parent, path);
    }

    /** Full dotted path of key within section, measured from the root. */
    public static String createPath(ConfigurationSection section, String key) {
        String base = section.getCurrentPath();
        if (base == null || base.isEmpty()) {
            return key;
        }
        return key == null || key.isEmpty() ? base : base + SEPARATOR + key;
    }

    // ----- structure -----

    /** The keys directly in this section; the plug-in asks for no deeper ones. */
    @Override
    public Set<String> getKeys(boolean deep) {
        // deep is ignored; Bukkit also lists nested dotted paths when it is true.
        return new LinkedHashSet<>(map.keySet());
    }

    /** The values directly in this section; the plug-in asks for no deeper ones. */
    @Override
    public Map<String, Object> getValues(boolean deep) {
        return new LinkedHashMap<>(map);
    }

    @Override
    public String getCurrentPath() {
        return fullPath;
    }

    @Override
    public Configuration getRoot() {
        return root;
    }

    /** True if a value exists here or in the defaults. */
    public boolean contains(String path) {
        return contains(path, false);
    }

    public boolean contains(String path, boolean ignoreDefault) {
        return (ignoreDefault ? get(path, null) : get(path)) != null;
    }

    // ----- get / set -----

    /** Value at the path, or the default from the root's defaults, or null. */
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        if (path == null) {
            throw new IllegalArgumentException("path must not be null");
        }
        if (path.isEmpty()) {
            return this;
        }
        MemorySection section = parentOf(path, false);
        Object value = section != null ? section.map.get(lastKey(path)) : null;
        return value != null ? value : def;
    }

    /** Sets a value; null removes it, a Map becomes a nested section. */
    public void set(String path, Object value) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("path must not be empty");
        }
        MemorySection section = parentOf(path, value != null);
        if (section == null) {
            return; // nothing to remove
        }
        String key = lastKey(path);
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof ConfigurationSection other && other != section.map.get(key)) {
            section.createSection(key, other.getValues(false));
        } else if (value instanceof Map<?, ?> m) {
            section.createSection(key, m);
        } else {
            section.map.put(key, value);
        }
    }

    public ConfigurationSection createSection(String path) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("path must not be empty");
        }
        MemorySection section = parentOf(path, true);
        String key = lastKey(path);
        MemorySection created = new MemorySection(section, key);
        section.map.put(key, created);
        return created;
    }

    /**
     * The section that holds the last key of the dotted path; with create, missing sections on the
     * way are made (replacing plain values), otherwise a missing one gives null.
     */
    private MemorySection parentOf(String path, boolean create) {
        MemorySection section = this;
        int start = 0;
        int dot;
        while ((dot = path.indexOf(SEPARATOR, start)) != -1) {
            String key = path.substring(start, dot);
            if (section.map.get(key) instanceof MemorySection child) {
                section = child;
            } else if (create) {
                section = (MemorySection) section.createSection(key);
            } else {
                return null;
            }
            start = dot + 1;
        }
        return section;
    }

    private static String lastKey(String path) {
        return path.substring(path.lastIndexOf(SEPARATOR) + 1);
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> e : values.entrySet()) {
            String key = String.valueOf(e.getKey());
            Object value = e.getValue();
            if (value instanceof ConfigurationSection other) {
                section.createSection(key, other.getValues(false));
            } else if (value instanceof Map<?, ?> m) {
                section.createSection(key, m);
            } else if (value != null) {
                ((MemorySection) section).map.put(key, value);
            }
        }
        return section;
    }

    // ----- defaults -----

    /** Value for the path in the root's defaults, or null. */
    protected Object getDefault(String path) {
        Configuration defaults = root == null ? null : root.getDefaults();
        if (defaults == null || defaults == root) {
            return null;
        }
        // Bukkit's lookup also consults the defaults' own defaults; this one stops at the first
        // level.
        return defaults.get(createPath(this, path), null);
    }

    // ----- typed getters -----

    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        if (value == null || value instanceof ConfigurationSection) {
            return def;
        }
        return value.toString();
    }

    public int getInt(String path) {
        return getInt(path, toNumber(getDefault(path), 0).intValue());
    }

    public int getInt(String path, int def) {
        return toNumber(get(path, def), def).intValue();
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path, def);
        return value instanceof Boolean b ? b : def;
    }

    public double getDouble(String path) {
        return getDouble(path, toNumber(getDefault(path), 0).doubleValue());
    }

    public double getDouble(String path, double def) {
        return toNumber(get(path, def), def).doubleValue();
    }

    /** The value if it is a Number, else def. */
    private static Number toNumber(Object value, Number def) {
        return value instanceof Number n ? n : def;
    }

    // ----- lists -----

    public List<?> getList(String path) {
        Object def = getDefault(path);
        return getList(path, def instanceof List<?> l ? l : null);
    }

    public List<?> getList(String path, List<?> def) {
        Object value = get(path, def);
        return value instanceof List<?> l ? l : def;
    }

    /** Map elements of the list; empty if absent. */
    public List<Map<?, ?>> getMapList(String path) {
        List<?> list = getList(path);
        if (list == null) {
            return new ArrayList<>();
        }
        List<Map<?, ?>> out = new ArrayList<>();
        for (Object o : list) {
            if (o instanceof Map<?, ?> m) {
                out.add(m);
            } else if (o instanceof ConfigurationSection s) {
                out.add(s.getValues(false));
            }
        }
        return out;
    }

    // ----- sections -----

    /** Section at the path, or null if there is none. */
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value instanceof ConfigurationSection s) {
            return s;
        }
        if (value != null) {
            return null;
        }
        // This stub returns the defaults' own section; Bukkit creates an empty section at the path
        // instead.
        Object def = getDefault(path);
        return def instanceof ConfigurationSection s ? s : null;
    }
}
