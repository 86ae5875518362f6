// Stand-in for the Citizens plug-in: hands out NPC registries and, every tick, steps each navigating NPC.
package net.citizensnpcs;

import java.util.ArrayList;
import java.util.List;

import net.citizensnpcs.api.npc.MemoryNPCDataStore;
import net.citizensnpcs.api.npc.NPCRegistry;
import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Citizens extends JavaPlugin {
    private final List<NPCRegistry> registries = new ArrayList<>();

    public NPCRegistry createAnonymousNPCRegistry(MemoryNPCDataStore store) {
        NPCRegistry registry = new NPCRegistry();
        registries.add(registry);
        return registry;
    }

    @Override
    public void onEnable() {
        Bukkit.getScheduler().runTaskTimer(this, () -> registries.forEach(r -> r.forEach(npc -> npc.getNavigator().step())), 1, 1);
    }
}
