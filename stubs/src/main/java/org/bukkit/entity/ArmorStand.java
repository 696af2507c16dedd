// Stand-in of the Bukkit/Paper API: an armor stand with its display flags, equipment and head pose.
package org.bukkit.entity;

import org.bukkit.inventory.EntityEquipment;
import org.bukkit.util.EulerAngle;

public class ArmorStand extends LivingEntity {
    private boolean visible = true, small, arms, basePlate = true, marker;
    private EulerAngle headPose = EulerAngle.ZERO;

    public ArmorStand() { super(new EntityEquipment()); }

    @Override public EntityType getType() { return EntityType.ARMOR_STAND; }

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isSmall() { return small; }
    public void setSmall(boolean small) { this.small = small; }
    public boolean hasArms() { return arms; }
    public void setArms(boolean arms) { this.arms = arms; }
    public boolean hasBasePlate() { return basePlate; }
    public void setBasePlate(boolean basePlate) { this.basePlate = basePlate; }
    public boolean isMarker() { return marker; }
    public void setMarker(boolean marker) { this.marker = marker; }
    public EulerAngle getHeadPose() { return headPose; }
    public void setHeadPose(EulerAngle pose) { headPose = pose; }
}
