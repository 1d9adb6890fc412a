/*
 * Holds the named text holograms in memory and persists them to the holograms section of a YAML
 * file in the config directory. load() reads the file through YamlConfigHelper, passing a default
 * resource name, then replaces the registry with every entry that parses. save() serialises each
 * HologramEntry with toMap and rewrites the whole file, and put() and remove() call it after each
 * change. Message lookups are forwarded to MessagesConfig.
 */
package me.andy.hologrammod.config;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import me.andy.hologrammod.Hologrammod;

/**
 * Manages hologram persistence in {@code config/hologramtext.yml}.
 * <p>
 * The file contains a single root key {@code holograms} mapping name →
 * {@link HologramEntry}.
 * <pre>
 * holograms:
 *   welcome:
 *     world: "minecraft:overworld"
 *     x: 128.5
 *     y: 72.0
 *     z: -64.5
 *     billboard: CENTER
 *     scale: 1.0
 *     brightness: 15
 *     see_through: false
 *     shadow: false
 *     line_width: 200
 *     opacity: 255
 *     bg_color: 0
 *     view_range_blocks: 64.0
 *     rotation_yaw: 0.0
 *     rotation_pitch: 0.0
 *     rotation_roll: 0.0
 *     lines:
 *       - "&a&l• Welcome to the Server! •"
 *       - "&7<player>  |  &c%vault_eco_balance%"
 * </pre>
 */
public class HologramConfig {

    private static final String FILE_NAME = "hologramtext.yml";
    private static final String DEFAULT_NAME = "hologramtext.yml";

    /**
     * Cached after first resolution and shared by load, save and ensureFile.
     */
    private static File yamlFile;
    private static final Map<String, HologramEntry> HOLOGRAMS = new LinkedHashMap<>();

    private HologramConfig() {
    }

    public static void load() {
        if (yamlFile == null) yamlFile = Hologrammod.getConfigDir().resolve(FILE_NAME).toFile();

        // The file is read before HOLOGRAMS is cleared. If reading throws, the holograms loaded
        // earlier stay in place.
        Map<String, Object> raw = YamlConfigHelper.load(yamlFile, DEFAULT_NAME);

        HOLOGRAMS.clear();

        Map<String, Object> holoSection = YamlConfigHelper.getMap(raw, "holograms");
        for (Map.Entry<String, Object> e : holoSection.entrySet()) {
            String name = e.getKey();
            Object val = e.getValue();
            // Values that are not maps are skipped silently. A map that fails to parse is logged
            // by name and skipped, so the other holograms still load.
            if (val instanceof Map<?, ?> map) {
                try {
                    HologramEntry entry = HologramEntry.fromMap((Map<String, Object>) map);
                    HOLOGRAMS.put(name, entry);
                } catch (Exception ex) {
                    Hologrammod.LOGGER.error("[HologramMod] Failed to parse hologram '{}': {}", name, ex.getMessage());
                }
            }
        }
        Hologrammod.LOGGER.info("[HologramMod] Loaded {} hologram(s) from {}.", HOLOGRAMS.size(), FILE_NAME);
    }

    public static void save() {
        Map<String, Object> root = new LinkedHashMap<>();
        Map<String, Object> holosMap = new LinkedHashMap<>();
        for (Map.Entry<String, HologramEntry> e : HOLOGRAMS.entrySet()) {
            holosMap.put(e.getKey(), e.getValue().toMap());
        }
        root.put("holograms", holosMap);
        // Needed because save can run through put or remove before load has set the path.
        ensureFile();
        YamlConfigHelper.save(yamlFile, root);
    }

    private static void ensureFile() {
        if (yamlFile == null) yamlFile = Hologrammod.getConfigDir().resolve(FILE_NAME).toFile();
    }

    /**
     * Returns the template from MessagesConfig. When the key is absent it returns a red "[Missing
     * message: key]" marker instead.
     */
    public static String getMessage(String key) {
        return MessagesConfig.getMessage(key);
    }

    /**
     * Pairs are applied in order as from, to, and a trailing unpaired value is ignored. Example:
     * pairs "<name>", "welcome" turn "Removed <name>" into "Removed welcome".
     */
    public static String getMessage(String key, String... pairs) {
        return MessagesConfig.getMessage(key, pairs);
    }

    /**
     * Returns the live map. Edits made through it reach the file only when save() next runs.
     */
    public static Map<String, HologramEntry> getHolograms() {
        return HOLOGRAMS;
    }

    public static HologramEntry getHologram(String name) {
        return HOLOGRAMS.get(name);
    }

    public static boolean exists(String name) {
        return HOLOGRAMS.containsKey(name);
    }

    public static void put(String name, HologramEntry entry) {
        HOLOGRAMS.put(name, entry);
        save();
    }

    public static void remove(String name) {
        HOLOGRAMS.remove(name);
        save();
    }
}
