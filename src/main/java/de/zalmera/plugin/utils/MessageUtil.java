/*
 * Builds chat text for a Bukkit server. Each prefix is a dark-gray bracketed coloured symbol, and
 * the helpers prepend one to a message or frame a title between struck-through dashes.
 */
package de.zalmera.plugin.utils;

import org.bukkit.ChatColor;

/**
 * Zentrale Verwaltung von Chat-Nachrichten-Formatierungen.
 */
public class MessageUtil {

    /**
     * The trailing colour code tints the appended message, so info text appears gray.
     */
    public static final String PREFIX = ChatColor.DARK_GRAY + "[" + ChatColor.YELLOW + "⚽" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY;
    public static final String ERROR_PREFIX = ChatColor.DARK_GRAY + "[" + ChatColor.RED + "✖" + ChatColor.DARK_GRAY + "] " + ChatColor.RED;
    public static final String SUCCESS_PREFIX = ChatColor.DARK_GRAY + "[" + ChatColor.GREEN + "✔" + ChatColor.DARK_GRAY + "] " + ChatColor.GREEN;
    public static final String WARN_PREFIX = ChatColor.DARK_GRAY + "[" + ChatColor.YELLOW + "!" + ChatColor.DARK_GRAY + "] " + ChatColor.YELLOW;

    /**
     * Concatenation turns a null message into the text "null".
     */
    public static String error(String msg) {
        return ERROR_PREFIX + msg;
    }

    public static String success(String msg) {
        return SUCCESS_PREFIX + msg;
    }

    public static String warn(String msg) {
        return WARN_PREFIX + msg;
    }

    public static String info(String msg) {
        return PREFIX + msg;
    }

    public static String header(String title) {
        // The empty string makes the expression String concatenation, because two ChatColor values
        // cannot be added. RESET stops the strikethrough before the title.
        return ChatColor.GRAY + "" + ChatColor.STRIKETHROUGH + "-----------------"
                + ChatColor.RESET + " " + ChatColor.YELLOW + title + ChatColor.GRAY
                + " " + ChatColor.STRIKETHROUGH + "-----------------";
    }
}
