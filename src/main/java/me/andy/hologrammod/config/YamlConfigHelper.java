/*
 * Loads a YAML file into a map of string keys, seeding it first from a class-path resource when
 * the file is absent, and saves maps back as block-style YAML with a two-space indent. The getters
 * then read values out of those maps with a default. load calls copyDefault before it reads, so a
 * first start gets the bundled contents. getMap gives a fresh empty map rather than null, so its
 * result can go straight into another getter. The scalar getters accept both a YAML-typed value
 * and a string holding one.
 */
package me.andy.hologrammod.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import me.andy.hologrammod.Hologrammod;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads and writes the mod's YAML files as plain maps, and reads typed values out of them with a
 * fallback for anything missing or unusable.
 */
public final class YamlConfigHelper {

    /**
     * Only static helpers; nothing creates an instance.
     */
    private YamlConfigHelper() {}

    /**
     * Reads the file into a map. A missing file is first seeded from the bundled resource named
     * defaultName when there is one; a missing or empty file gives an empty map.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> load(File file, String defaultName) {
        // Seeding is tried only when the file is absent, so an existing file, even an empty one,
        // is never replaced.
        if (!file.exists() && defaultName != null) copyDefault(file, defaultName);
        // The file is still absent when no default was named, the resource was missing or the copy
        // failed; the caller then gets an empty, insertion-ordered map it can fill and save.
        if (!file.exists()) return new LinkedHashMap<>();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            // SnakeYAML gives null for an empty document and a list or scalar for other top
            // levels, and each of those becomes an empty map on the next line.
            Object root = new Yaml().load(reader);
            return root instanceof Map<?, ?> map ? (Map<String, Object>) map : new LinkedHashMap<>();
        } catch (IOException e) {
            // Unlike copyDefault and save, which only log, a read error on an existing file is
            // thrown to the caller.
            throw new IllegalStateException("Could not read " + file + ": " + e.getMessage(), e);
        }
    }

    /**
     * Errors here are logged rather than thrown, so load carries on and returns an empty map when
     * the copy cannot be made.
     */
    private static void copyDefault(File file, String defaultName) {
        try (InputStream in = YamlConfigHelper.class.getClassLoader().getResourceAsStream(defaultName)) {
            if (in == null) {
                Hologrammod.LOGGER.warn("[HologramMod] Bundled default '{}' is missing.", defaultName);
                return;
            }
            // getAbsoluteFile is needed because a bare relative name such as "a.yml" has a null
            // parent, which would throw here.
            file.getAbsoluteFile().getParentFile().mkdirs();
            // With no copy options, Files.copy refuses a target that already exists, so a file
            // created in the meantime is kept.
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            Hologrammod.LOGGER.error("[HologramMod] Could not write default {}: {}", file, e.getMessage());
        }
    }

    /** Writes block-style YAML in UTF-8, creating the folder when needed. */
    public static void save(File file, Map<String, Object> root) {
        // BLOCK style writes nested maps and lists as indented lines instead of inline braces and
        // brackets.
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        file.getAbsoluteFile().getParentFile().mkdirs();
        // Files.newOutputStream truncates an existing file, so the map replaces the whole file; a
        // write error is only logged.
        try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(root, writer);
        } catch (IOException e) {
            Hologrammod.LOGGER.error("[HologramMod] Could not save {}: {}", file, e.getMessage());
        }
    }

    /**
     * Gives the nested map under key, or a new empty map for a null parent, a missing key or a
     * non-map value. That new map is not put back into the parent, so entries added to it are not
     * saved.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMap(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value instanceof Map<?, ?> m ? (Map<String, Object>) m : new LinkedHashMap<>();
    }

    /**
     * Any non-null value is turned to text, so a number 5 gives "5"; only a missing or null value
     * gives def.
     */
    public static String getString(Map<String, Object> map, String key, String def) {
        Object value = map.get(key);
        return value != null ? value.toString() : def;
    }

    /**
     * Numbers of any type widen to double; strings are trimmed and parsed, so " 2.5 " gives 2.5,
     * while unparsable strings, booleans and lists give def.
     */
    public static double getDouble(Map<String, Object> map, String key, double def) {
        Object value = map.get(key);
        if (value instanceof Number n) return n.doubleValue();
        if (value instanceof String s) {
            try { return Double.parseDouble(s.trim()); } catch (NumberFormatException ignored) { }
        }
        return def;
    }

    /**
     * intValue truncates a double toward zero, so 2.9 gives 2, while a string must hold a whole
     * number: "2.5" gives def.
     */
    public static int getInt(Map<String, Object> map, String key, int def) {
        Object value = map.get(key);
        // Longs and doubles are narrowed, so a saved long such as animate_interval_ms reads back.
        if (value instanceof Number n) return n.intValue();
        if (value instanceof String s) {
            try { return Integer.parseInt(s.trim()); } catch (NumberFormatException ignored) { }
        }
        return def;
    }

    /**
     * Only a real boolean, or the words true or false in any letter case, count; "yes", 1 or a
     * list give def.
     */
    public static boolean getBoolean(Map<String, Object> map, String key, boolean def) {
        Object value = map.get(key);
        if (value instanceof Boolean b) return b;
        if (value instanceof String s && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))) {
            return Boolean.parseBoolean(s);
        }
        return def;
    }
}
