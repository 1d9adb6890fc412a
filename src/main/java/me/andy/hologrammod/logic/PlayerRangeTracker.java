/*
 * Each server tick, compares which online players stand within each loaded hologram's and
 * scoreboard's view range against the set recorded on the previous tick, all held in one shared
 * concurrent map. For holograms, players newly in range first trigger a respawn of the page's
 * display entities if any are missing. Each entering player then gets entity-data packets carrying
 * text lines resolved against that player's own placeholders. For scoreboards, any newly entering
 * player makes the scoreboard manager spawn the board if it is missing. clear() empties the
 * recorded sets, so everyone in range counts as entering on the next tick.
 */
package me.andy.hologrammod.logic;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.andy.hologrammod.config.HologramConfig;
import me.andy.hologrammod.config.HologramEntry;
import me.andy.hologrammod.config.ScoreboardConfig;
import me.andy.hologrammod.config.ScoreboardEntry;
import me.andy.hologrammod.util.MessageFormatter;
import me.andy.hologrammod.util.PlaceholderResolver;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Tracks which players are in range of each hologram and scoreboard so
 * lines containing player placeholders can be pushed per player when they
 * enter range.
 */
public final class PlayerRangeTracker {

    /** hologram name, or "score:" + scoreboard name → set of player UUIDs currently in range */
    private static final Map<String, Set<UUID>> IN_RANGE = new ConcurrentHashMap<>();

    private PlayerRangeTracker() {}

    // ── tick ──────────────────────────────────────────────────────────────────

    public static void tick(MinecraftServer server) {
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        // With nobody online the method returns before touching IN_RANGE, so the old sets stay and
        // a returning player still listed is not treated as entering.
        if (players.isEmpty()) return;

        // ── Active holograms ──
        for (Map.Entry<String, HologramEntry> e : HologramConfig.getHolograms().entrySet()) {
            String name = e.getKey();
            HologramEntry entry = e.getValue();

            ServerLevel level = HologramManager.findLevel(server, entry.world);
            // An unknown world or unloaded chunk skips the hologram and leaves its previous set
            // unchanged.
            if (level == null || !HologramManager.isChunkLoaded(level, entry.x, entry.z)) continue;

            Vec3 holoPos = new Vec3(entry.x, entry.y, entry.z);
            // Comparing squared distances avoids a square root; a range of 16 gives 256, so a
            // player 15 blocks away (225) counts as in range.
            double rangeSq = entry.viewRangeBlocks * entry.viewRangeBlocks;

            Set<UUID> nowInRange = new HashSet<>();
            for (ServerPlayer player : players) {
                // Players in another dimension are skipped before any distance is measured.
                if (!player.level().dimension().equals(level.dimension())) continue;
                if (player.position().distanceToSqr(holoPos) <= rangeSq) nowInRange.add(player.getUUID());
            }

            // With no earlier record the set is empty, so every player now in range counts as
            // entering.
            Set<UUID> wasInRange = IN_RANGE.getOrDefault(name, Collections.emptySet());

            // Players that entered range this tick
            List<ServerPlayer> entering = new ArrayList<>();
            for (UUID uuid : nowInRange) {
                if (!wasInRange.contains(uuid)) {
                    // A UUID that no longer maps to an online player is dropped.
                    ServerPlayer player = server.getPlayerList().getPlayer(uuid);
                    if (player != null) entering.add(player);
                }
            }

            if (!entering.isEmpty()) {
                // Respawn only if the hologram entities are missing or removed
                List<String> activeLines;
                // The frozen page is used only if that key really exists in pages; otherwise the
                // active page is shown.
                if (entry.frozenPage != null && entry.pages.containsKey(entry.frozenPage)) {
                    activeLines = entry.pages.get(entry.frozenPage);
                } else {
                    activeLines = entry.getActivePage();
                }
                if (activeLines != null && !activeLines.isEmpty()) {
                    List<UUID> existingUuids = HologramManager.getEntityUuids(name);
                    // Either no recorded UUIDs, or any single entity absent or removed, marks the
                    // page missing, which respawns the whole page.
                    boolean entitiesMissing = (existingUuids == null || existingUuids.isEmpty()) ||
                            existingUuids.stream().anyMatch(uuid -> level.getEntity(uuid) == null || level.getEntity(uuid).isRemoved());
                    
                    if (entitiesMissing) {
                        HologramManager.invalidateFingerprint(name);
                        HologramManager.spawnPage(level, name, entry, activeLines, server.registryAccess());
                    }
                    
                    // Per-player payloads pushed once on entry
                    for (ServerPlayer player : entering) {
                        // Packets go out after any respawn, so the UUID lookup inside
                        // sendPerPlayerPackets sees the current entities.
                        sendPerPlayerPackets(server, player, name, entry, level, activeLines);
                    }
                }
            }

            // The set is stored even when nobody entered, so players who leave drop out and
            // trigger again when they come back.
            IN_RANGE.put(name, nowInRange);
        }

        // ── Scoreboards ──
        for (Map.Entry<String, ScoreboardEntry> e : ScoreboardConfig.getEntries().entrySet()) {
            String name = e.getKey();
            ScoreboardEntry entry = e.getValue();

            ServerLevel level = ScoreboardManager.findLevel(server, entry.world);
            if (level == null || !HologramManager.isChunkLoaded(level, entry.x, entry.z)) continue;

            Vec3 holoPos = new Vec3(entry.x, entry.y, entry.z);
            double rangeSq = entry.viewRangeBlocks * entry.viewRangeBlocks;

            Set<UUID> nowInRange = new HashSet<>();
            for (ServerPlayer player : players) {
                if (!player.level().dimension().equals(level.dimension())) continue;
                if (player.position().distanceToSqr(holoPos) <= rangeSq) nowInRange.add(player.getUUID());
            }

            // Command-made names are words, which hold no ':', so the prefix keeps a scoreboard
            // from sharing the set of a hologram with the same name.
            Set<UUID> wasInRange = IN_RANGE.getOrDefault("score:" + name, Collections.emptySet());
            for (UUID uuid : nowInRange) {
                if (!wasInRange.contains(uuid)) {
                    // The break limits this to one spawnIfMissing call per scoreboard per tick,
                    // however many players entered.
                    ScoreboardManager.spawnIfMissing(server, name, entry, level);
                    break;
                }
            }

            IN_RANGE.put("score:" + name, nowInRange);
        }
    }

