// Stand-in of the Bukkit/Paper API: a file configuration stored as YAML (SnakeYAML, block style, indent 2, UTF-8).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {

    private static final Logger LOG = Logger.getLogger(YamlConfiguration.class.getName());

    public YamlConfiguration() {
    }

    /** Reads a file; a missing or empty file gives an empty configuration, a broken one is logged and gives an empty one. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        // A null file gives an empty configuration in this stub; Bukkit throws
        // IllegalArgumentException instead.
        if (file == null || !file.exists()) {
            return config;
        }
        try {
            config.load(file);
        } catch (FileNotFoundException | NoSuchFileException e) {
            // treated as empty
        } catch (IOException | InvalidConfigurationException e) {
            LOG.severe("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    /** Reads from a reader; a broken text is logged and gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            LOG.severe("Cannot load configuration: " + e.getMessage());
        }
        return config;
    }

    private static Yaml newYaml() {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        dump.setAllowUnicode(true);
        dump.setSplitLines(false);
        LoaderOptions load = new LoaderOptions();
        load.setMaxAliasesForCollections(Integer.MAX_VALUE);
        load.setCodePointLimit(Integer.MAX_VALUE);
        return new Yaml(new SafeConstructor(load), new Representer(dump), dump, load);
    }

    // ----- writing -----

    @Override
    public String saveToString() {
        // This stub writes neither a header nor comments, while Bukkit's YamlConfiguration keeps
        // both when saving.
        Map<Object, Object> data = toPlainMap(map);
        if (data.isEmpty()) {
            return "";
        }
        return newYaml().dump(data);
    }

    private static Map<Object, Object> toPlainMap(Map<?, ?> source) {
        Map<Object, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : source.entrySet()) {
            out.put(e.getKey() instanceof String || e.getKey() instanceof Number || e.getKey() instanceof Boolean
                    ? e.getKey() : String.valueOf(e.getKey()), toPlain(e.getValue()));
        }
        return out;
    }

    /** Turns a stored value into maps, lists and scalars that YAML can write. */
    private static Object toPlain(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof ConfigurationSection section) {
            return toPlainMap(section.getValues(false));
        }
        if (value instanceof ConfigurationSerializable serializable) {
            return toPlainMap(ConfigurationSerialization.toMap(serializable));
        }
        if (value instanceof Map<?, ?> m) {
            return toPlainMap(m);
        }
        if (value instanceof Collection<?> c) {
            List<Object> out = new ArrayList<>(c.size());
            for (Object o : c) {
                out.add(toPlain(o));
            }
            return out;
        }
        return value.toString();
    }

    // ----- reading -----

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        if (contents == null) {
            throw new IllegalArgumentException("contents must not be null");
        }
        Object parsed;
        try {
            parsed = newYaml().load(contents);
        } catch (YAMLException e) {
            // A parse failure empties the configuration in this stub, while Bukkit throws before
            // clearing and keeps the old values.
            map.clear();
            throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage(), e);
        }
        if (parsed != null && !(parsed instanceof Map)) {
            map.clear();
            throw new InvalidConfigurationException("Top level is not a map");
        }
        map.clear();
        if (parsed == null) {
            return;
        }
        for (Map.Entry<?, ?> e : ((Map<?, ?>) parsed).entrySet()) {
            String key = String.valueOf(e.getKey());
            Object value = fromYaml(e.getValue());
            if (value instanceof Map<?, ?> m) {
                createSection(key, m);
            } else if (value != null) {
                map.put(key, value);
            }
        }
    }

    /** Turns parsed YAML back into values: maps naming a registered class under "==" become that object. */
    private static Object fromYaml(Object value) {
        if (value instanceof Map<?, ?> m) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : m.entrySet()) {
                out.put(String.valueOf(e.getKey()), fromYaml(e.getValue()));
            }
            if (out.containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY)) {
                ConfigurationSerializable object = ConfigurationSerialization.deserializeObject(out);
                if (object != null) {
                    return object;
                }
            }
            return out;
        }
        if (value instanceof List<?> list) {
            List<Object> out = new ArrayList<>(list.size());
            for (Object o : list) {
                out.add(fromYaml(o));
            }
            return out;
        }
        return value;
    }
}
