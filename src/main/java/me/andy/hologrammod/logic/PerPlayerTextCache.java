package me.andy.hologrammod.logic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-player, per-entity cache of the last resolved text string sent to each player.
 *
 * <p>Keyed by {@code playerUuid + ":" + entityId}.
 */
public final class PerPlayerTextCache {

    private PerPlayerTextCache() {}

    /**
     * Example key: "<player uuid>:42" for entity 42.
     */
    private static final Map<String, String> LAST_SENT = new ConcurrentHashMap<>();

    public static String get(String playerUuid, int entityId) {
        return LAST_SENT.get(playerUuid + ":" + entityId);
    }

    public static void put(String playerUuid, int entityId, String resolved) {
        LAST_SENT.put(playerUuid + ":" + entityId, resolved);
    }

    /** Evicts all cached entries for this entity (all players). Call on entity despawn. */
    public static void evictEntity(int entityId) {
        // The colon in the suffix keeps id 5 from matching entity 15. Every entry is scanned.
        LAST_SENT.entrySet().removeIf(e -> e.getKey().endsWith(":" + entityId));
    }

    /** Full clear, used on reload. */
    public static void clear() {
        LAST_SENT.clear();
    }
}
