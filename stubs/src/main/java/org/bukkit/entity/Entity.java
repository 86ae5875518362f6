// Stand-in for a Bukkit entity: an id, a name and a location in a world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final UUID id = UUID.randomUUID();
    private final String name;
    private Location location;

    public Entity(String name, Location location) { this.name = name; this.location = location.clone(); }

    public UUID getUniqueId() { return id; }
    public String getName() { return name; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    /**
     * Always true here, unlike Bukkit, whose teleport returns false when it fails.
     */
    public boolean teleport(Location to) { location = to.clone(); return true; }
}
