// Stand-in of the Bukkit/Paper API: whatever can shoot a projectile.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
