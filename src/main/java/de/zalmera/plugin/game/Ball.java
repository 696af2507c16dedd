/*
 * Models the football as an invisible small armor stand that wears a textured player head and
 * moves by setting its velocity. The kick, charged kick and header methods share one path: a
 * blended direction, a fixed or computed lift and power, then a length cap in applyKick. Each
 * applyPhysics call then adds bouncing, friction, wall reflection, the rolling head pose and
 * sounds. prevYVelocity carries the vertical speed between these calls so that a landing can be
 * detected. spawn must succeed before the kicks and physics do anything, and while a goalkeeper
 * holds the ball, physics is skipped and updateHeldPosition must keep moving it.
 */
package de.zalmera.plugin.game;

import de.zalmera.plugin.Zalmera;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;

/**
 * The football entity.
 */
public class Ball {

    private static final String BALL_TEXTURE_URL =
            "https://textures.minecraft.net/texture/451f8cfcfb85d77945dc6a3618414093e70436b46d2577b28c727f1329b7265e";

    /**
     * Horizontal speed is multiplied by this on each physics call while on the ground, so 1.0
     * becomes 0.76 and then about 0.58.
     */
    private static final double FRICTION_GROUND = 0.76;
    private static final double FRICTION_AIR = 0.985;
    private static final double BOUNCE_RESTITUTION = 0.42;
    /**
     * A landing counts only when the previous downward speed exceeded this, and the bounce only
     * happens if the rebound also exceeds it. A fall at -0.25 would rebound at 0.105, so there is
     * no bounce.
     */
    private static final double MIN_BOUNCE_VEL = 0.12;
    /**
     * Horizontal components below this after friction are set to zero, so the ball stops instead
     * of creeping.
     */
    private static final double MIN_VELOCITY = 0.025;
    /**
     * Upper bound on the length of any kick velocity; throws cap their multiplier at 0.75 of it.
     */
    private static final double MAX_VELOCITY = 3.8;
    /**
     * Weight of the player's look direction against the player-to-ball direction in a normal kick.
     */
    private static final double LOOK_BLEND = 0.45;

    private final Game game;
    private final Zalmera plugin;

    private ArmorStand entity;
    private final Location spawnLocation;

    /**
     * Set only after a successful spawn and cleared by remove; kicks, holding and physics do
     * nothing while it is false.
     */
    private boolean active = false;
    private boolean heldByGoalkeeper = false;
    private Player holdingPlayer = null;
    /**
     * Vertical velocity after the last kick, throw or physics call; a negative value on a grounded
     * call means the ball just landed.
     */
    private double prevYVelocity = 0.0;
    private double rollAngle = 0.0;
    /**
     * Number of physics calls left before another rolling sound may play.
     */
    private int rollSoundTick = 0;

    public Ball(Game game, Zalmera plugin, Location spawnLocation) {
        this.game = game;
        this.plugin = plugin;
        // Cloned so that later changes to the caller's Location cannot move the spawn point.
        this.spawnLocation = spawnLocation.clone();
    }

