// Stand-in for Minecraft's entity tracking (ChunkMap); written for hologrammod's test host, not the game's code.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

/**
 * Decides which players see which entities: a player within the view distance (in chunks) of an
 * entity in the same level gets a {@link ServerEntity} for that pair, which then keeps the player
 * up to date each tick.
 */
public class ChunkMap {
    public static final int VIEW_DISTANCE = 4;

    private final Map<Entity, Map<ServerPlayer, ServerEntity>> pairs = new LinkedHashMap<>();

    public void tick(Iterable<ServerLevel> levels, Iterable<ServerPlayer> players) {
        for (ServerLevel level : levels) {
            for (Entity entity : level.getAllEntities()) {
                ChunkPos entityChunk = ChunkPos.containing(entity.blockPosition());
                for (ServerPlayer player : players) {
                    boolean inView = player.level() == level
                            && ChunkPos.containing(player.blockPosition()).distanceTo(entityChunk) <= VIEW_DISTANCE;
                    Map<ServerPlayer, ServerEntity> viewers = pairs.computeIfAbsent(entity, e -> new HashMap<>());
                    if (inView && !viewers.containsKey(player)) {
                        ServerEntity serverEntity = new ServerEntity(player, entity, entity.getType().updateInterval());
                        viewers.put(player, serverEntity);
                        serverEntity.addPairing();
                    } else if (!inView) {
                        viewers.remove(player);
                    }
                }
            }
        }
        for (Map<ServerPlayer, ServerEntity> viewers : pairs.values()) {
            for (ServerEntity serverEntity : viewers.values()) serverEntity.sendChanges();
        }
    }

    /** Drops every pairing of a removed entity. */
    public void forget(Entity entity) {
        pairs.remove(entity);
    }

    /** Drops every pairing of a player who left. */
    public void forget(ServerPlayer player) {
        for (Iterator<Map<ServerPlayer, ServerEntity>> it = pairs.values().iterator(); it.hasNext(); ) {
            it.next().remove(player);
        }
    }
}
