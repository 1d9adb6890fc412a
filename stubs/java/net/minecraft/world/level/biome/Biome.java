// Stand-in for Minecraft's Biome; written for hologrammod's test host, not the game's code.
package net.minecraft.world.level.biome;

/**
 * A biome; the stand-in world knows biomes only by key.
 */
public class Biome {
}
