// Stand-in of the Bukkit/Paper API: a root section that can carry a second configuration as defaults.
package org.bukkit.configuration;

import java.util.Map;

public interface Configuration extends ConfigurationSection {

    /** Values looked up without an explicit default fall back to these. */
    void setDefaults(Configuration defaults);

    Configuration getDefaults();

    void addDefault(String path, Object value);

    void addDefaults(Map<String, Object> defaults);
}
