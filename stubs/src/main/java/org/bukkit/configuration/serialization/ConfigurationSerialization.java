// Stand-in of the Bukkit/Paper API: registry of serializable classes and the "==" map form they are stored in.
package org.bukkit.configuration.serialization;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ConfigurationSerialization {

    /** Key under which a stored map names its class. */
    public static final String SERIALIZED_TYPE_KEY = "==";

    private static final Logger LOG = Logger.getLogger(ConfigurationSerialization.class.getName());
    private static final Map<String, Class<? extends ConfigurationSerializable>> BY_ALIAS = new ConcurrentHashMap<>();

    private ConfigurationSerialization() {
    }

    /** Registers a class under its full name. */
    public static void registerClass(Class<? extends ConfigurationSerializable> clazz) {
        // Bukkit also registers the @SerializableAs alias; this stub keys by full name only.
        BY_ALIAS.put(clazz.getName(), clazz);
    }

    /** The registered class for a full class name, or null. */
    public static Class<? extends ConfigurationSerializable> getClassByAlias(String alias) {
        return alias == null ? null : BY_ALIAS.get(alias);
    }

    /** The name written under "==" for this class: its full name. */
    public static String getAlias(Class<? extends ConfigurationSerializable> clazz) {
        return clazz.getName();
    }

    /** The "==" map form of an object: the type key first, then its serialize() entries. */
    public static Map<String, Object> toMap(ConfigurationSerializable object) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put(SERIALIZED_TYPE_KEY, getAlias(object.getClass()));
        Map<String, Object> values = object.serialize();
        if (values != null) {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                if (!SERIALIZED_TYPE_KEY.equals(e.getKey())) {
                    out.put(e.getKey(), e.getValue());
                }
            }
        }
        return out;
    }

    /**
     * Builds the object named by the map's "==" entry. Returns null (and logs) when the class is not
     * registered or cannot be built.
     */
    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        Object type = args.get(SERIALIZED_TYPE_KEY);
        // A missing or unregistered "==" type gives null here, while Bukkit throws
        // IllegalArgumentException.
        if (type == null) {
            return null;
        }
        Class<? extends ConfigurationSerializable> clazz = getClassByAlias(type.toString());
        if (clazz == null) {
            LOG.warning("Cannot deserialize unknown class '" + type + "'; it is not registered with ConfigurationSerialization");
            return null;
        }
        return deserializeObject(args, clazz);
    }

    /** Builds an object of the given class from the map; null (and logs) on failure. */
    public static ConfigurationSerializable deserializeObject(Map<String, ?> args, Class<? extends ConfigurationSerializable> clazz) {
        Map<String, Object> values = new LinkedHashMap<>(args);
        values.remove(SERIALIZED_TYPE_KEY);
        try {
            // Only a static deserialize(Map) is tried; Bukkit also tries valueOf(Map) and a Map
            // constructor.
            Object result = clazz.getDeclaredMethod("deserialize", Map.class).invoke(null, values);
            if (result == null) {
                LOG.warning("Deserializing " + clazz.getName() + " returned null");
                return null;
            }
            return (ConfigurationSerializable) result;
        } catch (NoSuchMethodException e) {
            LOG.warning(clazz.getName() + " has no static deserialize(Map)");
        } catch (InvocationTargetException e) {
            LOG.log(Level.WARNING, "Could not deserialize " + clazz.getName(), e.getCause());
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOG.log(Level.WARNING, "Could not deserialize " + clazz.getName(), e);
        }
        return null;
    }
}
