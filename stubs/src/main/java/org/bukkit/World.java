// Stand-in for a Minecraft world: flat, solid up to y 64 under a surface material, air above, with its entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class World {
    private final String name;
    private final Material surface;
    private final List<Entity> entities = new ArrayList<>();

    public World(String name, Material surface) { this.name = name; this.surface = surface; }

    public String getName() { return name; }
    public int getHighestBlockYAt(int x, int z) { return 64; }
    public Block getBlockAt(Location loc) {
        int y = (int) Math.floor(loc.getY());
        return new Block(y > 64 ? Material.AIR : y == 64 ? surface : Material.STONE);
    }
    public List<Entity> getEntities() { return entities; }
}
