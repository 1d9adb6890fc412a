/*
 * Spawns and removes block display entities described by BlockDisplayConfig entries. Each spawned
 * entity carries a shared mod tag and a per-name tag; despawnDisplay and despawnAll find entities
 * by these tags, and spawnDisplay removes same-name entities first so a respawn replaces rather
 * than duplicates. spawnDisplay parses the block-state text, splits beds, doors and tall plants
 * into two part states through resolveHalves, and places one entity per part with a shared
 * rotation, scale, billboard mode, brightness and view range. reload clears tagged entities in
 * every level, reloads the config, then spawns every entry again.
 */
package me.andy.hologrammod.logic;

import com.mojang.brigadier.StringReader;
import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.andy.hologrammod.Hologrammod;
import me.andy.hologrammod.config.BlockDisplayConfig;
import me.andy.hologrammod.config.BlockDisplayEntry;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.TallGrassBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class BlockDisplayManager {

    /**
     * Added to every entity this class spawns; despawnAll discards only entities with this tag.
     */
    public static final String HOLO_TAG  = "holoblock_immortal";
    /**
     * The per-display tag is this prefix plus the entry name, e.g. "holoblock_id_statue".
     */
    public static final String ID_PREFIX = "holoblock_id_";

    private BlockDisplayManager() {}

    // ── Lifecycle ─────────────────────────────────────────────────────────

    public static void spawnAllFromConfig(MinecraftServer server) {
        // Counts each entry whose world resolves, including ones spawnDisplay then skips for an
        // invalid block state, since it reports nothing back.
        int count = 0;
        for (Map.Entry<String, BlockDisplayEntry> e : BlockDisplayConfig.getDisplays().entrySet()) {
            ServerLevel level = findLevel(server, e.getValue().world);
            if (level == null) {
                Hologrammod.LOGGER.warn("[HologramMod] Unknown world '{}' for block display '{}' — skipped.",
                    e.getValue().world, e.getKey());
                continue;
            }
            spawnDisplay(level, e.getKey(), e.getValue(), server.registryAccess());
            count++;
        }
        Hologrammod.LOGGER.info("[HologramMod] Spawned {} block display(s).", count);
    }

    public static void reload(MinecraftServer server) {
        // Only despawn holoblock entities — NEVER touch player-placed world blocks
        for (ServerLevel level : server.getAllLevels()) {
            // Despawning before the config reload also removes entities of entries that were
            // deleted from the file.
            despawnAll(level);
        }
        BlockDisplayConfig.load();
        spawnAllFromConfig(server);
    }

    // ── Spawn / Despawn ───────────────────────────────────────────────────

    // Internal record for a single BlockDisplay part
    private record HalfSpec(BlockState state, double dx, double dy, double dz) {}

    /**
     * May spawn one or two entities under the same name tag, all removed together by
     * despawnDisplay.
     */
    public static void spawnDisplay(ServerLevel level, String name, BlockDisplayEntry entry,
                                    HolderLookup.Provider registryLookup) {
        // Always despawn old entries first (handles reload + duplicate name scenarios)
        despawnDisplay(level, name);

        // Null for blank or unparseable text; nothing is spawned, but the old entities were
        // already removed just above.
        BlockState baseState = parseBlockState(entry.blockState, level);
        if (baseState == null) {
            Hologrammod.LOGGER.warn("[HologramMod] Invalid block state '{}' for block display '{}' — skipped.",
                entry.blockState, name);
            return;
        }

        // Build the list of halves to spawn (1 for normal blocks, 2 for bed/door/tall-plant)
        List<HalfSpec> halves = resolveHalves(entry.blockState, baseState, entry.scale, level);

        // Build the transformation quaternion once — shared across all halves
        Quaternionf rotation = new Quaternionf()
            .rotateY((float) Math.toRadians(entry.rotationYaw))
            .rotateX((float) Math.toRadians(entry.rotationPitch))
            .rotateZ((float) Math.toRadians(entry.rotationRoll));

        for (HalfSpec half : halves) {
            Display.BlockDisplay display = new Display.BlockDisplay(EntityType.BLOCK_DISPLAY, level);

            display.addTag(HOLO_TAG);
            display.addTag(ID_PREFIX + name);

            // Without physics or gravity the entity stays exactly where it is placed.
            display.noPhysics = true;
            display.setNoGravity(true);
            // Zero delay and duration apply the transformation at once instead of interpolating
            // towards it.
            display.setTransformationInterpolationDelay(0);
            display.setTransformationInterpolationDuration(0);
            // Each half is its own entity and turns about its own origin, so the half offset is
            // turned by the same rotation before it is added to the world position; translate
            // stays inside the transformation.
            Vector3f offset = rotation.transform(new Vector3f((float) half.dx, (float) half.dy, (float) half.dz));
            // Example: an east-facing bed at scale 1 has its head offset (1, 0, 0); with yaw 90
            // the Y rotation turns that into (0, 0, -1), so the head lands one block toward
            // negative Z from the foot.
            display.setPos(entry.x + offset.x, entry.y + offset.y, entry.z + offset.z);

            display.setBlockState(half.state);

            display.setBillboardConstraints(parseBillboard(entry.billboard));

            // The entry rotation is the left rotation and scale is uniform on all three axes; the
            // right rotation is the identity.
            display.setTransformation(new Transformation(
                new Vector3f(entry.translateX, entry.translateY, entry.translateZ),
                rotation,
                new Vector3f(entry.scale, entry.scale, entry.scale),
                new Quaternionf()
            ));
            // Clamped to the 0..15 light range, e.g. 20 becomes 15 and -3 becomes 0; only the
            // block light part is set and sky light is 0.
            int bl = Math.max(0, Math.min(15, entry.brightness));
            display.setBrightnessOverride(new Brightness(bl, 0));
            // The view range is stored as a multiple of 64 blocks, e.g. 128 blocks gives 2.0; zero
            // or negative values are raised to 0.001.
            display.setViewRange(Math.max(0.001f, entry.viewRangeBlocks / 64.0f));

            level.addFreshEntity(display);
        }
    }

    /**
     * Returns one {@link HalfSpec} for normal blocks, two for bed/door/tall-plant.
     * Offsets are expressed in display units (scale-aware).
     */
    private static List<HalfSpec> resolveHalves(String raw, BlockState base, float scale, ServerLevel level) {
        // A bed, door or tall plant adds at most two parts; every other block adds one.
        List<HalfSpec> result = new ArrayList<>(2);

        // ── Bed ───────────────────────────────────────────────────────────
        if (base.getBlock() instanceof BedBlock) {
            // Respect explicit part= in the block-state string
            boolean explicitPart = base.hasProperty(BedBlock.PART) && raw.contains("part=");
            if (explicitPart) { result.add(new HalfSpec(base, 0, 0, 0)); return result; }

            // Forced to FOOT, so the base part is the foot even if the parsed state had HEAD.
            BlockState foot = base.hasProperty(BedBlock.PART)
                ? base.setValue(BedBlock.PART, BedPart.FOOT) : base;
            BlockState head = foot.setValue(BedBlock.PART, BedPart.HEAD);

            // Head is offset horizontally in the FACING direction
            Direction facing = foot.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? foot.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.SOUTH;
            // Offsets are whole-block steps times the scale, e.g. facing north (step Z -1) at
            // scale 0.5 gives dz -0.5.
            double headDx = facing.getStepX() * scale;
            double headDz = facing.getStepZ() * scale;

            result.add(new HalfSpec(foot, 0, 0, 0));
            result.add(new HalfSpec(head, headDx, 0, headDz));
            return result;
        }

        // ── Door ─────────────────────────────────────────────────────────
        if (base.getBlock() instanceof DoorBlock) {
            boolean explicitHalf = base.hasProperty(DoorBlock.HALF) && raw.contains("half=");
            if (explicitHalf) { result.add(new HalfSpec(base, 0, 0, 0)); return result; }

            BlockState lower = base.hasProperty(DoorBlock.HALF)
                ? base.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER) : base;
            BlockState upper = lower.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER);

            result.add(new HalfSpec(lower, 0, 0, 0));
            // The upper half sits one scaled block above the lower, e.g. dy 2 at scale 2.
            result.add(new HalfSpec(upper, 0, scale, 0));
            return result;
        }

        // ── Tall plant (DoublePlantBlock / TallGrassBlock) ───────────────
        if (base.getBlock() instanceof DoublePlantBlock || base.getBlock() instanceof TallGrassBlock) {
            // TallGrassBlock is checked against the DoublePlantBlock HALF property; if the state
            // lacks it, setValue below throws and the catch renders one block.
            boolean explicitHalf = base.hasProperty(DoublePlantBlock.HALF) && raw.contains("half=");
            if (explicitHalf) { result.add(new HalfSpec(base, 0, 0, 0)); return result; }

            try {
                BlockState lower = base.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER);
                BlockState upper = base.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER);
                result.add(new HalfSpec(lower, 0, 0, 0));
                result.add(new HalfSpec(upper, 0, scale, 0));
            } catch (Exception e) {
                // Not a double-plant after all — render as single block
                result.add(new HalfSpec(base, 0, 0, 0));
            }
            return result;
        }

        // ── Default: single block ─────────────────────────────────────────
        result.add(new HalfSpec(base, 0, 0, 0));
        return result;
    }

    public static void despawnDisplay(ServerLevel level, String name) {
        String tag = ID_PREFIX + name;
        // Discards only entities of that name in this one level.
        level.getEntities(EntityType.BLOCK_DISPLAY,
                e -> e.entityTags().contains(tag))
            .forEach(Entity::discard);
    }

    /** Despawns all block displays managed by this mod — in the given level. */
    public static void despawnAll(ServerLevel level) {
        // Matches only this level; reload calls it once for each level.
        level.getEntities(EntityType.BLOCK_DISPLAY,
                e -> e.entityTags().contains(HOLO_TAG))
            .forEach(Entity::discard);
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    public static ServerLevel findLevel(MinecraftServer server, String worldId) {
        // Tries the full id first and then its path alone, e.g. "overworld" matches
        // "minecraft:overworld"; the first level that matches wins.
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().identifier().toString().equals(worldId)) return level;
            if (level.dimension().identifier().getPath().equals(worldId)) return level;
        }
        return null;
    }

    private static Display.BillboardConstraints parseBillboard(String raw) {
        // Null or any unrecognised text gives FIXED; matching ignores case.
        if (raw == null) return Display.BillboardConstraints.FIXED;
        return switch (raw.toUpperCase()) {
            case "VERTICAL"   -> Display.BillboardConstraints.VERTICAL;
            case "HORIZONTAL" -> Display.BillboardConstraints.HORIZONTAL;
            case "CENTER"     -> Display.BillboardConstraints.CENTER;
            default           -> Display.BillboardConstraints.FIXED;
        };
    }

    private static BlockState parseBlockState(String raw, ServerLevel level) {
        // Null or blank input returns null without logging; only a parse failure is logged.
        if (raw == null || raw.isBlank()) return null;
        try {
            StringReader reader = new StringReader(raw.trim());
            BlockStateParser.BlockResult result = BlockStateParser.parseForBlock(
                level.holderLookup(Registries.BLOCK), reader, false);
            // Properties not named in the text keep the block's default values, e.g. a door given
            // without "half=" is split into two parts by resolveHalves.
            return result.blockState();
        } catch (Exception e) {
            Hologrammod.LOGGER.warn("[HologramMod] Could not parse block state '{}': {}", raw, e.getMessage());
            return null;
        }
    }
}
