// Stand-in of the Bukkit/Paper API: legacy colour and format codes (section sign plus a character).
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    BLUE('9'), DARK_GRAY('8'), GRAY('7'), GREEN('a'), RED('c'), YELLOW('e'), STRIKETHROUGH('m'), RESET('r');

    public static final char COLOR_CHAR = '\u00A7';
    private static final Pattern STRIP = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-ORX]");

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override public String toString() { return new String(new char[]{COLOR_CHAR, code}); }

    /** The text without any colour or format code; null stays null. */
    public static String stripColor(String input) {
        return input == null ? null : STRIP.matcher(input).replaceAll("");
    }
}
