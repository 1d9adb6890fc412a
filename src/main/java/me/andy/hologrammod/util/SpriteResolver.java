package me.andy.hologrammod.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import me.andy.hologrammod.Hologrammod;

import net.fabricmc.loader.api.FabricLoader;

import org.yaml.snakeyaml.Yaml;

/**
 * Loads and holds the sprite alias map from {@code sprites.yml}.
 *
 * <p>Format:
 * <pre>
 * #Format: alias: namespace:sprite_id
 *
 * example: chatimg:example
 *
 * vanilla_replacements:
 *   minecraft:charcoal: chatimg:icon
 * </pre>
 *
 * <p>{@code config/chatmod/sprites.yml} is used if it exists; otherwise the mod falls back to
 * {@code config/hologrammod/sprites.yml}.
 *
 * <p>If neither file exists the alias map stays empty and the mod works without sprites.
 */
public class SpriteResolver {

    /**
     * Namespaces whose top-level keys are stored as vanilla replacements instead of aliases.
     */
    private static final Set<String> ITEM_NAMESPACES = Set.of(
            "minecraft", "create", "quark", "supplementaries", "farmersdelight"
    );

    private static final String VANILLA_REPLACEMENTS_KEY = "vanilla_replacements";

    // alias -> raw ID  (e.g. "example" -> "chatimg:example")
    private static final Map<String, String> ALIASES = new LinkedHashMap<>();

    // vanilla replacement map: raw item ID -> real sprite ID (e.g. "minecraft:charcoal" -> "chatimg:icon")
    private static final Map<String, String> VANILLA_REPLACEMENTS = new LinkedHashMap<>();

    private SpriteResolver() {}

    // ─── Initialization ───────────────────────────────────────────────────────

    public static void load() {
        // Cleared first so a reload drops removed entries. A read error partway through leaves the
        // entries read so far.
        ALIASES.clear();
        VANILLA_REPLACEMENTS.clear();

        File spritesFile = resolveSpritesFile();
        if (spritesFile == null) {
            Hologrammod.LOGGER.info("[HologramMod] No sprites.yml found — sprite aliases will not be available.");
            return;
        }

        Hologrammod.LOGGER.info("[HologramMod] Loading sprites from: {}", spritesFile.getPath());

        // Use default Yaml loader — no custom constructor needed for flat Map<String,String>
        Yaml yaml = new Yaml();
        try (Reader reader = new InputStreamReader(new FileInputStream(spritesFile), StandardCharsets.UTF_8)) {
            // A root that is not a map, or a non-string key, throws and is logged by the catch
            // below.
            Map<String, Object> raw = yaml.load(reader);
            if (raw == null) return;

            for (Map.Entry<String, Object> entry : raw.entrySet()) {
                String key   = entry.getKey();
                Object value = entry.getValue();

                if (VANILLA_REPLACEMENTS_KEY.equals(key)) {
                    // Parse the nested vanilla_replacements section
                    if (value instanceof Map<?, ?> nested) {
                        for (Map.Entry<?, ?> ve : nested.entrySet()) {
                            if (ve.getKey() != null && ve.getValue() != null)
                                VANILLA_REPLACEMENTS.put(
                                        ve.getKey().toString().toLowerCase(),
                                        ve.getValue().toString());
                        }
                    }
                    continue;
                }

                // Entries with no value are skipped.
                if (value == null) continue;
                String strVal = value.toString();

                // Auto-detect vanilla-item entries by their namespace
                if (isVanillaKey(key)) {
                    // Only slash-form keys such as "create/cog" land here. A top-level "ns:id" key
                    // becomes an alias.
                    VANILLA_REPLACEMENTS.put(key.toLowerCase(), strVal);
                } else {
                    // Keys are lowercased so resolve() matches regardless of case.
                    ALIASES.put(key.toLowerCase(), strVal);
                }
            }
            Hologrammod.LOGGER.info("[HologramMod] Loaded {} sprite aliases, {} vanilla replacements.",
                    ALIASES.size(), VANILLA_REPLACEMENTS.size());
        } catch (Exception e) {
            Hologrammod.LOGGER.error("[HologramMod] Failed to read sprites.yml: {}", e.getMessage());
        }
    }

    // ─── Sprite resolution ────────────────────────────────────────────────────

    /**
     * Resolves a sprite name to a raw sprite ID.
     * <ol>
     *   <li>If the name matches a configured alias, the alias value is returned.</li>
     *   <li>Otherwise the name is returned as-is (assumed to be a raw ID).</li>
     * </ol>
     */
    public static String resolve(String name) {
        // Null gives "". Unknown names pass through unchanged as raw ids.
        if (name == null) return "";
        return ALIASES.getOrDefault(name.toLowerCase(), name);
    }

    /** Returns an unmodifiable view of all loaded sprite aliases. */
    public static Map<String, String> getAliases() {
        // A live read-only view, so it reflects later reloads.
        return Collections.unmodifiableMap(ALIASES);
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    /**
     * Finds the sprites.yml to load.  Priority order:
     * <ol>
     *   <li>{@code config/chatmod/sprites.yml}</li>
     *   <li>{@code config/hologrammod/sprites.yml} – mod's own file</li>
     * </ol>
     */
    private static File resolveSpritesFile() {
        Path configRoot = FabricLoader.getInstance().getConfigDir();

        File chatmodFile = configRoot.resolve("chatmod").resolve("sprites.yml").toFile();
        // The chatmod file wins even when the hologrammod file also exists.
        if (chatmodFile.exists()) return chatmodFile;

        File ownFile = configRoot.resolve("hologrammod").resolve("sprites.yml").toFile();
        if (ownFile.exists()) return ownFile;

        return null;
    }

    /**
     * Returns true if {@code key} has the form {@code namespace/...} and its namespace
     * is in {@link #ITEM_NAMESPACES}.
     */
    private static boolean isVanillaKey(String key) {
        if (key == null) return false;
        int slash = key.indexOf('/');
        // Rejects keys with no slash (-1) and a leading slash (0). "minecraft/charcoal" yields the
        // namespace "minecraft".
        if (slash < 1) return false; // no namespace present
        return ITEM_NAMESPACES.contains(key.substring(0, slash).toLowerCase());
    }
}
