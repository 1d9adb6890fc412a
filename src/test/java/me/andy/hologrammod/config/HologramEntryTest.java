/*
 * Unit tests on HologramEntry with no server involved. They cover page keys taken from the letters
 * a to z around a fixed "default" page, and the active page after its frozen page is removed. They
 * also cover the map form saved to YAML, including older keys and the interval floor.
 */
package me.andy.hologrammod.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Covers HologramEntry page handling and its YAML map (de)serialization. */
class HologramEntryTest {

    @Test
    void pagesReuseFreeLettersStopAt26AndKeepDefault() {
        HologramEntry e = new HologramEntry();
        assertEquals("a", e.addPage());
        assertEquals("b", e.addPage());
        assertEquals("c", e.addPage());
        // Removing "b" frees its letter, and the next addPage gives "b" back before "d".
        assertTrue(e.removePage("b"));
        assertEquals("b", e.addPage());
        // Three pages exist, so 23 more make 26 (a to z) and the next call throws.
        for (int i = 3; i < 26; i++) e.addPage();
        assertThrows(IllegalStateException.class, e::addPage);
        assertFalse(e.removePage("default"));
        assertTrue(e.pages.containsKey("default"));
    }

    @Test
    void activePageFallsBackToDefaultWhenFrozenPageIsGone() {
        HologramEntry e = new HologramEntry();
        e.getDefaultLines().add("home");
        String key = e.addPage();
        e.getPage(key).add("frozen");
        e.frozenPage = key;
        assertEquals(List.of("frozen"), e.getActivePage());
        e.removePage(key);
        // assertSame shows the fallback is the default list itself, not a copy.
        assertSame(e.getDefaultLines(), e.getActivePage());
    }

    @Test
    void fromMapReadsLegacyKeysRoundTripsAndClampsInterval() {
        Map<String, Object> legacy = new HashMap<>();
        legacy.put("lines", List.of("one", "two"));
        legacy.put("view_range", 0.5);
        HologramEntry old = HologramEntry.fromMap(legacy);
        assertEquals(List.of("one", "two"), old.getPage("default"));
        // The old "lines" key fills the default page, and a legacy view_range of 0.5 ends as 32.0
        // blocks.
        assertEquals(32.0f, old.viewRangeBlocks);
        assertNull(old.frozenPage);

        // When view_range_blocks is present, it wins over view_range.
        legacy.put("view_range_blocks", 10.0);
        assertEquals(10.0f, HologramEntry.fromMap(legacy).viewRangeBlocks);

        HologramEntry e = new HologramEntry();
        e.getDefaultLines().add("hello");
        e.getPage(e.addPage()).add("page a");
        e.frozenPage = "a";
        e.animateIntervalMs = 4500L;
        Map<String, Object> saved = e.toMap();
        // The interval is written as a Long.
        assertTrue(saved.get("animate_interval_ms") instanceof Long);
        HologramEntry back = HologramEntry.fromMap(saved);
        assertEquals(e.pages, back.pages);
        assertEquals("a", back.frozenPage);
        assertEquals(4500L, back.animateIntervalMs);

        // An interval of 0 comes back as 1.
        saved.put("animate_interval_ms", 0);
        assertEquals(1L, HologramEntry.fromMap(saved).animateIntervalMs);
    }
}
