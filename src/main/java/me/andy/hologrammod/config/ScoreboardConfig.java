/*
 * Keeps named scoreboard hologram entries in memory and mirrors them to a YAML file in the mod's
 * config directory. load() rebuilds the map from the file's "score_holograms" section through
 * ScoreboardEntry.fromMap, or writes an empty section when the file is absent. save() writes every
 * entry back through toMap, and put and remove rewrite the whole file after each change.
 */
package me.andy.hologrammod.config;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import me.andy.hologrammod.Hologrammod;

/**
 * Persists scoreboard-style hologram entries to hologramscores.yml.
 *
 * Format:
 *
 *   score_holograms:
 *     skills:
 *       world: "minecraft:overworld"
 *       x: 100
 *       y: 64
 *       z: 100
 *       scoreboard: "fabric_skills"
 *       billboard: "CENTER"
 *       scale: 1.0
 *       brightness: 15
 *       see_through: false
 *       line_width: 200
 *       lines:
 *         - "%scoreboardname%"
 *         - "&e%player% &f%score%"
 *         - "..."
 */
public final class ScoreboardConfig {

    private static final String FILE_NAME = "hologramscores.yml";

    private static File yamlFile;

    /**
     * Insertion order is kept, so entries are saved in the order they were loaded or first added.
     */
    private static final Map<String, ScoreboardEntry> ENTRIES = new LinkedHashMap<>();

    private ScoreboardConfig() {}

    // ── Load / Save ───────────────────────────────────────────────────────

    public static void load() {
        if (yamlFile == null)
            yamlFile = Hologrammod.getConfigDir().resolve(FILE_NAME).toFile();

        // Cleared before reading, so entries no longer on disk disappear on reload; a missing file
        // leaves the map empty.
        ENTRIES.clear();

        if (!yamlFile.exists()) {
            saveDefault();
            return;
        }

        Map<String, Object> raw = YamlConfigHelper.load(yamlFile, null);
        Map<String, Object> section = YamlConfigHelper.getMap(raw, "score_holograms");

        for (Map.Entry<String, Object> e : section.entrySet()) {
            // Non-map values are skipped without a log line; a map that fromMap throws on is
            // logged and skipped, so the other entries still load.
            if (e.getValue() instanceof Map<?, ?> map) {
                try {
                    ScoreboardEntry entry = ScoreboardEntry.fromMap((Map<String, Object>) map);
                    ENTRIES.put(e.getKey(), entry);
                } catch (Exception ex) {
                    Hologrammod.LOGGER.error("[HologramMod] Failed to parse score hologram '{}': {}",
                        e.getKey(), ex.getMessage());
                }
            }
        }

        Hologrammod.LOGGER.info("[HologramMod] Loaded {} score hologram(s).", ENTRIES.size());
    }

    public static void save() {
        // The written document holds only the section built here from memory, so keys in the file
        // that toMap does not produce are not kept.
        Map<String, Object> root = new LinkedHashMap<>();
        Map<String, Object> section = new LinkedHashMap<>();

        for (Map.Entry<String, ScoreboardEntry> e : ENTRIES.entrySet()) {
            section.put(e.getKey(), e.getValue().toMap());
        }

        root.put("score_holograms", section);
        // Resolves the path here too, so save works even when load has not run yet.
        ensureFile();
        YamlConfigHelper.save(yamlFile, root);
    }

    private static void saveDefault() {
        ensureFile();
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("score_holograms", new LinkedHashMap<>());
        YamlConfigHelper.save(yamlFile, root);
    }

    private static void ensureFile() {
        if (yamlFile == null)
            yamlFile = Hologrammod.getConfigDir().resolve(FILE_NAME).toFile();
    }

    // ── Accessors ─────────────────────────────────────────────────────────

    public static Map<String, ScoreboardEntry> getEntries() { return ENTRIES; }
    /**
     * Returns null for an unknown name.
     */
    public static ScoreboardEntry getEntry(String name)     { return ENTRIES.get(name); }
    public static boolean exists(String name)               { return ENTRIES.containsKey(name); }

    /**
     * Replacing an existing name keeps its original position in the map, and so in the file.
     */
    public static void put(String name, ScoreboardEntry entry) {
        ENTRIES.put(name, entry);
        save();
    }

    /**
     * The file is rewritten even when the name was absent.
     */
    public static void remove(String name) {
        ENTRIES.remove(name);
        save();
    }
}
