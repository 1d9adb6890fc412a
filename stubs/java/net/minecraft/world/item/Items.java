// Stand-in for Minecraft's Items; written for hologrammod's test host, not the game's code.
package net.minecraft.world.item;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * The items the stand-in knows, registered into {@link BuiltInRegistries#ITEM} when this class loads.
 */
public final class Items {
    public static final Item STONE = register("stone");
    public static final Item DIAMOND = register("diamond");
    public static final Item DIAMOND_SWORD = register("diamond_sword");
    public static final Item APPLE = register("apple");
    public static final Item GOLDEN_APPLE = register("golden_apple");
    public static final Item STICK = register("stick");
    public static final Item BOW = register("bow");
    public static final Item EMERALD = register("emerald");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying");
    public static final Item PLAYER_HEAD = register("player_head");
    public static final Item OAK_DOOR = register("oak_door");
    public static final Item RED_BED = register("red_bed");
    public static final Item TORCH = register("torch");

    private Items() {}

    /** Does nothing; calling it makes sure the items above are registered. */
    public static void bootstrap() {}

    private static Item register(String path) {
        return ((MappedRegistry<Item>) BuiltInRegistries.ITEM).register(Identifier.withDefaultNamespace(path), new Item());
    }
}
