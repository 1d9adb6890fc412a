// Stand-in for Minecraft's PacketListener; written for hologrammod's test host, not the game's code.
package net.minecraft.network;

/**
 * A side of a connection that handles packets.
 */
public interface PacketListener {
}
