// Stand-in for Minecraft's Item; written for hologrammod's test host, not the game's code.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

/**
 * A kind of item. Its id comes from the item registry.
 */
public class Item {
    public Item() {}

    /** The registry id, e.g. {@code minecraft:diamond}. */
    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }
}
