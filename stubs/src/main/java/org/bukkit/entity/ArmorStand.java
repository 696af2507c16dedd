// Stand-in of the Bukkit/Paper API: an armor stand with its display flags, equipment and head pose.
package org.bukkit.entity;

import org.bukkit.inventory.EntityEquipment;
import org.bukkit.util.EulerAngle;

/**
 * Setters just store flags; isMarker is always false, unlike Bukkit's settable marker.
 */
public class ArmorStand extends LivingEntity {
    private boolean visible = true, small, arms, basePlate = true, marker;
    private EulerAngle headPose = EulerAngle.ZERO;

    public ArmorStand() { super(new EntityEquipment()); }

    @Override public EntityType getType() { return EntityType.ARMOR_STAND; }

    public void setVisible(boolean visible) { this.visible = visible; }
    public void setSmall(boolean small) { this.small = small; }
    public void setArms(boolean arms) { this.arms = arms; }
    public void setBasePlate(boolean basePlate) { this.basePlate = basePlate; }
    public boolean isMarker() { return marker; }
    public void setHeadPose(EulerAngle pose) { headPose = pose; }
}
