// Stand-in for Minecraft's BedBlock; written for hologrammod's test host, not the game's code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * A bed: two blocks, foot and head, with the head one step along the facing.
 */
public class BedBlock extends Block {
    public static final EnumProperty<BedPart> PART = BlockStateProperties.BED_PART;

    public BedBlock() {
        super(BlockStateProperties.HORIZONTAL_FACING, PART, BlockStateProperties.OCCUPIED);
    }
}
