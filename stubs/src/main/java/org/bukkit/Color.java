// Stand-in of the Bukkit/Paper API: an ARGB colour for leather armour, fireworks and display backgrounds.
package org.bukkit;

/**
 * Bukkit's Color compares by value in equals; this stub keeps identity equality.
 */
public final class Color {
    public static final Color WHITE = fromRGB(255, 255, 255);
    public static final Color RED = fromRGB(255, 0, 0);
    public static final Color BLUE = fromRGB(0, 0, 255);

    private final int alpha, red, green, blue;

    private Color(int alpha, int red, int green, int blue) {
        for (int c : new int[]{alpha, red, green, blue})
            if (c < 0 || c > 255) throw new IllegalArgumentException("Colour component out of range: " + c);
        this.alpha = alpha; this.red = red; this.green = green; this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) { return new Color(255, red, green, blue); }
    public static Color fromARGB(int alpha, int red, int green, int blue) { return new Color(alpha, red, green, blue); }

    public int asRGB() { return red << 16 | green << 8 | blue; }
}
