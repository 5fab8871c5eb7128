// Paper API stand-in: an entity gets off what it rode.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDismountEvent {
    private final Entity entity;

    public EntityDismountEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
