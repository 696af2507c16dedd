// Stand-in of the Bukkit/Paper API: the base of display entities (no gravity) with billboard and transformation.
package org.bukkit.entity;

import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

public abstract class Display extends Entity {
    public enum Billboard { FIXED, CENTER }

    private Billboard billboard = Billboard.FIXED;
    private Transformation transformation =
            new Transformation(new Vector3f(), new AxisAngle4f(), new Vector3f(1, 1, 1), new AxisAngle4f());

    protected Display() { setGravity(false); }

    public void setBillboard(Billboard billboard) { this.billboard = billboard; }
    public void setTransformation(Transformation t) { transformation = t; }
}
