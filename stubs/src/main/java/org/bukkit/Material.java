// Paper API stand-in: the block and item types this stand-in knows.
package org.bukkit;

public enum Material {
    AIR, STONE, CHEST, BARRIER
}
