/*
 * Holds one scoreboard hologram's settings as public mutable fields with defaults, and converts
 * them to and from the YAML map form that ScoreboardConfig stores. fromMap starts from a default
 * instance and overrides each field the map supplies, clamping the update interval, upper-casing
 * the billboard, converting the older view_range key and filling default lines when none are
 * given. toMap writes the fields back, adding the vote keys only for the votes source type.
 * sourceType also picks the default line templates and whether playerRowCount counts rows at all.
 */
package me.andy.hologrammod.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScoreboardEntry {

    // ── Placement ─────────────────────────────────────────────────────────
    public String world         = "minecraft:overworld";
    public double x             = 0.5;
    public double y             = 64;
    public double z             = 0.5;

    /**
     * Compared case-insensitively in playerRowCount and toMap; applyDefaultLines lower-cases it,
     * so it must not be null there.
     */
    public String sourceType        = "scoreboard";
    public String scoreboardName    = "";
    public String votesHolder       = "SquareIO Server";
    public int voteGoalInterval     = 100;
    /** Optional linked scoreboard; null when not set. */
    public String linkedScoreboard  = null;
    public int    pageOffset        = 0;

    // ── Behaviour ─────────────────────────────────────────────────────────
    public String  updateMode        = "scoreboard";
    /**
     * fromMap raises any configured value below 500 to 500.
     */
    public long    updateIntervalMs  = 5000;

    // ── Display ───────────────────────────────────────────────────────────
    public String  billboard         = "CENTER";   // FIXED / VERTICAL / HORIZONTAL / CENTER
    public float   scale             = 1.0F;
    public int     brightness        = 15;
    public float   viewRangeBlocks   = 64.0F;      // block distance where hologram is visible
    public boolean seeThrough        = false;
    public boolean shadow            = false;
    public int     lineWidth         = 200;
    public int     opacity           = 255;
    public int     bgColor           = 0;

    // ── Lines ─────────────────────────────────────────────────────────────
    public List<String> lines = new ArrayList<>();

    // ── Defaults ──────────────────────────────────────────────────────────

    public void applyDefaultLines(String sourceType) {
        // Clears first, so the template replaces any existing lines rather than appending to them.
        lines.clear();
        switch (sourceType.toLowerCase()) {
            case "ecobal" -> {
                lines.add("%scoreboardname%");
                // "ecobal" and the default case both give 11 lines: one title line plus 10
                // identical per-player rows.
                for (int i = 0; i < 10; i++) lines.add("&e%player% &f%balance%");
            }
            case "votes" -> {
                lines.add("%scoreboardname%");
                lines.add("&fTotal: &e%total_votes%");
                lines.add("&fNext goal: &a%vote_goal%");
                lines.add("&7(&f%votes_until_goal% &7votes to go)");
            }
            // Any unrecognised type, "scoreboard" included, gets the score row template.
            default -> { // "scoreboard" or unknown
                lines.add("%scoreboardname%");
                for (int i = 0; i < 10; i++) lines.add("&e%player% &f%score%");
            }
        }
    }

    // ── Query helpers ─────────────────────────────────────────────────────

    public int playerRowCount() {
        // The votes type has no per-player rows, so 0 is returned whatever the lines contain.
        if ("votes".equalsIgnoreCase(sourceType)) return 0;
        int count = 0;
        for (String line : lines) {
            // With the default scoreboard template this counts 10, because the title line carries
            // only %scoreboardname%.
            if (isPlayerRow(line)) count++;
        }
        return count;
    }

    /**
     * Plain substring matching; a line holding several of these tokens still counts once.
     */
    public static boolean isPlayerRow(String line) {
        return line.contains("%player%") || line.contains("%displayname%")
            || line.contains("%score%")  || line.contains("%balance%")
            || line.contains("%rank%");
    }

    // ── Serialization ─────────────────────────────────────────────────────

    public Map<String, Object> toMap() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("world",             world);
        m.put("x",                 x);
        m.put("y",                 y);
        m.put("z",                 z);
        m.put("source_type",       sourceType);
        m.put("scoreboard",        scoreboardName);
        // The nested checks mean votes_holder and vote_goal_interval are written only for "votes";
        // "ecobal" and "scoreboard" write neither, and fromMap then falls back to the field
        // defaults.
        if (!"scoreboard".equalsIgnoreCase(sourceType)) {
            if ("votes".equalsIgnoreCase(sourceType)) {
                m.put("votes_holder", votesHolder);
                m.put("vote_goal_interval", voteGoalInterval);
            }
        }
        // A null link is left out of the map entirely; fromMap reads a missing or blank value back
        // as null.
        if (linkedScoreboard != null) m.put("linked_scoreboard", linkedScoreboard);
        m.put("page_offset",       pageOffset);
        m.put("update_mode",       updateMode);
        m.put("update_interval_ms", updateIntervalMs);
        m.put("billboard",         billboard);
        m.put("scale",             scale);
        m.put("brightness",        brightness);
        m.put("see_through",       seeThrough);
        m.put("shadow",            shadow);
        m.put("line_width",        lineWidth);
        m.put("opacity",           opacity);
        m.put("bg_color",          bgColor);
        m.put("view_range_blocks", viewRangeBlocks);
        // Stores a copy, so later edits to this entry's lines do not change the returned map.
        m.put("lines",             new ArrayList<>(lines));
        return m;
    }

    @SuppressWarnings("unchecked")
    public static ScoreboardEntry fromMap(Map<String, Object> m) {
        ScoreboardEntry e = new ScoreboardEntry();
        e.world             = YamlConfigHelper.getString(m,  "world",             e.world);
        e.x                 = YamlConfigHelper.getDouble(m,  "x",                 e.x);
        e.y                 = YamlConfigHelper.getDouble(m,  "y",                 e.y);
        e.z                 = YamlConfigHelper.getDouble(m,  "z",                 e.z);
        e.sourceType        = YamlConfigHelper.getString(m,  "source_type",       e.sourceType);
        e.scoreboardName    = YamlConfigHelper.getString(m,  "scoreboard",        e.scoreboardName);
        e.votesHolder       = YamlConfigHelper.getString(m,  "votes_holder",      e.votesHolder);
        e.voteGoalInterval  = YamlConfigHelper.getInt(m,     "vote_goal_interval", e.voteGoalInterval);
        e.pageOffset        = YamlConfigHelper.getInt(m,     "page_offset",        e.pageOffset);
        e.updateMode        = YamlConfigHelper.getString(m,  "update_mode",        e.updateMode);
        // Read as an int and clamped, e.g. 200 in the file becomes 500, while a missing key gives
        // the default 5000.
        e.updateIntervalMs  = Math.max(500L, YamlConfigHelper.getInt(m, "update_interval_ms", (int) e.updateIntervalMs));
        // Upper-cased so that "center" in the file matches the upper-case names used for display
        // modes.
        e.billboard         = YamlConfigHelper.getString(m,  "billboard",         e.billboard).toUpperCase();
        e.scale             = (float) YamlConfigHelper.getDouble(m, "scale",      e.scale);
        e.brightness        = YamlConfigHelper.getInt(m,     "brightness",        e.brightness);
        e.seeThrough        = YamlConfigHelper.getBoolean(m, "see_through",       e.seeThrough);
        e.shadow            = YamlConfigHelper.getBoolean(m, "shadow",            e.shadow);
        e.lineWidth         = YamlConfigHelper.getInt(m,     "line_width",        e.lineWidth);
        e.opacity           = YamlConfigHelper.getInt(m,     "opacity",           e.opacity);
        e.bgColor           = YamlConfigHelper.getInt(m,     "bg_color",          e.bgColor);
        // view_range_blocks is the new field; fall back to view_range * 64 for old files
        if (m.containsKey("view_range_blocks"))
            e.viewRangeBlocks = (float) YamlConfigHelper.getDouble(m, "view_range_blocks", 64.0);
        else if (m.containsKey("view_range"))
            e.viewRangeBlocks = (float) YamlConfigHelper.getDouble(m, "view_range", 1.0) * 64.0f;

        // Anything other than a non-blank string, including a number, becomes null.
        Object ls = m.get("linked_scoreboard");
        e.linkedScoreboard = (ls instanceof String s && !s.isBlank()) ? s : null;

        Object rawLines = m.get("lines");
        if (rawLines instanceof List<?> list) {
            // Null list items are dropped and other items are kept via toString, e.g. a YAML
            // number 5 becomes the line "5".
            for (Object o : list) if (o != null) e.lines.add(o.toString());
        }
        // A missing, non-list or empty "lines" value is replaced by the template for the entry's
        // sourceType, so a loaded entry never has zero lines.
        if (e.lines.isEmpty()) e.applyDefaultLines(e.sourceType);
        return e;
    }
}
