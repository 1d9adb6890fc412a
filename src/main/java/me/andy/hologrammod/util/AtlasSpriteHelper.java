package me.andy.hologrammod.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.Set;

import me.andy.hologrammod.Hologrammod;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

/**
 * Builds {@link net.minecraft.network.chat.Component} instances that render
 * vanilla texture-atlas sprites (blocks, items, player heads, entity textures,
 * etc.).
 *
 * <p>Components are built as JSON of the form
 * {@code {"atlas":"minecraft:blocks","sprite":"block/stone"}} and decoded
 * through {@link ComponentSerialization#CODEC}.
 */
public final class AtlasSpriteHelper {

    /** Atlas containing block textures. */
    private static final String ATLAS_BLOCKS          = "minecraft:blocks";
    /** Atlas containing item textures. */
    private static final String ATLAS_ITEMS           = "minecraft:items";
    /** Atlas containing entity textures for chests/shulkers/beds. */
    private static final String ATLAS_CHESTS          = "minecraft:chests";
    private static final String ATLAS_SHULKER_BOXES   = "minecraft:shulker_boxes";
    private static final String ATLAS_BEDS            = "minecraft:beds";
    /** Atlas for banner patterns and shield patterns. */
    private static final String ATLAS_BANNER_PATTERNS = "minecraft:banner_patterns";
    private static final String ATLAS_SHIELD_PATTERNS = "minecraft:shield_patterns";
    /** Atlas for sign and hanging-sign textures. */
    private static final String ATLAS_SIGNS           = "minecraft:signs";
    /** Atlas for painting textures. */
    private static final String ATLAS_PAINTINGS       = "minecraft:paintings";
    /** Atlas for mob-effect icons. */
    private static final String ATLAS_MOB_EFFECTS     = "minecraft:mob_effects";
    /** Atlas for particle sprites. */
    private static final String ATLAS_PARTICLES       = "minecraft:particles";
    /** Atlas for celestial sprites. */
    private static final String ATLAS_CELESTIALS      = "minecraft:celestials";

    /** Internal separator used by {@link SpriteResolver} to encode "atlas|path". */
    static final String ATLAS_SEPARATOR = "|";

    /**
     * A resolved sprite reference: the atlas to load it from, and the
     * sprite ID within that atlas.
     */
    record AtlasSprite(String atlas, String sprite) {}

    /**
     * Painting variant names. Used to map short names
     * (e.g. {@code "kebab"}) to the paintings atlas.
     */
    private static final Set<String> PAINTING_NAMES = Set.of(
        "kebab","aztec","alban","aztec2","bomb","plant","wasteland","pool","courbet",
        "sea","sunset","creebet","wanderer","graham","match","bust","stage","void",
        "skull_and_roses","wither","fighters","pointer","pigscene","burning_skull",
        "skeleton","donkey_kong","earth","wind","fire","water","balkan","meditative",
        "prairie_ride","unpacked","backyard","bouquet","cavebird","changing","cotan",
        "endboss","fern","finding","lowmist","orb","owlemons","passage","pond",
        "sunflowers","tides"
    );

    /**
     * Static utility; never instantiated.
     */
    private AtlasSpriteHelper() {}

    // ── Primary sprite builder ────────────────────────────────────────────────

    /**
     * Builds an atlas-sprite {@link MutableComponent} for the given name.
     *
     * The name is normalised, passed through the {@link SpriteResolver} alias
     * table and then mapped to an atlas and sprite by
     * {@link #resolveAtlasAndPath(String)}.
     *
     * @param spriteName raw sprite specifier (with or without leading {@code #})
     * @param reg        server registry-access provider
     * @return the sprite component, or an empty literal if the name is blank
     *         or cannot be decoded
     */
    public static MutableComponent buildSpriteComponent(String spriteName, HolderLookup.Provider reg) {
        // Null or blank names yield an empty literal rather than a sprite.
        if (spriteName == null || spriteName.isBlank()) return Component.literal("");

        String normalised  = normalise(spriteName);
        // The alias table may return the internal "atlas|path" form, which resolveAtlasAndPath
        // passes through.
        String afterAlias  = SpriteResolver.resolve(normalised);
        AtlasSprite resolved = resolveAtlasAndPath(afterAlias);
        // null only comes back for a blank name after aliasing.
        if (resolved == null) return Component.literal("");
        return buildFromJson(resolved.atlas(), resolved.sprite(), reg);
    }

