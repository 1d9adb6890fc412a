// Stand-in for Minecraft's Block; written for hologrammod's test host, not the game's code.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * A kind of block with its state properties and default state. Its id comes from the block registry.
 */
public class Block {
    private BlockState defaultState;

    /** A block with the given properties, each defaulting to its first possible value. */
    public Block(Property<?>... properties) {
        Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
        for (Property<?> property : properties) defaults.put(property, property.getPossibleValues().get(0));
        this.defaultState = new BlockState(this, defaults);
    }

    /** Replaces the default state, for blocks whose defaults are not the first values. */
    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState defaultBlockState() { return defaultState; }

    @Override
    public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
