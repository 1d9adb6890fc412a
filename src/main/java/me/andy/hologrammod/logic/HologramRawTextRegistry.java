package me.andy.hologrammod.logic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry mapping entity network IDs to their raw hologram line template.
 *
 * <p>Populated on spawn; evicted on despawn.
 */
public final class HologramRawTextRegistry {

    private HologramRawTextRegistry() {}

    /**
     * Keys are runtime entity IDs, which change on every respawn. Entries must be re-registered
     * after a chunk reload or restart.
     */
    private static final Map<Integer, String> RAW_TEXT = new ConcurrentHashMap<>();

    /** Registers a raw line template for a spawned entity. */
    public static void register(int entityId, String rawLine) {
        RAW_TEXT.put(entityId, rawLine);
    }

    /** Evicts an entity from the registry on despawn. */
    public static void unregister(int entityId) {
        RAW_TEXT.remove(entityId);
    }

    public static String getRaw(int entityId) {
        return RAW_TEXT.get(entityId);
    }

    /**
     * Returns {@code true} if this entity's raw text contains a player placeholder token.
     */
    public static boolean needsPerPlayerResolution(int entityId) {
        String raw = RAW_TEXT.get(entityId);
        return raw != null && containsPlayerPlaceholder(raw);
    }

    /**
     * Case-sensitive substring test: a token anywhere in the line counts, and null returns false.
     */
    public static boolean containsPlayerPlaceholder(String raw) {
        if (raw == null) return false;
        return raw.contains("%player%")
                || raw.contains("%player_name%")
                || raw.contains("%player_display%")
                || raw.contains("%player_health%")
                || raw.contains("%player_max_health%")
                || raw.contains("%player_food%")
                || raw.contains("%player_level%")
                || raw.contains("%player_xp%")
                || raw.contains("%player_x%")
                || raw.contains("%player_y%")
                || raw.contains("%player_z%")
                || raw.contains("%player_world%")
                || raw.contains("%player_ping%")
                || raw.contains("%player_gamemode%")
                || raw.contains("%player_biome%")
                // TextPlaceholderAPI's player placeholders, e.g. %player:name%
                || raw.contains("%player:")
                // Legacy color/effect syntax: [#@%player%], [##@%player%]
                || raw.contains("[#@%player%]")
                || raw.contains("[##@%player%]");
    }

    public static void clear() {
        RAW_TEXT.clear();
    }
}
