/*
 * Table test of AtlasSpriteHelper.resolveAtlasAndPath. Each check compares the atlas and sprite id
 * built for one name, and passes the name as the failure message.
 */
package me.andy.hologrammod.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import me.andy.hologrammod.util.AtlasSpriteHelper.AtlasSprite;

import org.junit.jupiter.api.Test;

/** Covers how AtlasSpriteHelper picks the atlas and sprite id for a sprite name. */
class AtlasSpriteHelperTest {

    private static void check(String name, String atlas, String sprite) {
        assertEquals(new AtlasSprite(atlas, sprite), AtlasSpriteHelper.resolveAtlasAndPath(name), name);
    }

    @Test
    void atlasIsChosenFromPathPrefixNameOrInternalForm() {
        check("item/apple", "minecraft:items", "minecraft:item/apple");
        check("entity/chest/normal", "minecraft:chests", "minecraft:entity/chest/normal");
        // The mob_effect/ folder is dropped from the sprite id. A namespaced path goes to the
        // blocks atlas unchanged.
        check("mob_effect/speed", "minecraft:mob_effects", "minecraft:speed");
        check("foo:block/x", "minecraft:blocks", "foo:block/x");
        // Bare names pick an atlas by name: kebab goes to paintings, stone to blocks, diamond to
        // items.
        check("kebab", "minecraft:paintings", "minecraft:kebab");
        check("stone", "minecraft:blocks", "minecraft:block/stone");
        check("diamond", "minecraft:items", "minecraft:item/diamond");
        // An "atlas|sprite" form names the atlas outright; the short "items" gains the minecraft:
        // namespace.
        check("items|item/banner", "minecraft:items", "minecraft:item/banner");
        check("foo:atlas|bar:x", "foo:atlas", "bar:x");
    }
}
