// Paper API stand-in: a flat world of stone up to GROUND, the blocks placed on it and its armor stands.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;

public class World {
    public static final int GROUND = 64;

    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public List<Entity> getEntities() {
        return entities;
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        // Every call builds an ArmorStand whatever type is asked for, so any class that ArmorStand
        // cannot be cast to throws ClassCastException; Paper spawns the requested entity type.
        T entity = type.cast(new ArmorStand(location));
        entities.add(entity);
        return entity;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(blocks.getOrDefault(List.of(x, y, z), y <= GROUND ? Material.STONE : Material.AIR));
    }

    public void setType(int x, int y, int z, Material type) {
        if (type == Material.AIR) {
            blocks.remove(List.of(x, y, z));
        } else {
            blocks.put(List.of(x, y, z), type);
        }
    }

    public int getHighestBlockYAt(Location location) {
        int x = (int) Math.floor(location.getX());
        int z = (int) Math.floor(location.getZ());
        return blocks.keySet().stream().filter(key -> key.get(0) == x && key.get(2) == z)
                .mapToInt(key -> key.get(1)).reduce(GROUND, Math::max);
    }
}
