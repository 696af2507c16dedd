// Stand-in of the Bukkit/Paper API: the translation, rotations and scale of a display entity.
package org.bukkit.util;

import org.joml.AxisAngle4f;
import org.joml.Vector3f;

public class Transformation {
    private final Vector3f translation, scale;
    private final AxisAngle4f leftRotation, rightRotation;

    public Transformation(Vector3f translation, AxisAngle4f leftRotation, Vector3f scale, AxisAngle4f rightRotation) {
        this.translation = new Vector3f(translation);
        this.leftRotation = new AxisAngle4f(leftRotation);
        this.scale = new Vector3f(scale);
        this.rightRotation = new AxisAngle4f(rightRotation);
    }
}
