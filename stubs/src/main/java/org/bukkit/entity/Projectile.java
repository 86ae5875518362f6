// Stand-in for a Bukkit projectile: an entity that remembers who shot it.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class Projectile extends Entity {
    private final ProjectileSource shooter;

    public Projectile(String name, Location location, ProjectileSource shooter) { super(name, location); this.shooter = shooter; }

    public ProjectileSource getShooter() { return shooter; }
}
