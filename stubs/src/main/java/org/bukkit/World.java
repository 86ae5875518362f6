// Stand-in for a Minecraft world: solid up to each column's height (64 unless set) under a surface material, air above, with its entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class World {
    private final String name;
    private final Material surface;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<List<Integer>, Integer> heights = new HashMap<>();

    public World(String name, Material surface) { this.name = name; this.surface = surface; }

    public String getName() { return name; }
    public void setHighestBlockYAt(int x, int z, int y) { heights.put(List.of(x, z), y); }
    public int getHighestBlockYAt(int x, int z) { return heights.getOrDefault(List.of(x, z), 64); }
    public Block getBlockAt(Location loc) {
        int y = (int) Math.floor(loc.getY()), top = getHighestBlockYAt((int) Math.floor(loc.getX()), (int) Math.floor(loc.getZ()));
        return new Block(y > top ? Material.AIR : y == top ? surface : Material.STONE);
    }
    public List<Entity> getEntities() { return entities; }
}
