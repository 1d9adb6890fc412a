package me.andy.hologrammod.logic;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.andy.hologrammod.config.HologramConfig;
import me.andy.hologrammod.config.HologramEntry;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * Drives hologram animations via a server-tick counter.
 *
 * Each tick we check which holograms are due to advance a frame based on
 * {@link HologramEntry#animateIntervalMs}.
 *
 * Frozen holograms ({@link HologramEntry#frozenPage} non-null) are skipped.
 */
public class AnimationScheduler {

    /** Last time (ms since epoch) each hologram's animation was ticked. */
    private static final Map<String, Long> lastSwitch = new ConcurrentHashMap<>();

    /** Index of the page currently shown per hologram. */
    private static final Map<String, Integer> currentIndex = new ConcurrentHashMap<>();

    /** Last time (ms since epoch) each hologram's placeholders were re-resolved. */
    private static final Map<String, Long> lastRefresh = new ConcurrentHashMap<>();

    private AnimationScheduler() {}

    /**
     * Called every server tick.
     * Advances animations for each hologram whose interval has elapsed.
     * Also ticks the scoreboard manager and the player range tracker.
     */
    public static void tick(MinecraftServer server) {
        long now = System.currentTimeMillis();

        for (Map.Entry<String, HologramEntry> entry : HologramConfig.getHolograms().entrySet()) {
            String name = entry.getKey();
            HologramEntry e = entry.getValue();

            if (!e.animate || e.frozenPage != null) continue;

            List<String> pageKeys = e.getPageKeys();
            if (pageKeys.size() <= 1) continue; // nothing to cycle through

            long last = lastSwitch.getOrDefault(name, 0L);
            int idx = currentIndex.getOrDefault(name, 0);
            // Floored at 1 ms so a zero or negative interval still means one frame per elapsed
            // millisecond.
            long interval = Math.max(1L, e.animateIntervalMs);

            // last defaults to 0, so a hologram advances on the first tick it is seen. Starting
            // from index 0, the first page spawned here is index 1.
            if (now - last < interval) continue; // not yet time to advance

            // Wraps around: with 3 pages, index 2 goes to 0. The modulo also keeps the index in
            // range if the page count shrank since the last tick.
            idx = (idx + 1) % pageKeys.size();
            // Index and time advance before the world and chunk checks. A hologram in an unloaded
            // chunk keeps cycling on schedule and shows the current page once its chunk loads.
            currentIndex.put(name, idx);
            lastSwitch.put(name, now);

            ServerLevel level = findLevel(server, e.world);
            if (level == null) continue;

            if (!HologramManager.isChunkLoaded(level, e.x, e.z)) continue;

            String pageKey = pageKeys.get(idx);
            List<String> lines = e.pages.get(pageKey);
            if (lines == null) continue;

            HologramManager.spawnPage(level, name, e, lines, server.registryAccess());
        }

        // Placeholders are re-resolved every placeholderRefreshMs; spawnPage keeps the entities
        // while the resolved text is unchanged.
        for (Map.Entry<String, HologramEntry> entry : HologramConfig.getHolograms().entrySet()) {
            refreshPlaceholders(server, entry.getKey(), entry.getValue(), now);
        }

        // Advance scoreboard holograms
        ScoreboardManager.tick(server);

        // Update player range tracking
        PlayerRangeTracker.tick(server);
    }

    private static void refreshPlaceholders(MinecraftServer server, String name, HologramEntry e, long now) {
        if (now - lastRefresh.getOrDefault(name, 0L) < e.placeholderRefreshMs) return;
        lastRefresh.put(name, now);
        ServerLevel level = findLevel(server, e.world);
        if (level == null || !HologramManager.isChunkLoaded(level, e.x, e.z)) return;
        List<String> pageKeys = e.getPageKeys();
        if (e.animate && e.frozenPage == null && pageKeys.size() > 1) {
            // An animated hologram refreshes the page it currently shows.
            List<String> lines = e.pages.get(pageKeys.get(currentIndex.getOrDefault(name, 0) % pageKeys.size()));
            if (lines != null) HologramManager.spawnPage(level, name, e, lines, server.registryAccess());
        } else {
            HologramManager.spawnHologram(level, name, e, server.registryAccess());
        }
    }

    public static void reset(String name) {
        lastSwitch.remove(name);
        currentIndex.remove(name);
    }

    /**
     * Also clears range tracking, unlike reset for a single name.
     */
    public static void resetAll() {
        lastSwitch.clear();
        currentIndex.clear();
        PlayerRangeTracker.clear();
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    private static ServerLevel findLevel(MinecraftServer server, String worldId) {
        for (ServerLevel level : server.getAllLevels()) {
            // Matches the full id or just the path, so "overworld" finds "minecraft:overworld".
            // The first level that matches wins.
            String key = level.dimension().identifier().toString();
            if (key.equals(worldId)) return level;
            if (level.dimension().identifier().getPath().equals(worldId)) return level;
        }
        return null;
    }
}
