// Stand-in for Minecraft's BuiltInRegistries; written for hologrammod's test host, not the game's code.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The registries of the game's own blocks and items.
 */
public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new MappedRegistry<>();
    public static final Registry<Item> ITEM = new MappedRegistry<>();

    static {
        // Blocks and Items register into the fields above from their own static init, so they
        // are loaded only after both registries exist. If one of them started this init, its
        // bootstrap call returns at once and it finishes registering afterwards.
        Blocks.bootstrap();
        Items.bootstrap();
    }

    private BuiltInRegistries() {}
}
