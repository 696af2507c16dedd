// Stand-in of the Bukkit/Paper API: the contents of plugin.yml (name, version, main, commands, permissions).
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final String name, version, main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final List<Permission> permissions = new ArrayList<>();

    public PluginDescriptionFile(InputStream in) { this(new InputStreamReader(in, StandardCharsets.UTF_8)); }

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(Reader reader) {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        // Bad input throws IllegalArgumentException in this stub, unlike Bukkit, whose constructor
        // throws the checked InvalidDescriptionException.
        if (!(loaded instanceof Map<?, ?> map)) throw new IllegalArgumentException("plugin.yml is not a map");
        // The name's characters are not checked here, unlike Bukkit, which rejects names outside
        // letters, digits, spaces, underscores, dots and hyphens.
        name = required(map, "name");
        version = required(map, "version");
        main = required(map, "main");
        if (map.get("commands") instanceof Map<?, ?> cmds)
            cmds.forEach((k, v) -> commands.put(k.toString(), v instanceof Map<?, ?> m ? (Map<String, Object>) m : new LinkedHashMap<>()));
        if (map.get("permissions") instanceof Map<?, ?> perms) {
            perms.forEach((k, v) -> {
                Map<?, ?> m = v instanceof Map<?, ?> mm ? mm : Map.of();
                Object def = m.get("default");
                PermissionDefault pd = def == null ? PermissionDefault.OP : PermissionDefault.getByName(def.toString());
                if (pd == null) throw new IllegalArgumentException("'default' key of permission " + k + " is invalid: " + def);
                permissions.add(new Permission(k.toString(), pd));
            });
        }
    }

    private static String required(Map<?, ?> map, String key) {
        Object v = map.get(key);
        if (v == null) throw new IllegalArgumentException(key + " is not defined in plugin.yml");
        return v.toString();
    }

    /** A YAML list, or a single value, as a list of strings. */
    public static List<String> strings(Object v) {
        List<String> list = new ArrayList<>();
        if (v instanceof List<?> l) for (Object o : l) list.add(o.toString());
        else if (v != null) list.add(v.toString());
        return list;
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public String getFullName() { return name + " v" + version; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    public List<Permission> getPermissions() { return permissions; }
}
