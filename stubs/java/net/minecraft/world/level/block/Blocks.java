// Stand-in for Minecraft's Blocks; written for hologrammod's test host, not the game's code.
package net.minecraft.world.level.block;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * The blocks the stand-in knows, registered into {@link BuiltInRegistries#BLOCK} when this class loads.
 */
public final class Blocks {
    public static final Block STONE = register("stone", new Block());
    public static final Block DIRT = register("dirt", new Block());
    /**
     * No properties here, while the game's grass block carries a snowy property.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block());
    public static final Block OAK_PLANKS = register("oak_planks", new Block());
    public static final Block GLASS = register("glass", new Block());
    public static final Block DIAMOND_BLOCK = register("diamond_block", new Block());
    public static final Block GOLD_BLOCK = register("gold_block", new Block());
    /**
     * Only a facing property here; the game's oak stairs are a StairBlock that also has half,
     * shape and waterlogged properties.
     */
    public static final Block OAK_STAIRS = register("oak_stairs", new Block(BlockStateProperties.HORIZONTAL_FACING));
    public static final BedBlock RED_BED = register("red_bed", new BedBlock());
    public static final BedBlock WHITE_BED = register("white_bed", new BedBlock());
    public static final DoorBlock OAK_DOOR = register("oak_door", new DoorBlock());
    public static final DoorBlock IRON_DOOR = register("iron_door", new DoorBlock());
    public static final DoublePlantBlock TALL_GRASS = register("tall_grass", new DoublePlantBlock());
    public static final DoublePlantBlock LARGE_FERN = register("large_fern", new DoublePlantBlock());
    public static final DoublePlantBlock SUNFLOWER = register("sunflower", new DoublePlantBlock());
    public static final DoublePlantBlock ROSE_BUSH = register("rose_bush", new DoublePlantBlock());
    public static final TallGrassBlock SHORT_GRASS = register("short_grass", new TallGrassBlock());
    public static final TallGrassBlock FERN = register("fern", new TallGrassBlock());
    public static final Block TORCH = register("torch", new Block());

    private Blocks() {}

    /** Does nothing; calling it makes sure the blocks above are registered. */
    public static void bootstrap() {}

    private static <B extends Block> B register(String path, B block) {
        return ((MappedRegistry<Block>) BuiltInRegistries.BLOCK).register(Identifier.withDefaultNamespace(path), block);
    }
}
