// Stand-in of the Bukkit/Paper API: a root section that can carry a second configuration as defaults.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {

    /** Values looked up without an explicit default fall back to these. */
    Configuration getDefaults();
}
