// Paper API stand-in: a block of the world.
package org.bukkit.block;

import org.bukkit.Material;

public class Block {
    private final Material type;

    public Block(Material type) {
        this.type = type;
    }

    public BlockState getState() {
        return type == Material.CHEST ? new Chest() : new BlockState();
    }
}
