// Stand-in for Minecraft's StringRepresentable; written for hologrammod's test host, not the game's code.
package net.minecraft.util;

/**
 * A value with a fixed lower-case name used in block states and saved data.
 */
public interface StringRepresentable {
    String getSerializedName();
}
