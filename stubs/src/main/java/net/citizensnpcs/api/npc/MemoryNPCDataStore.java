// Stand-in for Citizens' in-memory NPC data store: an anonymous registry's NPCs are saved nowhere.
package net.citizensnpcs.api.npc;

public class MemoryNPCDataStore {}
