// Stand-in for Minecraft's EntityDataSerializer; written for hologrammod's test host, not the game's code.
package net.minecraft.network.syncher;

/**
 * The kind of value an entity data slot holds.
 */
public record EntityDataSerializer<T>(String name) {
}
