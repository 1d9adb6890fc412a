// Stand-in for Minecraft's ServerLevel; written for hologrammod's test host, not the game's code.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * One dimension: its loaded chunks, its entities, its clock and weather. Chunks stay loaded once
 * loaded; each load fires CHUNK_LOAD. Spawned and removed display entities are printed.
 */
public class ServerLevel {
    private static final ResourceKey<Registry<Biome>> BIOME_REGISTRY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("worldgen/biome"));

    private final MinecraftServer server;
    private final ResourceKey<ServerLevel> dimension;
    private final Holder<Biome> biome;
    private final Set<ChunkPos> loadedChunks = new HashSet<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    /** The day clock: it advances each tick, and /time set moves it. */
    private long dayTime;
    private boolean raining;
    private boolean thundering;

    public ServerLevel(MinecraftServer server, ResourceKey<ServerLevel> dimension, String biomeId) {
        this.server = server;
        this.dimension = dimension;
        this.biome = new Holder.Reference<>(ResourceKey.create(BIOME_REGISTRY, Identifier.parse(biomeId)), new Biome());
    }

    public MinecraftServer getServer() { return server; }

    public ResourceKey<ServerLevel> dimension() { return dimension; }

    public HolderLookup.Provider registryAccess() { return server.registryAccess(); }

    @SuppressWarnings("unchecked")
    public <T> HolderLookup<T> holderLookup(ResourceKey<? extends Registry<? extends T>> registry) {
        if (registry.equals(Registries.BLOCK)) return (HolderLookup<T>) BuiltInRegistries.BLOCK;
        if (registry.equals(Registries.ITEM)) return (HolderLookup<T>) BuiltInRegistries.ITEM;
        throw new IllegalArgumentException("Unknown registry " + registry);
    }

    public long getDayTime() { return dayTime; }

    public void setDayTime(long dayTime) { this.dayTime = dayTime; }

    public boolean isRaining() { return raining; }

    public boolean isThundering() { return thundering; }

    public void setWeatherParameters(boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    /** The stand-in world has one biome per dimension. */
    public Holder<Biome> getBiome(BlockPos pos) { return biome; }

    // ── Chunks ──────────────────────────────────────────────────────────────

    public boolean isLoaded(BlockPos pos) {
        return loadedChunks.contains(ChunkPos.containing(pos));
    }

    /** Loads the chunk if it is not loaded yet, then fires CHUNK_LOAD for it. */
    public void loadChunk(ChunkPos pos) {
        if (!loadedChunks.add(pos)) return;
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, new LevelChunk(this, pos), false);
    }

    // ── Entities ────────────────────────────────────────────────────────────

    public boolean addFreshEntity(Entity entity) {
        // Entities are stored by id and this always returns true, even when an entity with the
        // same UUID is already in the level; Minecraft's addFreshEntity refuses such a duplicate
        // and returns false.
        entities.put(entity.getId(), entity);
        if (entity instanceof Display display) server.print("spawn " + display.describe());
        return true;
    }

    /** Called by {@link Entity#discard()}. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.getId()) == null) return;
        server.getTracker().forget(entity);
        server.print("remove " + entity.getType() + " #" + entity.getId());
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities.values()) if (entity.getUUID().equals(uuid)) return entity;
        return null;
    }

    /** A copy, so callers may discard what they find while going through it. */
    public <T extends Entity> List<T> getEntities(EntityType<T> type, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity.getType() == type && predicate.test(type.type().cast(entity))) found.add(type.type().cast(entity));
        }
        return found;
    }

    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    public void tick() {
        // Only the day clock moves, by one each tick, with no check of the daylight-cycle game
        // rule; Minecraft's tick also runs entities, chunks, weather and more.
        dayTime++;
    }
}
