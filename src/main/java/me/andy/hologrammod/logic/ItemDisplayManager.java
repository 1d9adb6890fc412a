/*
 * Spawns one item display entity per configured entry and removes them again by tag.
 * spawnAllFromConfig resolves each entry's world and calls spawnDisplay, which first discards any
 * display already tagged with that name, so repeated spawns replace instead of duplicating. No
 * entity state is held in memory: HOLO_TAG finds every item display, and ID_PREFIX plus the name
 * finds one. reload discards all tagged displays in every level, reloads the config and spawns
 * again.
 */
package me.andy.hologrammod.logic;

import com.mojang.math.Transformation;

import java.util.Optional;

import me.andy.hologrammod.Hologrammod;
import me.andy.hologrammod.config.ItemDisplayConfig;
import me.andy.hologrammod.config.ItemDisplayEntry;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ItemDisplayManager {

    /**
     * Shared by every item display; despawnAll selects on this tag alone.
     */
    public static final String HOLO_TAG = "holoitem_immortal";
    /**
     * Prefixed to the display name to give a per-display tag, which despawnDisplay uses to find
     * earlier copies.
     */
    public static final String ID_PREFIX = "holoitem_id_";

    private ItemDisplayManager() {}

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    public static void spawnAllFromConfig(MinecraftServer server) {
        // The count covers entries passed to spawnDisplay, including ones later skipped for an
        // unknown item.
        int count = 0;
        for (var e : ItemDisplayConfig.getDisplays().entrySet()) {
            ServerLevel level = findLevel(server, e.getValue().world);
            if (level == null) {
                Hologrammod.LOGGER.warn("[HologramMod] Unknown world '{}' for item display '{}' — skipped.",
                        e.getValue().world, e.getKey());
                continue;
            }
            spawnDisplay(level, e.getKey(), e.getValue(), server.registryAccess());
            count++;
        }
        Hologrammod.LOGGER.info("[HologramMod] Spawned {} item display(s).", count);
    }

    /**
     * Despawning precedes the config load so displays removed from the config are still discarded.
     */
    public static void reload(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            despawnAll(level);
        }
        ItemDisplayConfig.load();
        spawnAllFromConfig(server);
    }

    // ── Core spawn ────────────────────────────────────────────────────────────

    public static void spawnDisplay(ServerLevel level, String name, ItemDisplayEntry entry,
                                    HolderLookup.Provider registryLookup) {
        // The old display is removed before the item is checked, so an entry with an unknown item
        // ends up with no display at all.
        despawnDisplay(level, name);

        ItemStack stack = parseItem(entry.item);
        if (stack.isEmpty()) {
            Hologrammod.LOGGER.warn("[HologramMod] Unknown item '{}' for item display '{}' — skipped.",
                    entry.item, name);
            return;
        }

        Display.ItemDisplay display = new Display.ItemDisplay(EntityType.ITEM_DISPLAY, level);

        display.addTag(HOLO_TAG);
        display.addTag(ID_PREFIX + name);

        display.noPhysics = true;
        display.setNoGravity(true);
        display.setTransformationInterpolationDelay(0);
        display.setTransformationInterpolationDuration(0);

        // The entity stands at the configured position; the translate values below only offset the
        // rendered item.
        display.setPos(entry.x, entry.y, entry.z);

        display.setItemStack(stack);
        display.setItemTransform(parseDisplayContext(entry.displayContext));
        display.setBillboardConstraints(parseBillboard(entry.billboard));

        // Rotation is applied yaw, then pitch, then roll, as for text holograms.
        Quaternionf rotation = new Quaternionf()
                .rotateY((float) Math.toRadians(entry.rotationYaw))
                .rotateX((float) Math.toRadians(entry.rotationPitch))
                .rotateZ((float) Math.toRadians(entry.rotationRoll));

        display.setTransformation(new Transformation(
                new Vector3f(entry.translateX, entry.translateY, entry.translateZ),
                rotation,
                new Vector3f(entry.scale, entry.scale, entry.scale),
                new Quaternionf()));

        // Block light is clamped to 0..15, and sky light is fixed at 0.
        int bl = Math.max(0, Math.min(15, entry.brightness));
        display.setBrightnessOverride(new Brightness(bl, 0));

        // Blocks are divided by 64: 64 blocks gives 1.0; the floor keeps the value positive.
        display.setViewRange(Math.max(0.001f, entry.viewRangeBlocks / 64.0f));

        level.addFreshEntity(display);
    }

    // ── Despawn ───────────────────────────────────────────────────────────────

    public static void despawnDisplay(ServerLevel level, String name) {
        String tag = ID_PREFIX + name;
        level.getEntities(EntityType.ITEM_DISPLAY,
                e -> e.entityTags().contains(tag))
             .forEach(Entity::discard);
    }

    public static void despawnAll(ServerLevel level) {
        level.getEntities(EntityType.ITEM_DISPLAY,
                e -> e.entityTags().contains(HOLO_TAG))
             .forEach(Entity::discard);
    }

    // ── Utilities ─────────────────────────────────────────────────────────────

    public static ServerLevel findLevel(MinecraftServer server, String worldId) {
        for (ServerLevel level : server.getAllLevels()) {
            // Matches the full identifier or only its path; the first matching level wins.
            if (level.dimension().identifier().toString().equals(worldId)) return level;
            if (level.dimension().identifier().getPath().equals(worldId)) return level;
        }
        return null;
    }

    private static ItemStack parseItem(String raw) {
        // Blank input gives an empty stack, which makes spawnDisplay warn and skip. A bare name
        // gets the minecraft namespace, so "diamond" becomes "minecraft:diamond". An unparsable
        // identifier, an unregistered item or any exception also yields an empty stack.
        if (raw == null || raw.isBlank()) return ItemStack.EMPTY;
        try {
            Identifier id = Identifier.tryParse(
                    raw.trim().contains(":") ? raw.trim() : "minecraft:" + raw.trim());
            if (id == null) return ItemStack.EMPTY;
            Optional<Item> item = BuiltInRegistries.ITEM.getOptional(id);
            return item.map(ItemStack::new).orElse(ItemStack.EMPTY);
        } catch (Exception e) {
            return ItemStack.EMPTY;
        }
    }

    private static ItemDisplayContext parseDisplayContext(String raw) {
        // Null or unrecognized values fall back to FIXED, case-insensitively.
        if (raw == null) return ItemDisplayContext.FIXED;
        return switch (raw.toUpperCase()) {
            case "NONE"                    -> ItemDisplayContext.NONE;
            case "THIRD_PERSON_LEFT_HAND"  -> ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
            case "THIRD_PERSON_RIGHT_HAND" -> ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
            case "FIRST_PERSON_LEFT_HAND"  -> ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
            case "FIRST_PERSON_RIGHT_HAND" -> ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
            case "HEAD"                    -> ItemDisplayContext.HEAD;
            case "GUI"                     -> ItemDisplayContext.GUI;
            case "GROUND"                  -> ItemDisplayContext.GROUND;
            default                        -> ItemDisplayContext.FIXED;
        };
    }

    private static Display.BillboardConstraints parseBillboard(String raw) {
        // Defaults to FIXED here, whereas text holograms default to CENTER.
        if (raw == null) return Display.BillboardConstraints.FIXED;
        return switch (raw.toUpperCase()) {
            case "CENTER"     -> Display.BillboardConstraints.CENTER;
            case "HORIZONTAL" -> Display.BillboardConstraints.HORIZONTAL;
            case "VERTICAL"   -> Display.BillboardConstraints.VERTICAL;
            default           -> Display.BillboardConstraints.FIXED;
        };
    }
}
