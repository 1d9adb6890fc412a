// Stand-in for Minecraft's ServerGamePacketListenerImpl; written for hologrammod's test host, not the game's code.
package net.minecraft.server.network;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The game-phase connection of a player who is in the world.
 */
public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player, int latency) {
        super(server, latency);
        this.player = player;
    }

    @Override
    protected String receiverName() {
        return player.getName().getString();
    }
}
