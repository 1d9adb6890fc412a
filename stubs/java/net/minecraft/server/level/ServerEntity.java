// Stand-in for Minecraft's ServerEntity; written for hologrammod's test host, not the game's code.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.world.entity.Entity;

/**
 * Keeps one player up to date about one entity: the entity and its data when it comes into view,
 * then its data again every {@code updateInterval} ticks while the data has changed.
 */
public class ServerEntity {
    private final ServerPlayer viewer;
    private final Entity entity;
    private final int updateInterval;
    private int tickCount;
    private int sentVersion;

    public ServerEntity(ServerPlayer viewer, Entity entity, int updateInterval) {
        this.viewer = viewer;
        this.entity = entity;
        this.updateInterval = updateInterval;
    }

    public void addPairing() {
        viewer.getServer().print(viewer.getName().getString() + " tracks " + entity.getType() + " #" + entity.getId()
                + " (update interval " + updateInterval + ")");
        sentVersion = entity.getEntityData().getVersion();
        List<Packet<? super ClientGamePacketListener>> packets = List.of(
                new ClientboundAddEntityPacket(entity.getId(), entity.getType(), entity.getX(), entity.getY(), entity.getZ()),
                new ClientboundSetEntityDataPacket(entity.getId(), entity.getEntityData().packAll()));
        viewer.connection.send(new ClientboundBundlePacket(packets));
    }

    public void sendChanges() {
        if (tickCount++ % updateInterval != 0) return;
        int version = entity.getEntityData().getVersion();
        if (version == sentVersion) return;
        sentVersion = version;
        viewer.connection.send(new ClientboundSetEntityDataPacket(entity.getId(), entity.getEntityData().packAll()));
    }
}
