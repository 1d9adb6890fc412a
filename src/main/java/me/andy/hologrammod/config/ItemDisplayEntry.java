/*
 * Holds one item display's position, item id, display context, billboard mode, rendering options
 * and transform. It converts them to and from the flat map stored under the display's name in the
 * item display YAML section. fromMap fills missing keys from the field defaults and upgrades the
 * older fractional view_range key.
 */
package me.andy.hologrammod.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents a single floating item display in {@code config/hologramitem.yml}.
 */
public class ItemDisplayEntry {
    /**
     * These initial values serve as fallbacks. fromMap passes each field's current value to the
     * YamlConfigHelper getters, so most absent keys keep what is set here.
     */
    public String  world          = "minecraft:overworld";
    public double  x              = 0.5;
    public double  y              = 64.0;
    public double  z              = 0.5;
    public String  item           = "minecraft:stone";
    /**
     * Held uppercased after fromMap, as is billboard.
     */
    public String  displayContext = "FIXED";  // display transform mode
    public String  billboard      = "FIXED";
    public float   scale          = 1.0f;
    public int     brightness     = 15;
    public boolean seeThrough     = false;
    /** Visibility range in blocks (default 64). */
    public float   viewRangeBlocks = 64.0f;
    /** X translation in blocks from entity origin. */
    public float   translateX     = 0.0f;
    /** Y translation in blocks from entity origin. */
    public float   translateY     = 0.0f;
    /** Z translation in blocks from entity origin. */
    public float   translateZ     = 0.0f;
    /** Yaw rotation (Y-axis spin). */
    public float   rotationYaw    = 0.0f;
    /** Pitch rotation (X-axis tilt). */
    public float   rotationPitch  = 0.0f;
    /** Roll rotation (Z-axis spin). */
    public float   rotationRoll   = 0.0f;

    /**
     * Writes every field under a snake_case key in a fixed order. Range is always written as
     * view_range_blocks, so an entry read from a legacy view_range key is saved in the new form.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("world",              world);
        m.put("x",                  x);
        m.put("y",                  y);
        m.put("z",                  z);
        m.put("item",               item);
        m.put("display_context",    displayContext);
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
     * Starts from a fresh entry and overwrites each field from the map, with that field's default
     * as the fallback argument.
     */
    public static ItemDisplayEntry fromMap(Map<String, Object> m) {
        ItemDisplayEntry e = new ItemDisplayEntry();
        e.world          = YamlConfigHelper.getString(m, "world",           e.world);
        e.x              = YamlConfigHelper.getDouble(m, "x",               e.x);
        e.y              = YamlConfigHelper.getDouble(m, "y",               e.y);
        e.z              = YamlConfigHelper.getDouble(m, "z",               e.z);
        e.item           = YamlConfigHelper.getString(m, "item",            e.item);
        // Uppercased on read, so a file value of "gui" is held as "GUI". Billboard below is
        // normalised the same way.
        e.displayContext = YamlConfigHelper.getString(m, "display_context", e.displayContext).toUpperCase();
        e.billboard      = YamlConfigHelper.getString(m, "billboard",       e.billboard).toUpperCase();
        // The number is read as double and narrowed to float, as are the transform values below.
        e.scale          = (float) YamlConfigHelper.getDouble(m, "scale",   e.scale);
        e.brightness     = YamlConfigHelper.getInt(m, "brightness",         e.brightness);
        e.seeThrough     = YamlConfigHelper.getBoolean(m, "see_through",    e.seeThrough);
        // Backward-compat: old view_range was a fraction where 1.0 → 64 blocks.
        // New view_range_blocks is the direct block value.
        if (m.containsKey("view_range_blocks")) {
            // Checked first, so when both keys are present the new one wins and view_range is
            // ignored.
            e.viewRangeBlocks = (float) YamlConfigHelper.getDouble(m, "view_range_blocks", 64.0);
        } else if (m.containsKey("view_range")) {
            float old = (float) YamlConfigHelper.getDouble(m, "view_range", 1.0);
            // Example: view_range 0.25 gives 0.25 × 64 = 16 blocks. When neither key is present
            // the field stays at 64.
            e.viewRangeBlocks = old * 64.0f;
        }
        // Translation and rotation fall back to 0 and are narrowed from double to float.
        e.translateX     = (float) YamlConfigHelper.getDouble(m, "translate_x",  e.translateX);
        e.translateY     = (float) YamlConfigHelper.getDouble(m, "translate_y",  e.translateY);
        e.translateZ     = (float) YamlConfigHelper.getDouble(m, "translate_z",  e.translateZ);
        e.rotationYaw    = (float) YamlConfigHelper.getDouble(m, "rotation_yaw",   e.rotationYaw);
        e.rotationPitch  = (float) YamlConfigHelper.getDouble(m, "rotation_pitch", e.rotationPitch);
        e.rotationRoll   = (float) YamlConfigHelper.getDouble(m, "rotation_roll",  e.rotationRoll);
        return e;
    }
}
