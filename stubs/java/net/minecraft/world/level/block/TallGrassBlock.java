// Stand-in for Minecraft's TallGrassBlock; written for hologrammod's test host, not the game's code.
package net.minecraft.world.level.block;

/**
 * A one-block plant such as short grass or a fern; it has no half property.
 */
public class TallGrassBlock extends Block {
    public TallGrassBlock() {
        super();
    }
}
