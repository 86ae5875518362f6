// Stand-in for Citizens' API entry point: hands calls to the Citizens plug-in.
package net.citizensnpcs.api;

import net.citizensnpcs.Citizens;
import net.citizensnpcs.api.npc.MemoryNPCDataStore;
import net.citizensnpcs.api.npc.NPCRegistry;
import org.bukkit.Bukkit;

public final class CitizensAPI {
    public static NPCRegistry createAnonymousNPCRegistry(MemoryNPCDataStore store) {
        return ((Citizens) Bukkit.getPluginManager().getPlugin("Citizens")).createAnonymousNPCRegistry(store);
    }
}
