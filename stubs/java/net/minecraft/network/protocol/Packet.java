// Stand-in for Minecraft's Packet; written for hologrammod's test host, not the game's code.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/**
 * A message for the listener type {@code T}.
 */
public interface Packet<T extends PacketListener> {
}
