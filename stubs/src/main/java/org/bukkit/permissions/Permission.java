// Stand-in of the Bukkit/Paper API: a declared permission with its default.
package org.bukkit.permissions;

public class Permission {
    private final String name, description;
    private final PermissionDefault defaultValue;

    public Permission(String name, String description, PermissionDefault defaultValue) {
        this.name = name; this.description = description == null ? "" : description; this.defaultValue = defaultValue;
    }

    public String getName() { return name; }
    public String getDescription() { return description; }
    public PermissionDefault getDefault() { return defaultValue; }
}
