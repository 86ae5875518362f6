// Stand-in for Bukkit's EntityTargetEvent: an entity picks a target.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityTargetEvent extends Event {
    private final Entity entity, target;

    public EntityTargetEvent(Entity entity, Entity target) { this.entity = entity; this.target = target; }

    public Entity getEntity() { return entity; }
    public Entity getTarget() { return target; }
}