    // ── public API ────────────────────────────────────────────────────────────

    public static void clear() {
        // The next tick then treats every player in range of every hologram and scoreboard as
        // newly entering.
        IN_RANGE.clear();
    }

    // ── internals ─────────────────────────────────────────────────────────────

    private static void sendPerPlayerPackets(MinecraftServer server, ServerPlayer player,
                                              String name, HologramEntry entry,
                                              ServerLevel level, List<String> activeLines) {

        if (activeLines == null || activeLines.isEmpty()) return;

        List<UUID> uuids = HologramManager.getEntityUuids(name);
        if (uuids == null || uuids.isEmpty()) return;

        // Line i is paired with entity i, and the loop stops at whichever list is shorter.
        for (int i = 0; i < uuids.size() && i < activeLines.size(); i++) {
            String rawLine = activeLines.get(i);

            // Lines without a player placeholder keep the text the shared entity already shows.
            if (!HologramRawTextRegistry.containsPlayerPlaceholder(rawLine)) {
                // no player placeholder: nothing per-player to send
                continue;
            }

            Entity e = level.getEntity(uuids.get(i));
            if (!(e instanceof Display.TextDisplay display) || e.isRemoved()) continue;

            String resolved = PlaceholderResolver.resolve(rawLine, server, player);
            // The resolved text is cached under the player's UUID string and the display's entity
            // id.
            PerPlayerTextCache.put(player.getUUID().toString(), display.getId(), resolved);

            Component text = MessageFormatter.parseSingleLine(resolved, server.registryAccess(), false);

            final int textSlotId = getTextSlotId(display);

            List<SynchedEntityData.DataValue<?>> values = List.of(
                    new SynchedEntityData.DataValue<>(
                            textSlotId,
                            EntityDataSerializers.COMPONENT, text
                    )
            );

            // The packet goes only to this player, so other viewers keep their own version of the
            // line.
            player.connection.send(new ClientboundSetEntityDataPacket(display.getId(), values));
        }
    }

    /**
     * Holds -1 until the text data slot id is first found; volatile so every thread reading it
     * sees the stored id.
     */
    private static volatile int cachedTextSlotId = -1;

    @SuppressWarnings("unchecked")
    private static int getTextSlotId(Display.TextDisplay display) {
        // After the first call the id is served from the cache and reflection never runs again.
        if (cachedTextSlotId >= 0) return cachedTextSlotId;
        try {
            Field f = Display.TextDisplay.class.getDeclaredField("DATA_TEXT_ID");
            f.setAccessible(true);
            // The field is static, so it is read with a null target.
            EntityDataAccessor<?> accessor = (EntityDataAccessor<?>) f.get(null);
            cachedTextSlotId = accessor.id();
            return cachedTextSlotId;
        } catch (Exception ignored) {
            // Fallback slot id when the accessor can't be read reflectively
            cachedTextSlotId = 23;
            // The fallback id is cached too, so a failed lookup is not retried.
            return cachedTextSlotId;
        }
    }
}
