// Stand-in of the Bukkit/Paper API: who holds a permission by default (plugin.yml "default").
package org.bukkit.permissions;

public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        return switch (this) {
            case TRUE -> true;
            case FALSE -> false;
            case OP -> op;
            case NOT_OP -> !op;
        };
    }

    /** Reads plugin.yml's true, false, op or not op; null if unknown. */
    public static PermissionDefault getByName(String name) {
        // Bukkit also takes aliases and any case.
        return switch (name) {
            case "true" -> TRUE;
            case "false" -> FALSE;
            case "op" -> OP;
            case "not op" -> NOT_OP;
            default -> null;
        };
    }
}