    private double cfg(String path, double def) {
        return plugin.getConfig().getDouble(path, def);
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    public void spawn() {
        if (spawnLocation == null || spawnLocation.getWorld() == null) {
            plugin.getLogger().severe("[Zalmera] Ball-Spawn Location ist null!");
            return;
        }
        if (entity != null && !entity.isDead()) entity.remove();

        // Block coordinates shifted right by four give chunk coordinates (x 37 is chunk 2), so the
        // spawn targets a loaded chunk.
        spawnLocation.getWorld().loadChunk(
                spawnLocation.getBlockX() >> 4,
                spawnLocation.getBlockZ() >> 4
        );

        // The consumer configures the stand before it is added to the world, so the ball never
        // appears unconfigured.
        entity = spawnLocation.getWorld().spawn(spawnLocation, ArmorStand.class,
                CreatureSpawnEvent.SpawnReason.CUSTOM, false, stand -> {
            stand.setVisible(false);
            // Gravity stays on because the server handles falling; applyPhysics only changes the
            // horizontal speed and adds bounces.
            stand.setGravity(true);
            stand.setCollidable(false);
            stand.setInvulnerable(true);
            // Not persistent, so the ball is not saved with the chunk.
            stand.setPersistent(false);
            stand.setSilent(true);
            stand.setSmall(true);
            stand.setArms(false);
            stand.setBasePlate(false);
            stand.setCustomName("§e⚽ Fußball");
            stand.setCustomNameVisible(true);
            stand.getEquipment().setHelmet(createBallItem());
        });

        if (entity == null) {
            plugin.getLogger().severe("[Zalmera] ArmorStand konnte nicht gespawnt werden!");
            return;
        }
        // Resets the state for the new stand, so a landing from an earlier ball is not bounced.
        this.active = true;
        this.prevYVelocity = 0.0;
        this.rollAngle = 0.0;
    }

    /**
     * Builds a player head whose profile has a name-based UUID from a fixed string, so every ball
     * item gets the same profile. If the URL is rejected, the head keeps its name and has no
     * texture.
     */
    private ItemStack createBallItem() {
        ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) skull.getItemMeta();
        if (meta == null) return skull;
        meta.setDisplayName("§e⚽ Fußball");
        try {
            PlayerProfile profile = Bukkit.createPlayerProfile(
                    UUID.nameUUIDFromBytes("ZalmeraBall".getBytes()), "ZalmeraBall");
            PlayerTextures textures = profile.getTextures();
            textures.setSkin(new URL(BALL_TEXTURE_URL));
            profile.setTextures(textures);
            meta.setOwnerProfile(profile);
        } catch (MalformedURLException e) {
            plugin.getLogger().warning("[Zalmera] Ball-Textur URL ungültig: " + e.getMessage());
        }
        skull.setItemMeta(meta);
        return skull;
    }

    // -------------------------------------------------------------------------
    // Kicks
    // -------------------------------------------------------------------------

    public void kick(Player player) {
        if (entity == null || entity.isDead() || !active) return;
        Location ballLoc = entity.getLocation();
        // blendDirection returns a flat unit vector, so the lift below is set independently of the
        // player's pitch.
        Vector dir = blendDirection(player, LOOK_BLEND);

        double kickVertical = cfg("ball.kick-vertical", 0.30);
        double kickPower = cfg("ball.kick-power", 1.10);
        double sprintKickPower = cfg("ball.sprint-kick-power", 1.80);
        dir.setY(kickVertical);
        // A level kick in direction (1,0,0) becomes (1.1, 0.33, 0), or (1.8, 0.54, 0) while
        // sprinting.
        dir.multiply(player.isSprinting() ? sprintKickPower : kickPower);

        applyKick(dir, ballLoc, 1.8f);
    }

    public void chargedKick(Player player, double power) {
        if (entity == null || entity.isDead() || !active) return;
        Location ballLoc = entity.getLocation();
        // Higher charge leans further toward the look direction; power 0.5 gives a weight of 0.55.
        Vector dir = blendDirection(player, LOOK_BLEND + power * 0.2);

        double minPower = cfg("ball.charged-min-power", 1.30);
        double maxPower = cfg("ball.charged-max-power", 3.80);
        // Linear between the configured bounds: power 0.5 gives 1.3 + 2.5 × 0.5 = 2.55. At power 1
        // the vector (3.8, 0.5 × 3.8) has a length of about 4.25, so applyKick scales it down to
        // 3.8.
        double mult = minPower + (maxPower - minPower) * power;
        dir.setY(0.22 + power * 0.28);
        dir.multiply(mult);

        float pitch = 0.9f + (float) (power * 0.9f);
        applyKick(dir, ballLoc, pitch);

        if (power > 0.7) {
            ballLoc.getWorld().spawnParticle(Particle.FLAME, ballLoc, 14, 0.2, 0.2, 0.2, 0.07);
        }
    }

