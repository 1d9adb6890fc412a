/*
 * Spawns one text display entity per line of each configured hologram, stacked downward from the
 * hologram's origin, and later rebuilds or removes them. spawnAllFromConfig and onChunkLoad pass
 * entries to spawnHologram, which picks the page and calls spawnPage; spawnPage resolves
 * placeholders and only discards and respawns entities when the resolved lines differ from the
 * last ones stored. Two maps keyed by hologram name hold those last resolved lines and the entity
 * UUIDs in line order, while HologramRawTextRegistry keeps each entity's raw line and
 * PerPlayerTextCache is evicted whenever an entity is discarded. Entities are found by tag rather
 * than by reference, so syncRegistryFromWorld can refill the raw-text registry for displays
 * already in the world.
 */
package me.andy.hologrammod.logic;

import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.andy.hologrammod.Hologrammod;
import me.andy.hologrammod.config.HologramConfig;
import me.andy.hologrammod.config.HologramEntry;
import me.andy.hologrammod.util.MessageFormatter;
import me.andy.hologrammod.util.PlaceholderResolver;
import me.andy.hologrammod.util.SpriteResolver;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class HologramManager {

    /**
     * Shared by every hologram text display; despawnAll and syncRegistryFromWorld select entities
     * on this tag alone.
     */
    public static final String HOLO_TAG = "hologrammod_immortal";
    /**
     * Prefixed to the hologram name to give a per-hologram tag; syncRegistryFromWorld recovers the
     * name by stripping this prefix.
     */
    public static final String ID_PREFIX = "holo_id_";

    /**
     * In-game blocks between stacked lines at scale 1.0.
     */
    private static final double LINE_GAP_BASE = 0.28;

    // ── Shared state ──────────────────────────────────────────────────────────

    /** Fingerprint: last resolved lines (placeholders expanded) per hologram. */
    private static final Map<String, List<String>> LAST_LINES = new ConcurrentHashMap<>();

    /** Ordered entity UUIDs per hologram — same order as lines. */
    private static final Map<String, List<UUID>> ENTITY_UUIDS = new ConcurrentHashMap<>();

    private HologramManager() {}

    // ── Public helpers ────────────────────────────────────────────────────────

    public static boolean isChunkLoaded(ServerLevel level, double x, double z) {
        // Flooring before the cast keeps negative coordinates in the right block: x = -0.5 floors
        // to -1, while a plain cast would give 0. Y is fixed at 0 because only the column decides
        // which chunk is checked.
        return level.isLoaded(new BlockPos((int) Math.floor(x), 0, (int) Math.floor(z)));
    }

    public static List<UUID> getEntityUuids(String name) {
        // Returns the list stored in the map itself, or null when no entities are recorded for the
        // name.
        return ENTITY_UUIDS.get(name);
    }

    /** Clears the fingerprint for a hologram so the next spawn always rebuilds its entities. */
    public static void invalidateFingerprint(String name) {
        // spawnPage compares against an empty list when no fingerprint exists, and it never
        // reaches that comparison with empty lines, so removal always makes the comparison fail.
        LAST_LINES.remove(name);
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    public static void spawnAllFromConfig(MinecraftServer server) {
        AnimationScheduler.resetAll();
        int count = 0;
        for (var e : HologramConfig.getHolograms().entrySet()) {
            ServerLevel level = findLevel(server, e.getValue().world);
            // The count covers entries handed to spawnHologram, including ones whose chunk is not
            // loaded and which therefore spawn nothing yet.
            if (level == null) {
                Hologrammod.LOGGER.warn("[HologramMod] Unknown world '{}' for hologram '{}' — skipped.",
                        e.getValue().world, e.getKey());
                continue;
            }
            spawnHologram(level, e.getKey(), e.getValue(), server.registryAccess());
            count++;
        }
        Hologrammod.LOGGER.info("[HologramMod] Spawned {} hologram(s).", count);
    }

    /**
     * Despawning must come first, while the old entities can still be found by HOLO_TAG, so
     * displays for holograms dropped from the config are also removed. The config has to be loaded
     * before spawnAllFromConfig reads it.
     */
    public static void reload(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            despawnAll(level);
        }
        AnimationScheduler.resetAll();
        HologramRawTextRegistry.clear();
        PerPlayerTextCache.clear();
        SpriteResolver.load();
        ENTITY_UUIDS.clear();
        LAST_LINES.clear();
        HologramConfig.load();
        spawnAllFromConfig(server);
    }

    public static void onChunkLoad(ServerLevel level, ChunkPos chunkPos, HolderLookup.Provider registryLookup) {
        for (var e : HologramConfig.getHolograms().entrySet()) {
            HologramEntry entry = e.getValue();

            ServerLevel holoLevel = findLevel(level.getServer(), entry.world);
            // Levels are compared by identity; an entry whose world does not resolve gives null
            // and is skipped.
            if (holoLevel != level) continue;

            // Floor then shift right by 4 gives the chunk coordinate: x = -1.2 floors to -2, and
            // -2 >> 4 is -1; x = 31.9 gives 31 >> 4 = 1.
            int holoChunkX = (int) Math.floor(entry.x) >> 4;
            int holoChunkZ = (int) Math.floor(entry.z) >> 4;
            if (holoChunkX != chunkPos.x() || holoChunkZ != chunkPos.z()) continue;

            String name = e.getKey();
            // Displays saved with the chunk come back when it loads, so they are discarded and
            // both maps cleared; with no fingerprint, spawnPage always rebuilds instead of keeping
            // the reloaded entities.
            tagScanDiscard(level, name);
            ENTITY_UUIDS.remove(name);
            LAST_LINES.remove(name);

            spawnHologram(level, name, entry, registryLookup);
        }
    }

    // ── Core spawn ────────────────────────────────────────────────────────────

    public static void spawnHologram(ServerLevel level, String name, HologramEntry entry,
                                     HolderLookup.Provider registryLookup) {
        List<String> lines;
        // A frozen page is used only if it still exists in pages. syncRegistryFromWorld repeats
        // this choice, and both must agree for its line indices to match.
        if (entry.frozenPage != null && entry.pages.containsKey(entry.frozenPage)) {
            lines = entry.pages.get(entry.frozenPage);
        } else {
            lines = entry.getActivePage();
        }
        spawnPage(level, name, entry, lines, registryLookup);
    }

    /**
     * Spawns or refreshes one hologram page.
     *
     * <p>Fingerprint compares <em>resolved</em> lines. If unchanged, the raw-text registry
     * is refreshed in-place and the method returns — no entity churn.
     *
     * <p>If changed, entities are discarded and rebuilt.
     */
    public static void spawnPage(ServerLevel level, String name, HologramEntry entry, List<String> lines,
                                 HolderLookup.Provider registryLookup) {
        // An empty or missing page removes the hologram entirely rather than leaving stale lines.
        if (lines == null || lines.isEmpty()) {
            despawnHologram(level, name);
            return;
        }
        // When the chunk is unloaded, nothing is recorded, so onChunkLoad spawns the hologram once
        // the chunk arrives.
        if (!isChunkLoaded(level, entry.x, entry.z)) return;

        List<String> resolvedLines = new ArrayList<>(lines.size());
        for (String rawLine : lines) {
            // Each line is resolved once; the result serves as both the fingerprint and the
            // displayed text.
            resolvedLines.add(PlaceholderResolver.resolve(rawLine, level.getServer(), null));
        }

        List<String> lastLines = LAST_LINES.getOrDefault(name, Collections.emptyList());
        // Unchanged text keeps the existing entities and only re-registers raw lines against their
        // network IDs.
        if (resolvedLines.equals(lastLines)) {
            refreshRawRegistry(level, name, lines);
            return;
        }

        // Old entities are discarded before the new fingerprint is stored and the new entities are
        // spawned, so the map never refers to discarded entities.
        tagScanDiscard(level, name);
        ENTITY_UUIDS.remove(name);
        LAST_LINES.put(name, resolvedLines);
        spawnEntities(level, name, entry, lines, resolvedLines, registryLookup);
    }

    private static void spawnEntities(ServerLevel level, String name, HologramEntry entry,
                                      List<String> rawLines, List<String> resolvedLines,
                                      HolderLookup.Provider registryLookup) {
        Display.BillboardConstraints billboard = parseBillboard(entry.billboard);
        // Spacing scales with size: scale 2.0 gives 0.56 blocks between lines.
        double gap = LINE_GAP_BASE * entry.scale;

        // One rotation, applied yaw, then pitch, then roll, is shared by all lines of the
        // hologram.
        Quaternionf rotation = new Quaternionf()
                .rotateY((float) Math.toRadians(entry.rotationYaw))
                .rotateX((float) Math.toRadians(entry.rotationPitch))
                .rotateZ((float) Math.toRadians(entry.rotationRoll));

        List<UUID> newUuids = new ArrayList<>(rawLines.size());
        for (int i = 0; i < rawLines.size(); i++) {
            String rawLine      = rawLines.get(i);
            String resolvedLine = resolvedLines.get(i);

            Display.TextDisplay display = new Display.TextDisplay(EntityType.TEXT_DISPLAY, level);

            display.addTag(HOLO_TAG);
            display.addTag(ID_PREFIX + name);

            display.noPhysics = true;
            display.setNoGravity(true);
            // Zero interpolation makes the transformation take effect at once instead of
            // animating.
            display.setTransformationInterpolationDelay(0);
            display.setTransformationInterpolationDuration(0);

            // Line i sits i gaps below the origin: with y = 70 and scale 1, the third line (i = 2)
            // is at 69.44.
            double lineY = entry.y - i * gap;
            display.setPos(entry.x, lineY, entry.z);

            // The entity shows the resolved text, while the raw template is registered under its
            // network ID after it is added.
            Component text = MessageFormatter.parseSingleLine(resolvedLine, registryLookup, false);
            display.setText(text);

            display.setBillboardConstraints(billboard);
            display.setTransformation(new Transformation(
                    new Vector3f(0f, 0f, 0f),
                    rotation,
                    new Vector3f(entry.scale, entry.scale, entry.scale),
                    new Quaternionf()));

            // Block light is clamped to 0..15 (20 becomes 15), and sky light is fixed at 0.
            int bl = Math.max(0, Math.min(15, entry.brightness));
            display.setBrightnessOverride(new Brightness(bl, 0));

            // The configured blocks are divided by 64: 128 blocks gives 2.0. The 0.001 floor keeps
            // zero or negative settings positive.
            display.setViewRange(Math.max(0.001f, entry.viewRangeBlocks / 64.0f));
            display.setLineWidth(entry.lineWidth);
            display.setBackgroundColor(entry.bgColor);
            // Clamped to 0..255 before the byte cast, so larger values cannot wrap.
            display.setTextOpacity((byte) Math.max(0, Math.min(255, entry.opacity)));

            // Bit 0x01 sets shadow and bit 0x02 sets see-through.
            byte flags = 0;
            if (entry.seeThrough) flags |= 0x02;
            if (entry.shadow)     flags |= 0x01;
            display.setFlags(flags);

            // UUID and network ID are read after the entity is added; newUuids keeps line order,
            // which refreshRawRegistry depends on.
            level.addFreshEntity(display);
            newUuids.add(display.getUUID());
            HologramRawTextRegistry.register(display.getId(), rawLine);
        }
        // The UUID list is stored only once every line has been spawned.
        ENTITY_UUIDS.put(name, newUuids);
    }

    // ── Despawn ───────────────────────────────────────────────────────────────

    private static void tagScanDiscard(ServerLevel level, String name) {
        // Registry and cache entries are keyed by network ID, so they are removed before each
        // entity is discarded.
        String tag = ID_PREFIX + name;
        level.getEntities(EntityType.TEXT_DISPLAY,
                e -> e.entityTags().contains(tag))
                .forEach(ent -> {
                    HologramRawTextRegistry.unregister(ent.getId());
                    PerPlayerTextCache.evictEntity(ent.getId());
                    ent.discard();
                });
    }

    private static void refreshRawRegistry(ServerLevel level, String name, List<String> rawLines) {
        List<UUID> uuids = ENTITY_UUIDS.get(name);
        if (uuids == null) return;
        // The loop stops at the shorter of the two lists; entities that are not found or are not
        // text displays are skipped.
        for (int i = 0; i < uuids.size() && i < rawLines.size(); i++) {
            var e = level.getEntity(uuids.get(i));
            if (e instanceof Display.TextDisplay td) {
                HologramRawTextRegistry.register(td.getId(), rawLines.get(i));
            }
        }
    }

    /**
     * Clearing both maps forces the next spawnPage to rebuild rather than compare.
     */
    public static void despawnHologram(ServerLevel level, String name) {
        LAST_LINES.remove(name);
        ENTITY_UUIDS.remove(name);
        tagScanDiscard(level, name);
    }

    public static void despawnAll(ServerLevel level) {
        // The maps and registries are cleared globally, not just for this level; the tagged
        // entities are discarded without per-entity unregistering because everything was already
        // cleared.
        LAST_LINES.clear();
        ENTITY_UUIDS.clear();
        HologramRawTextRegistry.clear();
        PerPlayerTextCache.clear();
        level.getEntities(EntityType.TEXT_DISPLAY,
                e -> e.entityTags().contains(HOLO_TAG))
                .forEach(Entity::discard);
    }

    // ── Registry sync ─────────────────────────────────────────────────────────

    /**
     * World scan: repopulates the raw-text registry for tagged displays that have no entry yet,
     * deriving each display's line index from its height below the hologram origin.
     */
    public static void syncRegistryFromWorld(ServerLevel level) {
        Map<String, HologramEntry> holos = HologramConfig.getHolograms();

        level.getEntities(
                EntityType.TEXT_DISPLAY,
                e -> e.entityTags().contains(HOLO_TAG)
        ).forEach(display -> {
            int id = display.getId();
            // Displays that already have a raw line are left alone, so only unregistered ones are
            // filled in.
            if (HologramRawTextRegistry.getRaw(id) != null) return;

            String holoName = null;
            // The first tag carrying the prefix decides which hologram the display belongs to.
            for (String tag : display.entityTags()) {
                if (tag.startsWith(ID_PREFIX)) {
                    holoName = tag.substring(ID_PREFIX.length());
                    break;
                }
            }
            if (holoName == null) return;
            HologramEntry entry = holos.get(holoName);
            if (entry == null) return;

            List<String> lines;
            if (entry.frozenPage != null && entry.pages.containsKey(entry.frozenPage)) {
                lines = entry.pages.get(entry.frozenPage);
            } else {
                lines = entry.getActivePage();
            }
            if (lines == null || lines.isEmpty()) return;

            double gap = LINE_GAP_BASE * entry.scale;
            double yOffset = entry.y - display.getY();
            int lineIndex = gap > 0.0001 ? (int) Math.round(yOffset / gap) : 0;

            if (lineIndex >= 0 && lineIndex < lines.size()) {
                HologramRawTextRegistry.register(id, lines.get(lineIndex));
            }
        });
    }

    // ── Utilities ─────────────────────────────────────────────────────────────

    public static ServerLevel findLevel(MinecraftServer server, String worldId) {
        for (ServerLevel level : server.getAllLevels()) {
            // Matches either the full identifier, such as "minecraft:overworld", or only its path,
            // "overworld"; the first level in iteration order wins.
            String key = level.dimension().identifier().toString();
            if (key.equals(worldId)) return level;
            if (level.dimension().identifier().getPath().equals(worldId)) return level;
        }
        return null;
    }

    private static Display.BillboardConstraints parseBillboard(String raw) {
        // Null or unrecognized values fall back to CENTER, case-insensitively.
        if (raw == null) return Display.BillboardConstraints.CENTER;
        return switch (raw.toUpperCase()) {
            case "FIXED"      -> Display.BillboardConstraints.FIXED;
            case "HORIZONTAL" -> Display.BillboardConstraints.HORIZONTAL;
            case "VERTICAL"   -> Display.BillboardConstraints.VERTICAL;
            default           -> Display.BillboardConstraints.CENTER;
        };
    }
}
