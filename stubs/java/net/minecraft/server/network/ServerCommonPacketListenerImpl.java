// Stand-in for Minecraft's ServerCommonPacketListenerImpl; written for hologrammod's test host, not the game's code.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextRenderer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;

/**
 * The server side of one player's connection. Every packet to the player goes through
 * {@link #send}; since there is no client, each entity-data packet is printed with the text the
 * player would see.
 */
public abstract class ServerCommonPacketListenerImpl {
    protected final MinecraftServer server;
    private final int latency;

    protected ServerCommonPacketListenerImpl(MinecraftServer server, int latency) {
        this.server = server;
        this.latency = latency;
    }

    public int latency() {
        return latency;
    }

    /** Who is at the other end, as printed. */
    protected abstract String receiverName();

    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundBundlePacket bundle) {
            for (Packet<?> sub : bundle.subPackets()) show(sub);
        } else {
            show(packet);
        }
    }

    private void show(Packet<?> packet) {
        if (!(packet instanceof ClientboundSetEntityDataPacket data)) return;
        String text = null;
        for (SynchedEntityData.DataValue<?> value : data.packedItems()) {
            if (value.value() instanceof Component c) text = TextRenderer.render(c);
        }
        server.print(receiverName() + " <- #" + data.id() + (text == null ? " data" : " text: " + text));
    }
}