    public void header(Player player) {
        if (entity == null || entity.isDead() || !active) return;
        Location ballLoc = entity.getLocation();
        // A header follows the look direction more strongly than a kick does.
        Vector dir = blendDirection(player, 0.65);

        double power = cfg("gameplay.header-power", 1.30);
        dir.setY(Math.max(dir.getY(), -0.05));
        // With the default power, the header speed is the blended flat direction with a length of
        // 1.3.
        dir.multiply(power);

        applyKick(dir, ballLoc, 0.85f);
        ballLoc.getWorld().spawnParticle(Particle.POOF, ballLoc, 4, 0.1, 0.1, 0.1, 0.02);
    }

    /**
     * Blends the flat direction from the player to the ball with the flat look direction. With a
     * weight of 0.45, toBall (1,0,0) and look (0,0,1) give (0.55, 0, 0.45), which normalizes to
     * about (0.77, 0, 0.63).
     */
    private Vector blendDirection(Player player, double lookBlend) {
        Vector toBall = entity.getLocation().toVector()
                .subtract(player.getLocation().toVector()).setY(0);
        // The player stands almost on the ball, so the look direction replaces the zero-length
        // offset.
        if (toBall.lengthSquared() < 1.0E-4) {
            toBall = player.getLocation().getDirection().setY(0);
        }
        toBall.normalize();

        Vector look = player.getLocation().getDirection().clone().setY(0);
        // Looking straight up or down leaves no flat look direction, so the ball direction is used
        // alone.
        if (look.lengthSquared() < 1.0E-4) {
            look = toBall.clone();
        } else {
            look.normalize();
        }
        Vector result = toBall.clone().multiply(1.0 - lookBlend).add(look.multiply(lookBlend));
        // Opposite directions can cancel out at equal weights; the ball direction is then used.
        if (result.lengthSquared() < 1.0E-4) result = toBall;
        return result.normalize();
    }

    /**
     * Caps the length at MAX_VELOCITY by changing dir in place, then records its vertical part so
     * that the next physics call sees the rising ball.
     */
    private void applyKick(Vector dir, Location ballLoc, float soundPitch) {
        if (dir.length() > MAX_VELOCITY) dir.normalize().multiply(MAX_VELOCITY);
        entity.setVelocity(dir);
        prevYVelocity = dir.getY();
        ballLoc.getWorld().playSound(ballLoc, Sound.ENTITY_GENERIC_SMALL_FALL, 1.0f, soundPitch);
        ballLoc.getWorld().spawnParticle(Particle.POOF, ballLoc, 5, 0.1, 0.1, 0.1, 0.05);
    }

    // -------------------------------------------------------------------------
    // Physics tick
    // -------------------------------------------------------------------------