    // ── Player-head builder ───────────────────────────────────────────────────

    /**
     * Builds a player-head object component from JSON of the form
     * <pre>{
     *   "type": "object",
     *   "player": { "name": "&lt;name&gt;" },
     *   "hat": true
     * }</pre>
     * Falls back to the {@code player_head} sprite (or a plain-text marker
     * when {@code reg} is {@code null}) if decoding fails.
     *
     * @param playerName Minecraft username
     * @param withHat    whether to render the outer skin layer
     * @param reg        server registry-access provider (may be {@code null})
     */
    public static MutableComponent buildPlayerHeadComponent(String playerName, boolean withHat,
                                                             HolderLookup.Provider reg) {
        if (playerName == null || playerName.isBlank())
            return reg != null ? buildSpriteComponent("player_head", reg) : Component.literal("[head]");
        // Every character other than ASCII letters, digits and underscore is removed, so the name
        // cannot break out of the JSON string. For example, " Ste-ve 1" becomes "Steve1".
        String safeName = playerName.trim().replaceAll("[^a-zA-Z0-9_]", "");
        if (safeName.isEmpty())
            return reg != null ? buildSpriteComponent("player_head", reg) : Component.literal("[head]");

        // withHat is concatenated as the literal true or false.
        String json = "{\"type\":\"object\","
                + "\"player\":{\"name\":\"" + safeName + "\"},"
                + "\"hat\":" + withHat + "}";
        try {
            JsonElement el = JsonParser.parseString(json);

            // Try without registry context first
            Component parsed = ComponentSerialization.CODEC
                    .parse(JsonOps.INSTANCE, el)
                    .result()
                    .orElse(null);

            // A non-mutable result is copied so the caller always gets a MutableComponent.
            if (parsed instanceof MutableComponent mut) return mut;
            if (parsed != null) return parsed.copy();

            // Fallback: try with full serialization context
            if (reg != null) {
                // Second attempt, with a registry-aware context, only when reg is available.
                parsed = ComponentSerialization.CODEC
                        .parse(reg.createSerializationContext(JsonOps.INSTANCE), el)
                        .result()
                        .orElse(null);
                if (parsed instanceof MutableComponent mut2) return mut2;
                if (parsed != null) return parsed.copy();
            }

            Hologrammod.LOGGER.warn("[HologramMod] buildPlayerHeadComponent: parse returned null for '{}'", safeName);
        } catch (Exception e) {
            Hologrammod.LOGGER.warn("[HologramMod] buildPlayerHeadComponent failed for '{}': {}", safeName, e.getMessage());
        }
        // With no registry the fallback is a bracketed name, e.g. "[Steve1]", since the sprite
        // builder needs reg.
        return reg != null ? buildSpriteComponent("player_head", reg) : Component.literal("[" + safeName + "]");
    }

    // ── Resolution helpers ────────────────────────────────────────────────────

