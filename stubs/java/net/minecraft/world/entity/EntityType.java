// Stand-in for Minecraft's EntityType; written for hologrammod's test host, not the game's code.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerPlayer;

/**
 * The kinds of entity the stand-in world holds, with how often a viewer gets their data changes.
 */
public record EntityType<T extends Entity>(String name, Class<T> type, int updateInterval) {
    public static final EntityType<Display.TextDisplay> TEXT_DISPLAY = new EntityType<>("text_display", Display.TextDisplay.class, 1);
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = new EntityType<>("block_display", Display.BlockDisplay.class, 1);
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY = new EntityType<>("item_display", Display.ItemDisplay.class, 1);
    public static final EntityType<ServerPlayer> PLAYER = new EntityType<>("player", ServerPlayer.class, 2);

    @Override
    public String toString() {
        return name;
    }
}
