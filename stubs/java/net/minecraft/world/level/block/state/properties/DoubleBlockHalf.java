// Stand-in for Minecraft's DoubleBlockHalf; written for hologrammod's test host, not the game's code.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

/**
 * Which of the upper or lower block of a two-block-tall block.
 */
public enum DoubleBlockHalf implements StringRepresentable {
    UPPER("upper"),
    LOWER("lower");

    private final String name;

    DoubleBlockHalf(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() { return name; }
}
