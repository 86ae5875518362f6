// Stand-in for a Citizens NPC registry: creates NPCs and holds them until they are destroyed.
package net.citizensnpcs.api.npc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.entity.EntityType;

public class NPCRegistry implements Iterable<NPC> {
    final List<NPC> npcs = new ArrayList<>();

    public NPC createNPC(EntityType type, String name) {
        NPC npc = new NPC(this, name);
        npcs.add(npc);
        return npc;
    }

    @Override public Iterator<NPC> iterator() { return npcs.iterator(); }
}
