// Stand-in for Minecraft's ClientGamePacketListener; written for hologrammod's test host, not the game's code.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/**
 * The client side of a game connection.
 */
public interface ClientGamePacketListener extends PacketListener {
}