    /**
     * Maps a sprite specifier to an {@link AtlasSprite}.
     *
     * <p>Accepted formats:
     * <ul>
     *   <li>{@code atlas_key|path}  — internal format from {@link SpriteResolver}, e.g.
     *       {@code "minecraft:items|minecraft:item/banner"}</li>
     *   <li>{@code namespace:path}   — e.g. {@code "minecraft:block/stone"}</li>
     *   <li>{@code path}             — e.g. {@code "block/stone"} — atlas inferred</li>
     *   <li>bare block/item/painting name  — e.g. {@code "diamond_sword"}, {@code "kebab"}</li>
     * </ul>
     *
     * @param name normalised name (lower-case, no {@code #})
     * @return atlas+sprite pair, or {@code null} if the name is blank
     */
    static AtlasSprite resolveAtlasAndPath(String name) {
        if (name == null || name.isBlank()) return null;

        // Internal format: "atlas_key|sprite_id" — pass through directly
        if (name.contains(ATLAS_SEPARATOR)) {
            // Splits at the first '|'. For "minecraft:items|minecraft:item/banner" the atlas is
            // "minecraft:items" and the sprite is "minecraft:item/banner"; any later '|' stays in
            // the sprite.
            int sep    = name.indexOf(ATLAS_SEPARATOR);
            String atlas  = name.substring(0, sep).trim();
            String sprite = name.substring(sep + 1).trim();
            // Missing namespaces default to minecraft: "items|item/banner" gives "minecraft:items"
            // and "minecraft:item/banner".
            if (!atlas.contains(":"))  atlas  = "minecraft:" + atlas;
            if (!sprite.contains(":")) sprite = "minecraft:" + sprite;
            return new AtlasSprite(atlas, sprite);
        }

        // Full identifier: "namespace:path"
        if (name.contains(":")) {
            // The atlas is chosen from the path alone and the given namespace is kept.
            // "foo:mob_effect/speed" gives atlas mob_effects and sprite "foo:speed".
            int colonIdx = name.indexOf(':');
            String ns   = name.substring(0, colonIdx);
            String path = name.substring(colonIdx + 1);
            return new AtlasSprite(atlasForPath(path), ns + ":" + spriteIdForPath(path));
        }

        // Bare path with '/' — automatic atlas selection
        if (name.contains("/")) {
            // "block/stone" gives atlas blocks and sprite "minecraft:block/stone".
            return new AtlasSprite(atlasForPath(name), "minecraft:" + spriteIdForPath(name));
        }

        // Bare painting name
        if (PAINTING_NAMES.contains(name)) {
            // Paintings are checked before the registries, so names such as "fire" or "water" map
            // to paintings even if a block shares the name.
            return new AtlasSprite(ATLAS_PAINTINGS, "minecraft:" + name);
        }

        // Bare block registry name
        boolean isBlock = BuiltInRegistries.BLOCK.stream()
            .anyMatch(b -> {
                Identifier key = BuiltInRegistries.BLOCK.getKey(b);
                return "minecraft".equals(key.getNamespace()) && name.equals(key.getPath());
            });
        if (isBlock) return new AtlasSprite(ATLAS_BLOCKS, "minecraft:block/" + name);

        // Bare item registry name
        boolean isItem = BuiltInRegistries.ITEM.stream()
            .anyMatch(i -> {
                Identifier key = BuiltInRegistries.ITEM.getKey(i);
                return "minecraft".equals(key.getNamespace()) && name.equals(key.getPath());
            });
        // Same result as the fallback below: any unknown name is treated as an item sprite.
        if (isItem) return new AtlasSprite(ATLAS_ITEMS, "minecraft:item/" + name);

        // Final fallback: treat as item
        return new AtlasSprite(ATLAS_ITEMS, "minecraft:item/" + name);
    }

    /**
     * Infers the atlas key for a bare texture path from its leading directory
     * ({@code item/}, {@code entity/chest/}, {@code entity/shulker/},
     * {@code entity/bed/}, {@code entity/banner/}, {@code entity/shield/},
     * {@code entity/signs/} or {@code entity/hanging_signs/}, {@code painting/},
     * {@code mob_effect/}, {@code particle/}, {@code celestials/}).
     * Anything else maps to {@code minecraft:blocks}.
     */
    private static String atlasForPath(String path) {
        // Prefixes are matched in this order. Entity paths not listed here, such as
        // "entity/zombie/...", fall through to the blocks atlas.
        if (path.startsWith("item/"))           return ATLAS_ITEMS;
        if (path.startsWith("entity/chest/"))   return ATLAS_CHESTS;
        if (path.startsWith("entity/shulker/")) return ATLAS_SHULKER_BOXES;
        if (path.startsWith("entity/bed/"))     return ATLAS_BEDS;
        if (path.startsWith("entity/banner/"))  return ATLAS_BANNER_PATTERNS;
        if (path.startsWith("entity/shield/"))  return ATLAS_SHIELD_PATTERNS;
        if (path.startsWith("entity/signs/") || path.startsWith("entity/hanging_signs/"))
            return ATLAS_SIGNS;
        if (path.startsWith("painting/"))       return ATLAS_PAINTINGS;
        if (path.startsWith("mob_effect/"))     return ATLAS_MOB_EFFECTS;
        if (path.startsWith("particle/"))       return ATLAS_PARTICLES;
        if (path.startsWith("celestials/"))     return ATLAS_CELESTIALS;
        return ATLAS_BLOCKS;
    }

