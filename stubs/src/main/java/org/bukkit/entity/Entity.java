// Stand-in of the Bukkit/Paper API: the base of every entity, with position, velocity, flags and simple physics.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public abstract class Entity {
    /** Per tick, as Minecraft moves living entities: gravity, vertical drag, horizontal drag in the air and on grass. */
    public static final double GRAVITY = 0.08, VERTICAL_DRAG = 0.98, AIR_DRAG = 0.91, GROUND_DRAG = 0.546;
    private final UUID uuid;
    private Location location;
    private Vector velocity = new Vector();
    private boolean gravity = true, onGround, dead, customNameVisible, persistent = true, invulnerable, silent;
    private String customName;

    protected Entity() { this(UUID.randomUUID()); }

    protected Entity(UUID uuid) { this.uuid = uuid; }

    public abstract EntityType getType();

    public UUID getUniqueId() { return uuid; }

    /**
     * Null until the first teleport; a Bukkit entity always has a location.
     */
    public Location getLocation() { return location == null ? null : location.clone(); }
    public World getWorld() { return location == null ? null : location.getWorld(); }

    public boolean teleport(Location to) {
        if (dead || to == null) return false;
        location = to.clone();
        onGround = standsOnGround(location);
        return true;
    }

    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector v) { velocity = v.clone(); }
    public boolean isOnGround() { return onGround; }
    public void setGravity(boolean gravity) { this.gravity = gravity; }

    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }
    public void setCustomNameVisible(boolean v) { customNameVisible = v; }
    public void setPersistent(boolean p) { persistent = p; }
    public void setInvulnerable(boolean i) { invulnerable = i; }
    public void setSilent(boolean s) { silent = s; }

    public void remove() { dead = true; }
    public boolean isDead() { return dead; }
    public boolean isValid() { return !dead && location != null; }

    /** True when the feet rest on the top face of a solid block. */
    protected static boolean standsOnGround(Location l) {
        if (l.getWorld() == null) return false;
        long top = Math.round(l.getY());
        return Math.abs(l.getY() - top) < 1e-3
                && l.getWorld().getBlockAt(l.getBlockX(), (int) top - 1, l.getBlockZ()).getType().isSolid();
    }

    /**
     * One server tick of movement for a non-player entity: moves by the velocity (a solid block at foot
     * height stops a horizontal component, a solid block below ends a fall and sets on-ground); then, in
     * the air, velocity.y = (velocity.y - 0.08 if it has gravity) x 0.98 and horizontal x 0.91, on the
     * ground horizontal x 0.546.
     */
    public void tickPhysics() {
        if (dead || location == null) return;
        double vx = velocity.getX(), vy = velocity.getY(), vz = velocity.getZ();
        if (!gravity && vx == 0 && vy == 0 && vz == 0) return;
        World w = location.getWorld();
        double x = location.getX(), y = location.getY(), z = location.getZ();
        // Only the block at the foot point is tested; Minecraft checks the whole hitbox.
        if (vx != 0) { if (solidAt(w, x + vx, y + 0.01, z)) vx = 0; else x += vx; }
        if (vz != 0) { if (solidAt(w, x, y + 0.01, z + vz)) vz = 0; else z += vz; }
        boolean ground = false;
        double ny = y + vy;
        if (vy <= 0) {
            int top = (int) Math.floor(y + 1e-7) - 1;
            int bottom = (int) Math.max(Math.ceil(ny - 1e-7 - 1), top - 512);
            for (int by = top; by >= bottom; by--) {
                if (solidAt(w, x, by + 0.5, z)) { ny = by + 1; vy = 0; ground = true; break; }
            }
        }
        y = ny;
        if (y < -128) { remove(); return; }
        if (!ground) vy = (gravity ? vy - GRAVITY : vy) * VERTICAL_DRAG;
        double drag = ground ? GROUND_DRAG : AIR_DRAG;
        vx = snap(vx * drag); vy = snap(vy); vz = snap(vz * drag);
        location = new Location(w, x, y, z, location.getYaw(), location.getPitch());
        velocity = new Vector(vx, vy, vz);
        onGround = ground;
    }

    private static double snap(double v) { return Math.abs(v) < 0.003 ? 0 : v; }

    private static boolean solidAt(World w, double x, double y, double z) {
        return w.getBlockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)).getType().isSolid();
    }
}
