// Stand-in for Minecraft's ItemDisplayContext; written for hologrammod's test host, not the game's code.
package net.minecraft.world.item;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * How an item display shows its item, as if held, worn, in a GUI, on the ground or in a frame.
 */
public enum ItemDisplayContext implements StringRepresentable {
    NONE,
    THIRD_PERSON_LEFT_HAND,
    THIRD_PERSON_RIGHT_HAND,
    FIRST_PERSON_LEFT_HAND,
    FIRST_PERSON_RIGHT_HAND,
    HEAD,
    GUI,
    GROUND,
    FIXED;

    @Override
    public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
}
