// Stand-in of the Bukkit/Paper API: an object that can store itself in a configuration as a map.
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {

    /** Entries that describe this object; the class also needs a static deserialize(Map) or valueOf(Map) or a Map constructor. */
    Map<String, Object> serialize();
}
