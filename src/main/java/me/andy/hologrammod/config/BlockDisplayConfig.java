/*
 * Keeps an in-memory, name-keyed registry of block display entries and mirrors it to a YAML file
 * in the mod's config directory. load() rebuilds the registry from the file's block_displays
 * section and writes an empty skeleton when the file is absent. put() and remove() change the map
 * and then rewrite the whole file through save(). The file path is resolved lazily and cached in a
 * static field shared by load, save and ensureFile, so save works even if load has not run yet.
 */
package me.andy.hologrammod.config;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import me.andy.hologrammod.Hologrammod;

/**
 * Manages block display persistence in {@code config/hologramblock.yml}.
 */
public class BlockDisplayConfig {

    private static final String FILE_NAME = "hologramblock.yml";

    /**
     * Resolved on first use and then reused, so a later change to the config directory is not
     * picked up.
     */
    private static File yamlFile;
    /**
     * A LinkedHashMap, so entries are written back in the order they were loaded or added.
     */
    private static final Map<String, BlockDisplayEntry> DISPLAYS = new LinkedHashMap<>();

    private BlockDisplayConfig() {
    }

    public static void load() {
        if (yamlFile == null) yamlFile = Hologrammod.getConfigDir().resolve(FILE_NAME).toFile();
        // Cleared before the existence check, so a missing file leaves the registry empty instead
        // of keeping stale entries from an earlier load.
        DISPLAYS.clear();

        if (!yamlFile.exists()) {
            saveDefault();
            return;
        }

        Map<String, Object> raw = YamlConfigHelper.load(yamlFile, null);
        Map<String, Object> section = YamlConfigHelper.getMap(raw, "block_displays");

        for (Map.Entry<String, Object> e : section.entrySet()) {
            // Values that are not maps are skipped without logging. A map that fails to parse is
            // logged and skipped, so one bad entry does not stop the rest from loading.
            if (e.getValue() instanceof Map<?, ?> map) {
                try {
                    BlockDisplayEntry entry = BlockDisplayEntry.fromMap((Map<String, Object>) map);
                    DISPLAYS.put(e.getKey(), entry);
                } catch (Exception ex) {
                    Hologrammod.LOGGER.error("[HologramMod] Failed to parse block display '{}': {}",
                            e.getKey(), ex.getMessage());
                }
            }
        }
        Hologrammod.LOGGER.info("[HologramMod] Loaded {} block display(s).", DISPLAYS.size());
    }

    public static void save() {
        Map<String, Object> root = new LinkedHashMap<>();
        Map<String, Object> section = new LinkedHashMap<>();
        for (Map.Entry<String, BlockDisplayEntry> e : DISPLAYS.entrySet()) {
            section.put(e.getKey(), e.getValue().toMap());
        }
        root.put("block_displays", section);
        ensureFile();
        YamlConfigHelper.save(yamlFile, root);
    }

    private static void saveDefault() {
        ensureFile();
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("block_displays", new LinkedHashMap<>());
        YamlConfigHelper.save(yamlFile, root);
    }

    private static void ensureFile() {
        if (yamlFile == null) yamlFile = Hologrammod.getConfigDir().resolve(FILE_NAME).toFile();
    }

    public static Map<String, BlockDisplayEntry> getDisplays() {
        return DISPLAYS;
    }

    public static BlockDisplayEntry getDisplay(String name) {
        return DISPLAYS.get(name);
    }

    public static boolean exists(String name) {
        return DISPLAYS.containsKey(name);
    }

    public static void put(String name, BlockDisplayEntry entry) {
        DISPLAYS.put(name, entry);
        // Each change rewrites the full file, and removing a name that is not present still
        // rewrites it.
        save();
    }

    public static void remove(String name) {
        DISPLAYS.remove(name);
        save();
    }
}
