/*
 * Tests two static holders: PerPlayerTextCache, keyed by player name and entity id, and
 * HologramRawTextRegistry's check for player placeholders.
 */
package me.andy.hologrammod.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Covers PerPlayerTextCache eviction and HologramRawTextRegistry placeholder detection. */
class PerPlayerTextCacheTest {

    /**
     * Both keep static state across tests, so each test starts from cleared holders.
     */
    @BeforeEach
    void reset() {
        PerPlayerTextCache.clear();
        HologramRawTextRegistry.clear();
    }

    @Test
    void evictEntityDropsOnlyThatEntity() {
        for (int id : new int[] {5, 15, 25}) {
            PerPlayerTextCache.put("p1", id, "t" + id);
            PerPlayerTextCache.put("p2", id, "u" + id);
        }
        // Evicting id 5 removes it for both players, while ids 15 and 25 stay for each.
        PerPlayerTextCache.evictEntity(5);
        assertNull(PerPlayerTextCache.get("p1", 5));
        assertNull(PerPlayerTextCache.get("p2", 5));
        assertEquals("t15", PerPlayerTextCache.get("p1", 15));
        assertEquals("u25", PerPlayerTextCache.get("p2", 25));
    }

    @Test
    void playerPlaceholderDetection() {
        // %player_biome%, and %player% inside a head token, count as player placeholders.
        // %players% and %online% do not, and null gives false.
        assertTrue(HologramRawTextRegistry.containsPlayerPlaceholder("Biome: %player_biome%"));
        assertTrue(HologramRawTextRegistry.containsPlayerPlaceholder("[#@%player%]"));
        assertFalse(HologramRawTextRegistry.containsPlayerPlaceholder("Online: %players% %online%"));
        assertFalse(HologramRawTextRegistry.containsPlayerPlaceholder(null));
    }
}
