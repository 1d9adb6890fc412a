// Stand-in for Minecraft's Brightness; written for hologrammod's test host, not the game's code.
package net.minecraft.util;

/**
 * A block and sky light level pair, each 0 to 15.
 */
public record Brightness(int block, int sky) {
}
