// Stand-in of the Bukkit/Paper API: an entity shot by someone.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public abstract class Projectile extends Entity {
    private ProjectileSource shooter;

    public ProjectileSource getShooter() { return shooter; }
}
