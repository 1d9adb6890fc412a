/*
 * Describes one text hologram: its placement, rendering options, animation timing, and named pages
 * of text lines. The constructor and fromMap both create a "default" page, and removePage refuses
 * to delete it. The page helpers add lettered pages and pick the page to show, honouring
 * frozenPage only when it names an existing page. toMap and fromMap convert to and from the nested
 * maps in the YAML file. They also handle older files that keep a flat lines list or a fractional
 * view_range.
 */
package me.andy.hologrammod.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a single hologram defined in {@code config/hologramtext.yml}.
 */
public class HologramEntry {
    public String      world                = "minecraft:overworld";
    public double      x                    = 0.5;
    public double      y                    = 64.0;
    public double      z                    = 0.5;
    public String      billboard            = "CENTER";
    public float       scale                = 1.0f;
    public int         brightness           = 15;
    public boolean     seeThrough           = false;
    public boolean     shadow               = false;
    public int         lineWidth            = 200;
    public int         opacity              = 255;
    public int         bgColor              = 0;
    /** Visibility range in blocks (default 64). */
    public float       viewRangeBlocks      = 64.0f;
    /** Yaw rotation (Y-axis spin). */
    public float  rotationYaw   = 0.0f;
    /** Pitch rotation (X-axis tilt). */
    public float  rotationPitch = 0.0f;
    /** Roll rotation (Z-axis spin). */
    public float  rotationRoll  = 0.0f;
    /** Whether to rotate through pages automatically. */
    public boolean animate               = false;
    /** Milliseconds between page rotations. */
    public long animateIntervalMs = 3000L;
    /** Key of the page to lock to, or null to just use default */
    public String frozenPage             = null;
    /** Interval in milliseconds to refresh placeholders. */
    public long placeholderRefreshMs     = 1000L;

    /** Multiple display pages, e.g. "default" -> List of Strings. */
    public LinkedHashMap<String, List<String>> pages = new LinkedHashMap<>();

    /**
     * Seeds an empty default page, so a fresh entry already has a page for getActivePage and
     * getDefaultLines to return.
     */
    public HologramEntry() {
        pages.put("default", new ArrayList<>());
    }

    public List<String> getPage(String pageKey) {
        return pages.get(pageKey);
    }

    public List<String> getActivePage() {
        // A frozen key that no longer exists, for example after removePage, falls back to the
        // default page instead of returning null.
        if (frozenPage != null && pages.containsKey(frozenPage)) {
            return pages.get(frozenPage);
        }
        // If default is missing, a fresh empty list is returned but not stored, so lines added to
        // it are lost. getDefaultLines stores its list instead.
        return pages.getOrDefault("default", new ArrayList<>());
    }

    public List<String> getPageKeys() {
        // Returns a copy of the keys, so callers can add or remove pages while looping over the
        // result.
        return new ArrayList<>(pages.keySet());
    }

    public String addPage() {
        // Takes the first unused single letter. Example: with keys default, a and c it returns
        // "b". Once a to z are all taken, it throws.
        for (char c = 'a'; c <= 'z'; c++) {
            String key = String.valueOf(c);
            if (!pages.containsKey(key)) {
                pages.put(key, new ArrayList<>());
                return key;
            }
        }
        throw new IllegalStateException("Maximum 26 animation pages reached.");
    }

    public boolean removePage(String pageKey) {
        // The default page cannot be removed. For any other key, returns true only if the key was
        // present.
        if ("default".equals(pageKey)) return false;
        return pages.remove(pageKey) != null;
    }

    public List<String> getDefaultLines() {
        // Creates and stores an empty default page when it is missing, so the returned list is
        // part of pages and edits to it are kept.
        return pages.computeIfAbsent("default", k -> new ArrayList<>());
    }

    // ── Serialization ──

    public Map<String, Object> toMap() {
        // Keys are snake_case and inserted in a fixed order. frozen_page is written only when it
        // is set, which matches fromMap treating an absent or blank value as no frozen page.
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("world",                world);
        m.put("x",                    x);
        m.put("y",                    y);
        m.put("z",                    z);
        m.put("billboard",            billboard);
        m.put("scale",                scale);
        m.put("brightness",           brightness);
        m.put("see_through",          seeThrough);
        m.put("shadow",               shadow);
        m.put("line_width",           lineWidth);
        m.put("opacity",              opacity);
        m.put("bg_color",             bgColor);
        m.put("view_range_blocks",    viewRangeBlocks);
        m.put("rotation_yaw",         rotationYaw);
        m.put("rotation_pitch",       rotationPitch);
        m.put("rotation_roll",        rotationRoll);
        m.put("animate",              animate);
        m.put("animate_interval_ms",  animateIntervalMs);
        m.put("placeholder_refresh_ms", placeholderRefreshMs);
        if (frozenPage != null) {
            m.put("frozen_page", frozenPage);
        }
        
        Map<String, Object> pagesMap = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : pages.entrySet()) {
            // Each page list is copied, so the map handed to the YAML writer shares no lists with
            // this entry.
            pagesMap.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        m.put("pages", pagesMap);
        
        // Also write the default page as legacy "lines"
        m.put("lines", new ArrayList<>(getDefaultLines()));
        return m;
    }

