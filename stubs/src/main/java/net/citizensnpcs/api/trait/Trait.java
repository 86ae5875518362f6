// Stand-in for a Citizens trait: a part of an NPC, linked to it when added.
package net.citizensnpcs.api.trait;

import net.citizensnpcs.api.npc.NPC;

public abstract class Trait {
    protected NPC npc;

    public void linkToNPC(NPC npc) { this.npc = npc; }
}
