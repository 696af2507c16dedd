// Stand-in of the Bukkit/Paper API: an immutable rotation in radians, used for armor stand poses.
package org.bukkit.util;

public class EulerAngle {
    public static final EulerAngle ZERO = new EulerAngle(0, 0, 0);

    private final double x, y, z;

    public EulerAngle(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
}