    @SuppressWarnings("unchecked")
    public static HologramEntry fromMap(Map<String, Object> m) {
        HologramEntry e = new HologramEntry();
        e.world      = YamlConfigHelper.getString(m, "world",      e.world);
        e.x          = YamlConfigHelper.getDouble(m, "x",          e.x);
        e.y          = YamlConfigHelper.getDouble(m, "y",          e.y);
        e.z          = YamlConfigHelper.getDouble(m, "z",          e.z);
        e.billboard  = YamlConfigHelper.getString(m, "billboard",  e.billboard).toUpperCase();
        e.scale      = (float) YamlConfigHelper.getDouble(m, "scale", e.scale);
        e.brightness = YamlConfigHelper.getInt(m, "brightness",  e.brightness);
        e.seeThrough = YamlConfigHelper.getBoolean(m, "see_through", e.seeThrough);
        e.shadow     = YamlConfigHelper.getBoolean(m, "shadow",     e.shadow);
        e.lineWidth  = YamlConfigHelper.getInt(m, "line_width",  e.lineWidth);
        e.opacity    = YamlConfigHelper.getInt(m, "opacity",     e.opacity);
        e.bgColor    = YamlConfigHelper.getInt(m, "bg_color",    e.bgColor);
        // Uses a literal false as the fallback rather than the field's value.
        e.animate    = YamlConfigHelper.getBoolean(m, "animate", false);
        // Read as an int, widened to long, and clamped to at least 1 ms. A stored 0 or -500
        // becomes 1.
        e.animateIntervalMs = Math.max(1L, YamlConfigHelper.getInt(m, "animate_interval_ms", 3000));
        // Clamped to at least 0, so a stored -1 becomes 0.
        e.placeholderRefreshMs = Math.max(0L, YamlConfigHelper.getInt(m, "placeholder_refresh_ms", 1000));
        // Backward-compat: old view_range was a fraction where 1.0 → 64 blocks.
        // New view_range_blocks is the direct block value.
        if (m.containsKey("view_range_blocks")) {
            e.viewRangeBlocks = (float) YamlConfigHelper.getDouble(m, "view_range_blocks", 64.0);
        } else if (m.containsKey("view_range")) {
            float old = (float) YamlConfigHelper.getDouble(m, "view_range", 1.0);
            // Example: view_range 0.5 gives 0.5 × 64 = 32 blocks. When neither key is present the
            // field keeps its default of 64.
            e.viewRangeBlocks = old * 64.0f;
        }
        e.rotationYaw   = (float) YamlConfigHelper.getDouble(m, "rotation_yaw",   e.rotationYaw);
        e.rotationPitch = (float) YamlConfigHelper.getDouble(m, "rotation_pitch", e.rotationPitch);
        e.rotationRoll  = (float) YamlConfigHelper.getDouble(m, "rotation_roll",  e.rotationRoll);
        
        // Parse frozen page
        Object fp = m.get("frozen_page");
        // A value that is not a string, or is empty or only whitespace, means no page is frozen.
        e.frozenPage = (fp instanceof String s && !s.isBlank()) ? s : null;
        
        // Parse pages
        e.pages.clear();
        // The constructor's default page was cleared just above. After this block, default exists
        // only if the pages section or the legacy lines supply it.
        Object rawPages = m.get("pages");
        if (rawPages instanceof Map<?, ?> pagesRaw) {
            for (Map.Entry<?, ?> pe : pagesRaw.entrySet()) {
                // Keys are converted with toString, so a numeric YAML key such as 1 becomes the
                // page "1".
                String pageKey = pe.getKey().toString();
                List<String> pageLines = new ArrayList<>();
                if (pe.getValue() instanceof List<?> list) {
                    // Null lines are dropped and other values converted with toString. A page
                    // whose value is not a list becomes an empty page.
                    for (Object o : list) if (o != null) pageLines.add(o.toString());
                }
                e.pages.put(pageKey, pageLines);
            }
        }
        
        // Backwards-compatible "lines" parsing
        if (!e.pages.containsKey("default")) {
            // Used when the file has no pages section or one without default. The flat lines list
            // becomes the default page, and without lines the page is empty.
            List<String> legacyLines = new ArrayList<>();
            Object rawLines = m.get("lines");
            if (rawLines instanceof List<?> list) {
                for (Object o : list) if (o != null) legacyLines.add(o.toString());
            }
            e.pages.put("default", legacyLines);
        }

        return e;
    }
}
