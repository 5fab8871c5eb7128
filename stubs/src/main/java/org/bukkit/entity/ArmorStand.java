// Paper API stand-in: an armor stand; its looks and physics are the client's part, not kept here.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;

public class ArmorStand extends Entity {
    private final EntityEquipment equipment = new EntityEquipment();
    private String customName;

    public ArmorStand(Location location) {
        super(location);
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setCustomNameVisible(boolean visible) {
    }

    public void setInvisible(boolean invisible) {
    }

    public void setMarker(boolean marker) {
    }

    public void setGravity(boolean gravity) {
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }
}
