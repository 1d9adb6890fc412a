/*
 * Keeps an in-memory, name-keyed registry of item display entries and persists it to the
 * item_displays section of a YAML file in the config directory. load() clears the registry and
 * refills it from the file, or writes an empty skeleton when the file does not exist. put() and
 * remove() update the map and then call save(), which serialises every entry with toMap and
 * rewrites the file. The path is resolved lazily into a static field that load, save and
 * ensureFile share.
 */
package me.andy.hologrammod.config;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import me.andy.hologrammod.Hologrammod;

/**
 * Manages item display persistence in {@code config/hologramitem.yml}.
 */
public class ItemDisplayConfig {

    private static final String FILE_NAME = "hologramitem.yml";

    /**
     * Set once on first use. Later calls reuse it even if the config directory changes.
     */
    private static File yamlFile;
    /**
     * Insertion order is kept, so save writes entries in load-then-add order.
     */
    private static final Map<String, ItemDisplayEntry> DISPLAYS = new LinkedHashMap<>();

    private ItemDisplayConfig() {
    }

    public static void load() {
        if (yamlFile == null) yamlFile = Hologrammod.getConfigDir().resolve(FILE_NAME).toFile();
        // Cleared before the file check, so a missing file results in an empty registry, not
        // entries left from an earlier load.
        DISPLAYS.clear();

        if (!yamlFile.exists()) {
            saveDefault();
            return;
        }

        Map<String, Object> raw = YamlConfigHelper.load(yamlFile, null);
        Map<String, Object> section = YamlConfigHelper.getMap(raw, "item_displays");

        for (Map.Entry<String, Object> e : section.entrySet()) {
            // Values that are not maps are ignored. An entry whose fromMap throws is logged with
            // its name and skipped, and loading continues.
            if (e.getValue() instanceof Map<?, ?> map) {
                try {
                    ItemDisplayEntry entry = ItemDisplayEntry.fromMap((Map<String, Object>) map);
                    DISPLAYS.put(e.getKey(), entry);
                } catch (Exception ex) {
                    Hologrammod.LOGGER.error("[HologramMod] Failed to parse item display '{}': {}",
                            e.getKey(), ex.getMessage());
                }
            }
        }
        Hologrammod.LOGGER.info("[HologramMod] Loaded {} item display(s).", DISPLAYS.size());
    }

    public static void save() {
        Map<String, Object> root = new LinkedHashMap<>();
        Map<String, Object> section = new LinkedHashMap<>();
        for (Map.Entry<String, ItemDisplayEntry> e : DISPLAYS.entrySet()) {
            section.put(e.getKey(), e.getValue().toMap());
        }
        root.put("item_displays", section);
        ensureFile();
        YamlConfigHelper.save(yamlFile, root);
    }

    private static void saveDefault() {
        ensureFile();
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("item_displays", new LinkedHashMap<>());
        YamlConfigHelper.save(yamlFile, root);
    }

    private static void ensureFile() {
        if (yamlFile == null) yamlFile = Hologrammod.getConfigDir().resolve(FILE_NAME).toFile();
    }

    public static Map<String, ItemDisplayEntry> getDisplays() {
        return DISPLAYS;
    }

    public static ItemDisplayEntry getDisplay(String name) {
        return DISPLAYS.get(name);
    }

    public static boolean exists(String name) {
        return DISPLAYS.containsKey(name);
    }

    public static void put(String name, ItemDisplayEntry entry) {
        DISPLAYS.put(name, entry);
        // Every change rewrites the whole file, even when remove is given a name that is not
        // present.
        save();
    }

    public static void remove(String name) {
        DISPLAYS.remove(name);
        save();
    }
}
