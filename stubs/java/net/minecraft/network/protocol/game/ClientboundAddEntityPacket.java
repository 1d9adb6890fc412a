// Stand-in for Minecraft's ClientboundAddEntityPacket; written for hologrammod's test host, not the game's code.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EntityType;

/**
 * Tells a client that an entity came into view.
 */
public record ClientboundAddEntityPacket(int id, EntityType<?> type, double x, double y, double z)
        implements Packet<ClientGamePacketListener> {
}
