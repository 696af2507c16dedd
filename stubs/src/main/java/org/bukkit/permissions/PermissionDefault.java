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

    /** Reads true/false/op/not op (and the usual spellings); null if unknown. */
    public static PermissionDefault getByName(String name) {
        return switch (name.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z!]", "")) {
            case "true", "t" -> TRUE;
            case "false", "f" -> FALSE;
            case "op", "isop", "operator", "isoperator", "admin", "isadmin" -> OP;
            case "notop", "!op", "notoperator", "!operator", "notadmin", "!admin" -> NOT_OP;
            default -> null;
        };
    }
}
