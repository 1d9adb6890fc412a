/*
 * Unit tests on ScoreboardEntry: the layouts applyDefaultLines installs for each source type, how
 * playerRowCount counts rows, and which keys fromMap and toMap read and write.
 */
package me.andy.hologrammod.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Covers ScoreboardEntry default layouts, row counting and map (de)serialization. */
class ScoreboardEntryTest {

    @Test
    void defaultLayoutsAndPlayerRowCount() {
        ScoreboardEntry e = new ScoreboardEntry();
        e.applyDefaultLines("scoreboard");
        // The scoreboard layout has 11 lines, of which 10 count as player rows.
        assertEquals(11, e.lines.size());
        assertEquals(10, e.playerRowCount());
        // An unknown type still yields an 11-line layout.
        e.applyDefaultLines("unknown");
        assertEquals(11, e.lines.size());

        e.applyDefaultLines("ecobal");
        assertEquals(11, e.lines.size());
        assertTrue(e.lines.get(1).contains("%balance%"));

        // With sourceType votes the layout has 4 lines, and the row count stays 0 even after a
        // %player% line is added.
        e.sourceType = "votes";
        e.applyDefaultLines("votes");
        assertEquals(4, e.lines.size());
        e.lines.add("%player%");
        assertEquals(0, e.playerRowCount());

        e.sourceType = "scoreboard";
        // The title has no placeholder and the other four lines each have one, giving 4 rows.
        e.lines = List.of("title", "%player% %score%", "%displayname%", "%rank%", "%balance%");
        assertEquals(4, e.playerRowCount());
    }

    @Test
    void fromMapFloorsIntervalDefaultsLinesAndToMapWritesVoteKeysOnlyForVotes() {
        Map<String, Object> m = new HashMap<>();
        m.put("update_interval_ms", 100);
        m.put("source_type", "ecobal");
        ScoreboardEntry e = ScoreboardEntry.fromMap(m);
        // An interval of 100 is raised to 500. Lines left out of the map get the ecobal layout
        // chosen by source_type.
        assertEquals(500L, e.updateIntervalMs);
        assertEquals(11, e.lines.size());
        assertTrue(e.lines.get(1).contains("%balance%"));

        Map<String, Object> out = e.toMap();
        assertFalse(out.containsKey("votes_holder"));
        assertFalse(out.containsKey("vote_goal_interval"));
        e.sourceType = "scoreboard";
        assertFalse(e.toMap().containsKey("votes_holder"));
        // The vote keys appear only for the votes type, with their default values.
        e.sourceType = "votes";
        out = e.toMap();
        assertEquals("SquareIO Server", out.get("votes_holder"));
        assertEquals(100, out.get("vote_goal_interval"));
    }
}
