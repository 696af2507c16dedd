// Stand-in of the Bukkit/Paper API: an in-memory root configuration with optional defaults.
package org.bukkit.configuration;

import java.util.Map;

public class MemoryConfiguration extends MemorySection implements Configuration {

    protected Configuration defaults;

    public MemoryConfiguration() {
    }

    public MemoryConfiguration(Configuration defaults) {
        this.defaults = defaults;
    }

    @Override
    public void setDefaults(Configuration defaults) {
        if (defaults == this) {
            throw new IllegalArgumentException("A configuration cannot be its own defaults");
        }
        this.defaults = defaults;
    }

    @Override
    public Configuration getDefaults() {
        return defaults;
    }

    @Override
    public void addDefault(String path, Object value) {
        if (defaults == null) {
            defaults = new MemoryConfiguration();
        }
        defaults.set(path, value);
    }

    @Override
    public void addDefaults(Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            addDefault(e.getKey(), e.getValue());
        }
    }

    @Override
    public ConfigurationSection getParent() {
        return null;
    }
}
