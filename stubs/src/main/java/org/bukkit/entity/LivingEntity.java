// Stand-in for a Bukkit living entity: worn equipment, a velocity, and standing on the block below it.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public class LivingEntity extends Entity implements ProjectileSource {
    protected EntityEquipment equipment = new EntityEquipment();
    private Vector velocity = new Vector(0, 0, 0);

    public LivingEntity(String name, Location location) { super(name, location); }

    public EntityEquipment getEquipment() { return equipment; }
    public boolean isOnGround() { return getWorld().getBlockAt(getLocation().add(0, -0.01, 0)).getType().isSolid(); }
    public Vector getVelocity() { return new Vector(velocity.getX(), velocity.getY(), velocity.getZ()); }
    public void setVelocity(Vector velocity) { this.velocity = velocity; }
}
