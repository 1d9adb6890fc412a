/*
 * Holds one block display's position, block state, billboard mode, rendering options and
 * transform. It converts them to and from the flat map stored under the display's name in the YAML
 * section, and fromMap also upgrades the older fractional view_range key.
 */
package me.andy.hologrammod.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents a single floating block display in {@code config/hologramblock.yml}.
 */
public class BlockDisplayEntry {
    /**
     * These initial values double as fallbacks. fromMap passes each field's current value to the
     * YamlConfigHelper getters, so most keys missing from the file keep the value set here.
     */
    public String world         = "minecraft:overworld";
    public double x             = 0.5;
    public double y             = 64.0;
    public double z             = 0.5;
    public String blockState    = "minecraft:stone";
    /**
     * fromMap uppercases this value, so a file value of "center" is held as "CENTER".
     */
    public String billboard     = "FIXED";
    public float  scale         = 1.0f;
    public int    brightness    = 15;
    public boolean seeThrough  = false;
    /** Visibility range in blocks (default 64). */
    public float  viewRangeBlocks = 64.0f;
    /** X translation in blocks from entity origin. */
    public float  translateX    = 0.0f;
    /** Y translation in blocks from entity origin. */
    public float  translateY    = 0.0f;
    /** Z translation in blocks from entity origin. */
    public float  translateZ    = 0.0f;
    /** Yaw rotation (Y-axis spin). */
    public float  rotationYaw   = 0.0f;
    /** Pitch rotation (X-axis tilt). */
    public float  rotationPitch = 0.0f;
    /** Roll rotation (Z-axis spin). */
    public float  rotationRoll  = 0.0f;

    /**
     * Writes every field under a snake_case key in a fixed order. Range is always written as
     * view_range_blocks, so a file loaded with the legacy view_range key is upgraded on the next
     * save.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("world",              world);
        m.put("x",                  x);
        m.put("y",                  y);
        m.put("z",                  z);
        m.put("block_state",        blockState);
        m.put("billboard",          billboard);
        m.put("scale",              scale);
        m.put("brightness",         brightness);
        m.put("see_through",        seeThrough);
        m.put("view_range_blocks",  viewRangeBlocks);
        m.put("translate_x",        translateX);
        m.put("translate_y",        translateY);
        m.put("translate_z",        translateZ);
        m.put("rotation_yaw",       rotationYaw);
        m.put("rotation_pitch",     rotationPitch);
        m.put("rotation_roll",      rotationRoll);
        return m;
    }

    /**
     * Starts from a fresh entry and overwrites each field from the map, passing that field's
     * default as the fallback argument.
     */
    public static BlockDisplayEntry fromMap(Map<String, Object> m) {
        BlockDisplayEntry e = new BlockDisplayEntry();
        e.world          = YamlConfigHelper.getString(m, "world", e.world);
        e.x              = YamlConfigHelper.getDouble(m, "x", e.x);
        e.y              = YamlConfigHelper.getDouble(m, "y", e.y);
        e.z              = YamlConfigHelper.getDouble(m, "z", e.z);
        e.blockState     = YamlConfigHelper.getString(m, "block_state",  e.blockState);
        e.billboard      = YamlConfigHelper.getString(m, "billboard",    e.billboard).toUpperCase();
        // Numbers are read as double and narrowed to float, as for the transform values below.
        e.scale          = (float) YamlConfigHelper.getDouble(m, "scale", e.scale);
        e.brightness     = YamlConfigHelper.getInt(m, "brightness",     e.brightness);
        e.seeThrough     = YamlConfigHelper.getBoolean(m, "see_through", e.seeThrough);
        // Backward-compat: old view_range was a fraction where 1.0 → 64 blocks.
        // New view_range_blocks is the direct block value.
        if (m.containsKey("view_range_blocks")) {
            // Checked first, so the new key wins when a map holds both keys.
            e.viewRangeBlocks = (float) YamlConfigHelper.getDouble(m, "view_range_blocks", 64.0);
        } else if (m.containsKey("view_range")) {
            float old = (float) YamlConfigHelper.getDouble(m, "view_range", 1.0);
            // Example: view_range 1.5 becomes 1.5 × 64 = 96 blocks. When neither key is present
            // the field keeps 64.
            e.viewRangeBlocks = old * 64.0f;
        }
        // Translation and rotation are read the same way as scale, each falling back to 0.
        e.translateX     = (float) YamlConfigHelper.getDouble(m, "translate_x",    e.translateX);
        e.translateY     = (float) YamlConfigHelper.getDouble(m, "translate_y",    e.translateY);
        e.translateZ     = (float) YamlConfigHelper.getDouble(m, "translate_z",    e.translateZ);
        e.rotationYaw    = (float) YamlConfigHelper.getDouble(m, "rotation_yaw",   e.rotationYaw);
        e.rotationPitch  = (float) YamlConfigHelper.getDouble(m, "rotation_pitch", e.rotationPitch);
        e.rotationRoll   = (float) YamlConfigHelper.getDouble(m, "rotation_roll",  e.rotationRoll);
        return e;
    }
}
