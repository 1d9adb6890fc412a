/*
 * Spawns and refreshes floating text displays that show ranked scoreboard rows, ecobal balances
 * (fetched by reflection) or a vote total with its next goal, one hologram per named entry in
 * ScoreboardConfig. Server ticks, chunk loads, reloads and spawnIfMissing all funnel into
 * spawnAndUpdate. It resolves the template lines, compares them with the last rendered text, and
 * only when they differ discards the old entities and spawns one TextDisplay per line. Static maps
 * keyed by hologram name hold the last lines, a raw-data fingerprint, the spawned UUIDs and the
 * last timed refresh, while SPAWNING allows at most one render per name until it is next cleared.
 * Entities are found by tag rather than by remembered UUID, so displays left in the world by an
 * earlier spawn are removed too.
 */
package me.andy.hologrammod.logic;

import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.andy.hologrammod.Hologrammod;
import me.andy.hologrammod.config.ScoreboardConfig;
import me.andy.hologrammod.config.ScoreboardEntry;
import me.andy.hologrammod.util.MessageFormatter;
import me.andy.hologrammod.util.PlaceholderResolver;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.Scoreboard;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ScoreboardManager {

    private ScoreboardManager() {}

    /**
     * Common tag on every display spawned here; despawnAll removes anything carrying it in a
     * level, whatever hologram it belongs to.
     */
    public static final String HOLO_TAG    = "holoscore_immortal";
    /**
     * Prefix of the per-hologram tag (prefix + name) that tagScanDiscard searches for.
     */
    public static final String ID_PREFIX   = "holoscore_id_";

    /**
     * Vertical spacing in blocks between lines at scale 1; spawnEntities multiplies it by
     * entry.scale, so scale 2 gives 0.56.
     */
    private static final double LINE_GAP_BASE = 0.28;

    /**
     * Fully resolved text last rendered per hologram; spawnAndUpdate compares against it to skip
     * re-spawning identical output.
     */
    private static final Map<String, List<String>> LAST_LINES             = new ConcurrentHashMap<>();
    /**
     * Keyed by name + "_fp" and holding only the raw data snapshot, so in change-detection mode a
     * placeholder outside the data rows changing alone does not trigger a refresh.
     */
    private static final Map<String, List<String>> DATA_FP                = new ConcurrentHashMap<>();
    /**
     * UUIDs of the spawned displays in line order, read by spawnIfMissing to notice removed
     * entities; absent when nothing was spawned.
     */
    private static final Map<String, List<UUID>>   ENTITY_UUIDS           = new ConcurrentHashMap<>();
    /**
     * Wall-clock milliseconds of the last timed refresh; a missing name reads as 0, so the first
     * eligible tick always refreshes.
     */
    private static final Map<String, Long>         LAST_TIMED_UPDATE      = new ConcurrentHashMap<>();
    /**
     * Names already rendered since the last clear; tick clears it at its start, so each hologram
     * renders at most once per tick.
     */
    private static final Set<String>               SPAWNING               = ConcurrentHashMap.newKeySet();

    /** Invalidate the cached lines and data fingerprint for a hologram, forcing a fresh render on next update. */
    public static void invalidateFingerprint(String name) {
        // Removing the last lines makes the next spawnAndUpdate comparison fail and force a
        // re-spawn, unless the entry resolves to no lines at all.
        LAST_LINES.remove(name);
        DATA_FP.remove(name + "_fp");
    }

    /** Return entity UUIDs managed for a hologram. */
    public static List<UUID> getEntityUuids(String name) {
        // Returns the live tracked list, or null when no spawn has been recorded for the name.
        return ENTITY_UUIDS.get(name);
    }

    /**
     * The logged count covers entries whose world resolved; spawnAndUpdate may still skip ones
     * whose chunk is not loaded.
     */
    public static void spawnAllFromConfig(MinecraftServer server) {
        int count = 0;
        for (Map.Entry<String, ScoreboardEntry> e : ScoreboardConfig.getEntries().entrySet()) {
            ServerLevel level = findLevel(server, e.getValue().world);
            if (level == null) {
                Hologrammod.LOGGER.warn("[HologramMod] Unknown world '{}' for score hologram '{}' — skipped.",
                        e.getValue().world, e.getKey());
                continue;
            }
            spawnAndUpdate(server, e.getKey(), e.getValue(), level);
            count++;
        }
        Hologrammod.LOGGER.info("[HologramMod] Spawned {} score hologram(s).", count);
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────

    public static void reload(MinecraftServer server) {
        // Order matters: old entities go first, all state is dropped so nothing from the old
        // config survives, and the config is loaded before spawning. Clearing timed stamps makes
        // timed holograms refresh on the first tick.
        for (ServerLevel level : server.getAllLevels()) despawnAll(level);
        ENTITY_UUIDS.clear();
        LAST_LINES.clear();
        DATA_FP.clear();
        LAST_TIMED_UPDATE.clear();
        SPAWNING.clear();
        ScoreboardConfig.load();
        spawnAllFromConfig(server);
    }

    public static void onChunkLoad(ServerLevel level, ChunkPos chunkPos, MinecraftServer server) {
        for (Map.Entry<String, ScoreboardEntry> e : ScoreboardConfig.getEntries().entrySet()) {
            ScoreboardEntry entry = e.getValue();
            ServerLevel holoLevel = findLevel(server, entry.world);
            // Identity comparison works because findLevel returns one of the server's own level
            // objects, or null for an unknown world.
            if (holoLevel != level) continue;

            // Floor then arithmetic shift gives the chunk coordinate even for negatives: x = -0.5
            // floors to -1, and -1 >> 4 is -1; x = 31.9 gives 31 >> 4 = 1.
            int holoChunkX = (int) Math.floor(entry.x) >> 4;
            int holoChunkZ = (int) Math.floor(entry.z) >> 4;
            if (holoChunkX != chunkPos.x() || holoChunkZ != chunkPos.z()) continue;

            String name = e.getKey();
            // The freshly loaded chunk may bring back stored displays, so they are discarded and
            // all state reset. Removing the name from SPAWNING stops an earlier render in the same
            // tick from blocking this one.
            tagScanDiscard(level, name);
            ENTITY_UUIDS.remove(name);
            SPAWNING.remove(name);
            invalidateFingerprint(name);
            spawnAndUpdate(server, name, entry, level);
        }
    }

    // ── Periodic update ──────────────────────────────────────────────────

    public static void tick(MinecraftServer server) {
        // Clearing first reopens every hologram for one render this tick; chunk-load renders
        // between ticks also occupy a slot until here.
        SPAWNING.clear();

        long now = System.currentTimeMillis();

        for (Map.Entry<String, ScoreboardEntry> e : ScoreboardConfig.getEntries().entrySet()) {
            String name = e.getKey();
            ScoreboardEntry entry = e.getValue();
            ServerLevel level = findLevel(server, entry.world);
            if (level == null) continue;
            // Unloaded holograms are skipped without fetching data or advancing the timed stamp.
            if (!HologramManager.isChunkLoaded(level, entry.x, entry.z)) continue;

            boolean shouldUpdate;

            // Compared case-insensitively; any other mode value falls through to change detection.
            if ("timed".equalsIgnoreCase(entry.updateMode)) {
                // Timed mode: only update when interval has elapsed
                long last = LAST_TIMED_UPDATE.getOrDefault(name, 0L);
                // With an interval of 5000 and no prior stamp, 5000 ms have certainly elapsed. The
                // stamp is stored before rendering, so the wait restarts even if spawnAndUpdate
                // then skips unchanged text.
                shouldUpdate = (now - last) >= entry.updateIntervalMs;
                if (shouldUpdate) LAST_TIMED_UPDATE.put(name, now);
            } else {
                // Otherwise: update whenever data changes
                List<String> current = buildDataFingerprint(server, entry);
                List<String> last    = DATA_FP.getOrDefault(name + "_fp", Collections.emptyList());
                shouldUpdate = !current.equals(last);
            }

            if (shouldUpdate) {
                spawnAndUpdate(server, name, entry, level);
            }
        }
    }

    /**
     * Despawn and re-spawn a hologram's text displays.
     * Skips if resolved output is unchanged since last render (fingerprint check).
     */
    public static void spawnAndUpdate(MinecraftServer server, String name, ScoreboardEntry entry, ServerLevel level) {
        if (!HologramManager.isChunkLoaded(level, entry.x, entry.z)) return;
        // add returns false when the name is already present, claiming the render slot only once
        // the chunk check has passed.
        if (!SPAWNING.add(name)) return;  // dedup repeated calls within one tick

        // Build resolved lines first, then check fingerprint to skip no-op re-renders
        List<String> resolvedLines = buildResolvedLines(server, entry);
        List<String> lastLines     = LAST_LINES.getOrDefault(name, Collections.emptyList());
        // Text is unchanged, but the fingerprint is still stored so tick stops re-triggering on
        // data that changed without altering the rendered lines.
        if (resolvedLines.equals(lastLines)) {
            DATA_FP.put(name + "_fp", buildDataFingerprint(server, entry));
            return;
        }

        // Old entities go before new ones spawn, so the two sets never overlap. LAST_LINES is
        // recorded before spawning, so an empty spawn still counts as rendered.
        tagScanDiscard(level, name);
        ENTITY_UUIDS.remove(name);
        LAST_LINES.put(name, resolvedLines);
        DATA_FP.put(name + "_fp", buildDataFingerprint(server, entry));

        spawnEntities(level, name, entry, resolvedLines, server);
    }

    public static void spawnIfMissing(MinecraftServer server, String name, ScoreboardEntry entry, ServerLevel level) {
        if (!HologramManager.isChunkLoaded(level, entry.x, entry.z)) return;
        // Only checks membership so the render slot is claimed by spawnAndUpdate, not here.
        if (SPAWNING.contains(name)) return;

        List<UUID> existingUuids = ENTITY_UUIDS.get(name);
        // Missing means no tracked list, an empty list, or any tracked UUID no longer resolving to
        // a live entity in this level.
        boolean entitiesMissing = existingUuids == null || existingUuids.isEmpty() || existingUuids.stream()
                .anyMatch(uuid -> {
                    Entity ent = level.getEntity(uuid);
                    return ent == null || ent.isRemoved();
                });

        if (!entitiesMissing) return;

        // Forces a full re-spawn even when the text is unchanged, since the entities are what is
        // missing.
        invalidateFingerprint(name);
        spawnAndUpdate(server, name, entry, level);
    }

    // ── Data resolution ───────────────────────────────────────────────────

    private static List<String> buildResolvedLines(MinecraftServer server, ScoreboardEntry entry) {
        // Source type is matched case-insensitively; anything other than ecobal or votes reads the
        // scoreboard objective named by scoreboardName.
        List<String> lines = switch (entry.sourceType.toLowerCase()) {
            case "ecobal" -> {
                EcobalResult eco   = fetchEcobalEntries(entry.pageOffset, entry.playerRowCount());
                String       label = entry.scoreboardName.isBlank() ? "Top Balances" : entry.scoreboardName;
                yield resolveLines(entry.lines, label, eco.entries(), null, entry.pageOffset);
            }
            case "votes" -> {
                VotesResult votes = fetchVotesData(server, entry);
                String      label = entry.scoreboardName.isBlank() ? "Votes" : entry.scoreboardName;
                yield resolveVoteLines(entry.lines, votes, label);
            }
            default -> {
                Scoreboard              scoreboard = server.getScoreboard();
                Objective               objective  = scoreboard.getObjective(entry.scoreboardName);
                List<PlayerScoreEntry>  entries    = getSortedEntries(scoreboard, objective, entry.pageOffset, entry.playerRowCount());
                // With no such objective the label falls back to the raw name and the entry list
                // is empty, so every player row renders blank.
                String                  label      = objective != null ? objective.getDisplayName().getString() : entry.scoreboardName;
                yield resolveLines(entry.lines, label, null, entries, entry.pageOffset);
            }
        };

        // Resolve placeholders on the raw (pre-formatted) text.
        List<String> result = new ArrayList<>(lines.size());
        for (String line : lines) {
            result.add(line.isEmpty() ? line : PlaceholderResolver.resolve(line, server, null));
        }
        return result;
    }

    /**
     * Exactly one of the two entry lists is expected to be non-null; it selects whether %balance%
     * or %score% is filled, and the other placeholder stays literal.
     */
    private static List<String> resolveLines(
            List<String> templates,
            String       label,
            List<String[]> ecobalEntries,
            List<PlayerScoreEntry> scoreEntries,
            int          pageOffset
    ) {
        List<String> result    = new ArrayList<>(templates.size());
        int          rowIndex  = 0;

        for (String template : templates) {
            String line = template.replace("%scoreboardname%", label);

            // Only templates that ScoreboardEntry.isPlayerRow accepts consume a data row, in
            // order; other lines keep their text.
            if (ScoreboardEntry.isPlayerRow(template)) {
                int available = ecobalEntries != null ? ecobalEntries.size()
                        : (scoreEntries != null ? scoreEntries.size() : 0);

                // Rows beyond the fetched data become empty strings but keep their display slot,
                // so the hologram's height stays fixed.
                if (rowIndex < available) {
                    String playerName;
                    String displayName;
                    String scoreOrBal;

                    if (ecobalEntries != null) {
                        String[] ent = ecobalEntries.get(rowIndex);
                        playerName  = ent[0];
                        displayName = playerName;
                        scoreOrBal  = ent[1];
                        line = line.replace("%balance%", scoreOrBal);
                    } else {
                        PlayerScoreEntry pse = scoreEntries.get(rowIndex);
                        playerName  = pse.owner();
                        displayName = pse.display() != null ? pse.display().getString() : playerName;
                        scoreOrBal  = String.valueOf(pse.value());
                        line = line.replace("%score%", scoreOrBal);
                    }

                    // Rank counts from the page start: offset 10 and the third player row
                    // (rowIndex 2) gives 13.
                    int rank = pageOffset + rowIndex + 1;
                    line = line
                            .replace("[#@%player%]",  "[#@"  + playerName + "]")
                            .replace("[##@%player%]", "[##@" + playerName + "]")
                            .replace("%player%",      playerName)
                            .replace("%displayname%", displayName)
                            .replace("%rank%",        String.valueOf(rank));
                } else {
                    line = "";
                }
                rowIndex++;
            }
            result.add(line);
        }
        return result;
    }

    private static List<String> resolveVoteLines(List<String> templates, VotesResult votes, String label) {
        List<String> result = new ArrayList<>(templates.size());
        String totalStr = String.valueOf(votes.total());
        String goalStr  = String.valueOf(votes.nextGoal());
        // With total 37 and interval 10, the goal is 40 and the gap 3; at exactly 40 the goal
        // moves to 50, leaving 10.
        String untilStr = String.valueOf(votes.nextGoal() - votes.total());

        for (String t : templates) {
            result.add(t
                    .replace("%scoreboardname%",  label)
                    .replace("%total_votes%",     totalStr)
                    .replace("%vote_goal%",       goalStr)
                    .replace("%votes_until_goal%",untilStr));
        }
        return result;
    }

    /**
     * Captures only the displayed page as raw values (UUID:balance, the vote total, or
     * owner:score), so changes outside that page never trigger a refresh.
     */
    private static List<String> buildDataFingerprint(MinecraftServer server, ScoreboardEntry entry) {
        return switch (entry.sourceType.toLowerCase()) {
            case "ecobal" -> fetchEcobalEntries(entry.pageOffset, entry.playerRowCount()).snapshot();
            case "votes"  -> List.of(String.valueOf(fetchVotesData(server, entry).total()));
            default -> {
                Scoreboard             sb      = server.getScoreboard();
                Objective              obj     = sb.getObjective(entry.scoreboardName);
                List<PlayerScoreEntry> entries = getSortedEntries(sb, obj, entry.pageOffset, entry.playerRowCount());
                List<String>           snap    = new ArrayList<>(entries.size());
                for (PlayerScoreEntry e : entries) {
                    snap.add(e.owner() + ":" + e.value());
                }
                yield snap;
            }
        };
    }

    // ── Data fetchers ─────────────────────────────────────────────────────

    private record EcobalResult(List<String[]> entries, List<String> snapshot) {}
    private record VotesResult(int total, int nextGoal) {}

    /**
     * Reflection keeps the economy mod optional; its static methods are invoked with a null
     * receiver, and the returned map is assumed to iterate in rank order.
     */
    @SuppressWarnings("unchecked")
    private static EcobalResult fetchEcobalEntries(int offset, int count) {
        List<String[]> entries  = new ArrayList<>();
        List<String>   snapshot = new ArrayList<>();
        try {
            Class<?>  mgrClass = Class.forName("me.andy.ecobal.api.EconomyManager");
            var       top      = (LinkedHashMap<UUID, Double>)
                    mgrClass.getMethod("getTopBalances", int.class).invoke(null, offset + count);
            var       getName  = mgrClass.getMethod("getPlayerName",   UUID.class);
            var       formatBal = mgrClass.getMethod("formatBalance",  double.class);

            int idx = 0;
            for (var e : top.entrySet()) {
                if (idx++ < offset) continue;
                String pName = (String) getName.invoke(null, e.getKey());
                String bal   = (String) formatBal.invoke(null, e.getValue());
                entries.add(new String[]{pName, bal});
                snapshot.add(e.getKey() + ":" + e.getValue());
            }
        } catch (ClassNotFoundException e) {
            Hologrammod.LOGGER.warn("[HologramMod] EcoBal not found — ecobal score holograms will be empty.");
        } catch (Exception e) {
            Hologrammod.LOGGER.warn("[HologramMod] EcoBal fetch failed: {}", e.getMessage());
        }
        return new EcobalResult(entries, snapshot);
    }

    private static VotesResult fetchVotesData(MinecraftServer server, ScoreboardEntry entry) {
        Scoreboard sb      = server.getScoreboard();
        Objective  obj     = sb.getObjective(entry.scoreboardName);
        int        total   = 0;
        if (obj != null) {
            for (PlayerScoreEntry pse : sb.listPlayerScores(obj)) {
                // The first owner matching votesHolder case-insensitively supplies the total; the
                // total stays 0 if the holder or objective is missing.
                if (pse.owner().equalsIgnoreCase(entry.votesHolder)) { total = pse.value(); break; }
            }
        }
        // Clamped to at least 1 so the division below cannot be by zero.
        int interval  = Math.max(1, entry.voteGoalInterval);
        int nextGoal  = (int) ((Math.floor((double) total / interval) + 1) * interval);
        return new VotesResult(total, nextGoal);
    }

    public static List<PlayerScoreEntry> getSortedEntries(
            Scoreboard scoreboard, Objective objective, int offset, int count
    ) {
        if (objective == null) return Collections.emptyList();
        // Hidden scores are dropped and the rest sorted by value, highest first; the stable sort
        // keeps listPlayerScores order among ties.
        List<PlayerScoreEntry> all = scoreboard.listPlayerScores(objective)
                .stream()
                .filter(e -> !e.isHidden())
                .sorted(Comparator.comparingInt(PlayerScoreEntry::value).reversed())
                .toList();
        // Both bounds are clamped to the list size, so an offset past the end yields an empty
        // page; the result is a new mutable copy.
        int from = Math.min(offset, all.size());
        int to   = Math.min(offset + count, all.size());
        return new ArrayList<>(all.subList(from, to));
    }

    // ── Spawn ─────────────────────────────────────────────────────────────

    private static void spawnEntities(
            ServerLevel level,
            String name,
            ScoreboardEntry entry,
            List<String> resolvedLines,
            MinecraftServer server
    ) {
        // With no lines nothing spawns and no UUID list is recorded.
        if (resolvedLines.isEmpty()) return;

        Display.BillboardConstraints billboard = parseBillboard(entry.billboard);
        double   gap          = LINE_GAP_BASE * entry.scale;

        List<UUID> newUuids = new ArrayList<>(resolvedLines.size());

        for (int i = 0; i < resolvedLines.size(); i++) {
            String resolved = resolvedLines.get(i);

            Display.TextDisplay display = new Display.TextDisplay(EntityType.TEXT_DISPLAY, level);
            display.addTag(HOLO_TAG);
            display.addTag(ID_PREFIX + name);
            display.noPhysics = true;
            display.setNoGravity(true);
            // Zero interpolation applies the transformation immediately instead of animating from
            // the default.
            display.setTransformationInterpolationDelay(0);
            display.setTransformationInterpolationDuration(0);

            // Compute per-line base Y position.
            double lineY = entry.y - i * gap;

            // Empty lines become an empty component rather than going through the formatter.
            Component text = resolved.isEmpty()
                    ? Component.literal("")
                    : MessageFormatter.parseSingleLine(resolved, server.registryAccess(), false);

            display.setPos(entry.x, lineY, entry.z);
            display.setText(text);
            display.setBillboardConstraints(billboard);
            // Only a uniform scale about the entity origin; both rotations are identity.
            display.setTransformation(new Transformation(
                    new Vector3f(0, 0, 0),
                    new Quaternionf(),
                    new Vector3f(entry.scale, entry.scale, entry.scale),
                    new Quaternionf()
            ));
            // Clamped into the 0–15 light range and used as block light, with sky light fixed at
            // 0.
            int bl = Math.max(0, Math.min(15, entry.brightness));
            display.setBrightnessOverride(new Brightness(bl, 0));
            // Divides the configured block distance by 64 to get the display's range value, so 48
            // blocks gives 0.75; the floor keeps it positive.
            display.setViewRange(Math.max(0.001f, entry.viewRangeBlocks / 64.0f));
            display.setLineWidth(entry.lineWidth);
            display.setBackgroundColor(entry.bgColor);
            // Clamped to 0–255 before the byte cast, so 200 stores as a negative byte with the
            // same bits.
            display.setTextOpacity((byte) Math.max(0, Math.min(255, entry.opacity)));
            // Bit 0x01 carries the shadow setting and bit 0x02 the see-through setting.
            byte flags = 0;
            if (entry.seeThrough) flags |= 0x02;
            if (entry.shadow)     flags |= 0x01;
            display.setFlags(flags);

            level.addFreshEntity(display);
            newUuids.add(display.getUUID());
        }

        ENTITY_UUIDS.put(name, newUuids);
    }

    // ── Tag-scan discard ──────────────────────────────────────────────────

    private static void tagScanDiscard(ServerLevel level, String name) {
        // Scans this level's loaded text displays for the per-hologram tag and drops each match's
        // entries, keyed by entity id, from both text stores before discarding it.
        String tag = ID_PREFIX + name;
        level.getEntities(
                EntityType.TEXT_DISPLAY,
                e -> e.entityTags().contains(tag)
        ).forEach(ent -> {
            HologramRawTextRegistry.unregister(ent.getId());
            PerPlayerTextCache.evictEntity(ent.getId());
            ent.discard();
        });
    }

    /**
     * Clears every per-name entry except the timed stamp, then removes entities only in the given
     * level.
     */
    public static void despawnHologram(ServerLevel level, String name) {
        LAST_LINES.remove(name);
        DATA_FP.remove(name + "_fp");
        ENTITY_UUIDS.remove(name);
        SPAWNING.remove(name);
        tagScanDiscard(level, name);
    }

    /**
     * The state maps are cleared for all holograms, while entity removal is limited to this level;
     * reload calls this once per level.
     */
    public static void despawnAll(ServerLevel level) {
        LAST_LINES.clear();
        DATA_FP.clear();
        ENTITY_UUIDS.clear();
        SPAWNING.clear();
        level.getEntities(
                EntityType.TEXT_DISPLAY,
                e -> e.entityTags().contains(HOLO_TAG)
        ).forEach(Entity::discard);
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    public static ServerLevel findLevel(MinecraftServer server, String worldId) {
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().identifier().toString().equals(worldId)) return level;
            if (level.dimension().identifier().getPath().equals(worldId))  return level;
        }
        return null;
    }

    /**
     * Case-insensitive; null or an unrecognised value falls back to CENTER.
     */
    private static Display.BillboardConstraints parseBillboard(String raw) {
        if (raw == null) return Display.BillboardConstraints.CENTER;
        return switch (raw.toUpperCase()) {
            case "FIXED"      -> Display.BillboardConstraints.FIXED;
            case "HORIZONTAL" -> Display.BillboardConstraints.HORIZONTAL;
            case "VERTICAL"   -> Display.BillboardConstraints.VERTICAL;
            default           -> Display.BillboardConstraints.CENTER;
        };
    }
}