    public void applyPhysics() {
        // While the ball is held, updateHeldPosition alone positions it.
        if (heldByGoalkeeper) return;
        if (entity == null || entity.isDead() || !active) return;
        Vector vel = entity.getVelocity();
        boolean onGround = entity.isOnGround();

        // On a landing, the rebound is 0.42 of the fall speed: -0.6 gives 0.252, with a volume of
        // min(1, 0.39) and a pitch of 0.7 + 0.15.
        if (onGround && prevYVelocity < -MIN_BOUNCE_VEL) {
            double bounceY = -prevYVelocity * BOUNCE_RESTITUTION;
            if (bounceY > MIN_BOUNCE_VEL) {
                vel.setY(bounceY);
                entity.setVelocity(vel);
                float vol = (float) Math.min(1.0, Math.abs(prevYVelocity) * 0.65);
                float tone = 0.7f + (float) (Math.abs(prevYVelocity) * 0.25);
                entity.getLocation().getWorld().playSound(
                        entity.getLocation(), Sound.BLOCK_GRASS_HIT, vol, tone);
            }
        }

        double friction = onGround ? FRICTION_GROUND : FRICTION_AIR;
        double hx = vel.getX() * friction;
        double hz = vel.getZ() * friction;

        // For example, 0.03 × 0.76 = 0.0228 falls below 0.025 and becomes zero.
        if (Math.abs(hx) < MIN_VELOCITY) hx = 0.0;
        if (Math.abs(hz) < MIN_VELOCITY) hz = 0.0;

        // Only airborne balls are reflected. The reflected speed uses the velocity before friction
        // and a factor of 0.58, so x 0.5 into a wall becomes -0.29.
        if (!onGround) {
            Vector reflected = checkWallCollision(vel);
            if (reflected != null) {
                hx = reflected.getX() * 0.58;
                hz = reflected.getZ() * 0.58;
            }
        }

        vel.setX(hx);
        vel.setZ(hz);
        entity.setVelocity(vel);
        // Records the vertical speed just applied, which is the rebound if one happened, so that
        // the next call can detect a landing.
        prevYVelocity = vel.getY();

        updateVisualRotation(hx, hz, onGround);

        if (rollSoundTick > 0) {
            rollSoundTick--;
        } else if (onGround) {
            double speed = Math.sqrt(hx * hx + hz * hz);
            if (speed > 0.12) {
                float vol = (float) Math.min(0.3, speed * 0.18);
                float tone = 0.75f + (float) (speed * 0.18);
                entity.getLocation().getWorld().playSound(
                        entity.getLocation(), Sound.BLOCK_GRASS_STEP, vol, tone);
                // The wait shrinks as speed grows: speed 0.5 waits 7 calls, and speed 2 or more
                // waits the minimum of 2.
                rollSoundTick = Math.max(2, (int) (9 - speed * 4));
            }
        }
    }

    /**
     * Returns null for slow balls (speed below 0.1) or when nothing is hit. Otherwise it probes
     * 0.42 blocks ahead on each axis moving faster than 0.04, from 0.25 above the ball's position,
     * and flips each axis that hit a solid block.
     */
    private Vector checkWallCollision(Vector vel) {
        if (vel.lengthSquared() < 0.01) return null;
        Location loc = entity.getLocation().add(0, 0.25, 0);
        World world = loc.getWorld();
        if (world == null) return null;

        double check = 0.42;
        boolean hitX = false, hitZ = false;

        if (Math.abs(vel.getX()) > 0.04) {
            if (loc.clone().add(Math.signum(vel.getX()) * check, 0, 0)
                    .getBlock().getType().isSolid()) hitX = true;
        }
        if (Math.abs(vel.getZ()) > 0.04) {
            if (loc.clone().add(0, 0, Math.signum(vel.getZ()) * check)
                    .getBlock().getType().isSolid()) hitZ = true;
        }
        if (!hitX && !hitZ) return null;

        Vector reflected = vel.clone();
        if (hitX) reflected.setX(-vel.getX());
        if (hitZ) reflected.setZ(-vel.getZ());
        world.playSound(loc, Sound.BLOCK_STONE_HIT, 0.45f, 1.15f);
        world.spawnParticle(Particle.POOF, loc, 2, 0.05, 0.05, 0.05, 0.01);
        return reflected;
    }

    /**
     * The roll angle grows by 1.4 radians per unit of speed. atan2(-vx, vz) gives 0 for movement
     * toward +z and π/2 toward -x, matching the yaw the stand uses. On the ground, the x and z
     * angles only swing within ±0.9 and ±0.35; in the air, they spin through full turns. Below a
     * speed of 0.015, the last pose is kept.
     */
    private void updateVisualRotation(double vx, double vz, boolean onGround) {
        if (entity == null || entity.isDead()) return;
        double speed = Math.sqrt(vx * vx + vz * vz);
        if (speed < 0.015) return;
        rollAngle += speed * 1.4;
        double yaw = Math.atan2(-vx, vz);
        if (onGround) {
            entity.setHeadPose(new EulerAngle(Math.sin(rollAngle) * 0.9, yaw, Math.cos(rollAngle) * 0.35));
        } else {
            entity.setHeadPose(new EulerAngle(rollAngle % (2 * Math.PI), yaw, (rollAngle * 0.3) % (2 * Math.PI)));
        }
    }

