// Stand-in of the Bukkit/Paper API: an in-memory root configuration with optional defaults.
package org.bukkit.configuration;

public class MemoryConfiguration extends MemorySection implements Configuration {

    protected Configuration defaults;

    public MemoryConfiguration() {
    }

    /** Values looked up without an explicit default fall back to these. */
    public void setDefaults(Configuration defaults) {
        // Null is accepted here; Bukkit rejects it.
        if (defaults == this) {
            throw new IllegalArgumentException("A configuration cannot be its own defaults");
        }
        this.defaults = defaults;
    }

    @Override
    public Configuration getDefaults() {
        return defaults;
    }
}
