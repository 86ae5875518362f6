// Stand-in for a Citizens NPC: a named fake player that spawns into the world, with traits, metadata and a navigator.
package net.citizensnpcs.api.npc;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.citizensnpcs.api.ai.Navigator;
import net.citizensnpcs.api.trait.Trait;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class NPC {
    public enum Metadata { NAMEPLATE_VISIBLE }

    public static class MetadataStore {
        private final Map<Metadata, Object> values = new EnumMap<>(Metadata.class);
        /**
         * Values are only kept here; nothing hides a nameplate, as Citizens does.
         */
        public void setPersistent(Metadata key, Object value) { values.put(key, value); }
    }

    private final NPCRegistry registry;
    private final UUID id = UUID.randomUUID();
    private final String name;
    private final MetadataStore data = new MetadataStore();
    private final Map<Class<?>, Trait> traits = new HashMap<>();
    private final Navigator navigator = new Navigator(this);
    private Entity entity;
    private boolean isProtected = true;

    NPC(NPCRegistry registry, String name) { this.registry = registry; this.name = name; }

    public String getName() { return name; }
    public UUID getUniqueId() { return id; }
    public boolean isSpawned() { return entity != null; }
    public Entity getEntity() { return entity; }
    public MetadataStore data() { return data; }
    public Navigator getNavigator() { return navigator; }
    /**
     * Stored only; nothing here reads it, whereas Citizens makes a protected NPC invulnerable.
     */
    public void setProtected(boolean isProtected) { this.isProtected = isProtected; }

    public boolean spawn(Location at) {
        if (entity != null) return false;
        entity = new Player(name, at);
        at.getWorld().getEntities().add(entity);
        return true;
    }

    public boolean despawn() {
        if (entity == null) return false;
        entity.getWorld().getEntities().remove(entity);
        entity = null;
        navigator.setTarget(null);
        return true;
    }

    public void destroy() { despawn(); registry.npcs.remove(this); }

    public <T extends Trait> T getOrAddTrait(Class<T> type) {
        return type.cast(traits.computeIfAbsent(type, t -> {
            try {
                Trait trait = type.getDeclaredConstructor().newInstance();
                trait.linkToNPC(this);
                return trait;
            } catch (ReflectiveOperationException e) { throw new IllegalArgumentException(e); }
        }));
    }
}
