// Paper API stand-in: the state of a chest block.
package org.bukkit.block;

public class Chest extends BlockState {
}