    /**
     * Converts a full sprite path to the atlas-relative sprite ID.
     *
     * <p>Most paths are used verbatim. These prefixes are stripped:
     * <ul>
     *   <li>{@code mob_effect/<name>} → {@code <name>}</li>
     *   <li>{@code celestials/<name>} → {@code <name>}</li>
     *   <li>{@code painting/<name>} → {@code <name>}</li>
     * </ul>
     */
    private static String spriteIdForPath(String path) {
        // "mob_effect/speed" becomes "speed", "celestials/sun" becomes "sun", and
        // "painting/kebab" becomes "kebab", as for a bare painting name.
        if (path.startsWith("mob_effect/")) return path.substring("mob_effect/".length());
        if (path.startsWith("celestials/"))  return path.substring("celestials/".length());
        if (path.startsWith("painting/"))    return path.substring("painting/".length());
        return path;
    }

    // ── Component factory ─────────────────────────────────────────────────────

    /**
     * Constructs a {@link MutableComponent} from the JSON
     * {@code {"atlas":"...","sprite":"..."}}, decoded with a serialization
     * context created via {@link HolderLookup.Provider#createSerializationContext}.
     * Returns an empty literal if decoding fails.
     */
    private static MutableComponent buildFromJson(String atlas, String spriteId,
                                                   HolderLookup.Provider reg) {
        // Drop the default minecraft namespace; any other namespace stays, as the sprite field
        // reads a bare path as minecraft's.
        final String bareSprite = spriteId.startsWith("minecraft:")
            ? spriteId.substring("minecraft:".length())
            : spriteId;

        // Escape backslashes and quotes in IDs
        final String safeAtlas  = atlas.replace("\\", "\\\\").replace("\"", "\\\"");
        // Escaping keeps a quote or backslash in an ID from ending the JSON string early.
        final String safeSprite = bareSprite.replace("\\", "\\\\").replace("\"", "\\\"");

        final String json = "{\"atlas\":\"" + safeAtlas + "\",\"sprite\":\"" + safeSprite + "\"}";

        try {
            JsonElement el = JsonParser.parseString(json);

            // getOrThrow turns a codec error into an exception, which the catch below logs.
            Component parsed = ComponentSerialization.CODEC
                .parse(reg.createSerializationContext(JsonOps.INSTANCE), el)
                .getOrThrow(err -> new IllegalStateException(
                        "Sprite decode failed for '" + spriteId + "' in '" + atlas + "': " + err));

            // A non-mutable result is copied; a null result falls back to an empty literal.
            return (parsed instanceof MutableComponent mut) ? mut
                : (parsed != null ? parsed.copy() : Component.literal(""));
        } catch (Exception e) {
            // Decode error — return invisible sentinel
            Hologrammod.LOGGER.warn(
                "[HologramMod] AtlasSpriteHelper: failed for '{}' in '{}': {}",
                spriteId, atlas, e.getMessage());
            // The empty literal renders nothing, so a bad sprite disappears instead of failing the
            // whole line.
            return Component.literal("");
        }
    }

    // ── Normalisation ─────────────────────────────────────────────────────────

    /** Trims, strips leading {@code #}, lowercases, replaces spaces with underscores. */
    static String normalise(String raw) {
        if (raw == null) return "";
        // Trimming comes before the '#' check, so " #Stone" still loses its '#'. Only one leading
        // '#' is removed.
        String s = raw.trim();
        if (s.startsWith("#")) s = s.substring(1);
        // "#Diamond Sword" becomes "diamond_sword".
        return s.toLowerCase().replace(' ', '_');
    }
}