    // -------------------------------------------------------------------------
    // Goalkeeper
    // -------------------------------------------------------------------------

    public boolean holdBall(Player goalkeeper) {
        if (entity == null || entity.isDead() || !active) return false;
        // Whether the player may hold the ball is decided by the game.
        if (!game.isAllowedToHoldBall(goalkeeper)) return false;

        heldByGoalkeeper = true;
        holdingPlayer = goalkeeper;
        // Gravity is turned off and prevYVelocity is zeroed, so the held ball neither falls nor
        // bounces on its next physics call.
        entity.setGravity(false);
        entity.setVelocity(new Vector(0, 0, 0));
        prevYVelocity = 0.0;
        return true;
    }

    /**
     * Places the ball 0.8 blocks along the holder's full look direction, pitch included, and one
     * block higher, clears its motion and turns it 0.04 radians in yaw per call.
     */
    public void updateHeldPosition() {
        if (!heldByGoalkeeper || holdingPlayer == null
                || entity == null || entity.isDead()) return;
        Location hold = holdingPlayer.getLocation().clone();
        hold.add(holdingPlayer.getLocation().getDirection().normalize().multiply(0.8));
        hold.setY(hold.getY() + 1.0);
        entity.teleport(hold);
        entity.setVelocity(new Vector(0, 0, 0));
        rollAngle += 0.04;
        entity.setHeadPose(new EulerAngle(0, rollAngle, 0));
    }

    public void releaseBall() {
        heldByGoalkeeper = false;
        holdingPlayer = null;
        if (entity != null && !entity.isDead()) entity.setGravity(true);
    }

    public void throwBall(Player goalkeeper, double power) {
        // Released first, so gravity and physics act on the throw.
        releaseBall();
        if (entity == null || entity.isDead()) return;

        Vector dir = goalkeeper.getLocation().getDirection().clone();
        dir.setY(dir.getY() + 0.30);
        // The unit look vector plus 0.3 lift is scaled by at most 2.85. A level look with power 2
        // gives 2 forward and 0.6 up.
        dir.multiply(Math.min(power, MAX_VELOCITY * 0.75));
        entity.setVelocity(dir);
        prevYVelocity = dir.getY();

        Location loc = entity.getLocation();
        loc.getWorld().playSound(loc, Sound.ENTITY_SNOWBALL_THROW, 1.0f, 1.1f);
        loc.getWorld().spawnParticle(Particle.POOF, loc, 5, 0.1, 0.1, 0.1, 0.04);
    }

    // -------------------------------------------------------------------------
    // Reset / despawn
    // -------------------------------------------------------------------------

    public void returnToCenter() {
        if (entity == null || entity.isDead()) return;
        // Clears motion, pose and roll, so the restarted ball neither bounces nor shows its old
        // spin.
        entity.teleport(spawnLocation);
        entity.setVelocity(new Vector(0, 0, 0));
        entity.setHeadPose(new EulerAngle(0, 0, 0));
        prevYVelocity = 0.0;
        rollAngle = 0.0;
    }

    public void remove() {
        if (entity != null && !entity.isDead()) entity.remove();
        // Cleared so that every later call on this ball returns early until spawn runs again.
        entity = null;
        active = false;
    }

    // -------------------------------------------------------------------------
    // Accessors
    // -------------------------------------------------------------------------

    public ArmorStand getEntity() { return entity; }
    public boolean isActive() { return active; }
    public Location getSpawnLocation() { return spawnLocation; }
    public boolean isHeld() { return heldByGoalkeeper; }
    public Player getHoldingPlayer() { return holdingPlayer; }

    public double getDistanceTo(Player player) {
        // Gives Double.MAX_VALUE when there is no ball or the worlds differ, so any distance check
        // against a reach fails.
        if (entity == null || entity.isDead()) return Double.MAX_VALUE;
        if (!entity.getWorld().equals(player.getWorld())) return Double.MAX_VALUE;
        return entity.getLocation().distance(player.getLocation());
    }
}
