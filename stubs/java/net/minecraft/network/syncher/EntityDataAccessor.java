// Stand-in for Minecraft's EntityDataAccessor; written for hologrammod's test host, not the game's code.
package net.minecraft.network.syncher;

/**
 * One entity data slot: its number and the kind of value in it.
 */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
