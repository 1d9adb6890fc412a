/*
 * Replaces %name% tokens in a string with server, host-clock, overworld and optional player
 * values, one String.replace pass per token, then passes what remains to TextPlaceholderAPI
 * through reflection when that library is on the classpath. resolve is the only entry point. It
 * first refreshes a TPS/MSPT cache held in static volatile fields and shared by all callers; an
 * AtomicLong timestamp limits the refresh to once per second. Built-in tokens are replaced before
 * the third-party pass, so a built-in name is never seen by that library.
 */
package me.andy.hologrammod.util;

import java.lang.reflect.Method;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import me.andy.hologrammod.Hologrammod;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.Biome;

/**
 * Resolves {@code %placeholder%} tokens in raw config strings.
 * Supports both global server placeholders and player-specific ones.
 * When TextPlaceholderAPI is installed, third-party placeholders are also resolved.
 */
public final class PlaceholderResolver {

    private static final DateTimeFormatter FMT_TIME    = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter FMT_TIMESEC = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter FMT_DATE    = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    // TPS cache (updated every 1 second)
    private static volatile double cachedTps  = 20.0;
    private static volatile double cachedMspt = 0.0;
    /**
     * Epoch milliseconds of the last refresh attempt; starting at 0 makes the first resolve call
     * always compute fresh values.
     */
    private static final AtomicLong lastTpsUpdate = new AtomicLong(0);

    private PlaceholderResolver() {}

    /**
     * Resolves all supported placeholders (native + TextPlaceholderAPI) in {@code raw}.
     *
     * @param raw raw config string containing optional %placeholder% tokens
     * @param server the running server
     * @param player the player context for player-specific placeholders (may be null)
     * @return the string with placeholders replaced
     */
    public static String resolve(String raw, MinecraftServer server, ServerPlayer player) {
        // Null and empty input are returned as they came in, so a null never becomes "".
        if (raw == null || raw.isEmpty()) return raw;
        // With no '%' there can be no token, so the method returns early and skips the cache
        // refresh and every world query.
        if (!raw.contains("%")) return raw;

        // Update TPS cache
        updateTpsCache(server);

        // ── Server placeholders ────────────────────────────────────────────────
        raw = raw.replace("%online%",      String.valueOf(server.getPlayerList().getPlayerCount()));
        raw = raw.replace("%max_players%", String.valueOf(server.getPlayerList().getMaxPlayers()));
        // "%tps_1%" is safe to replace after "%tps%" because it does not contain "%tps%"
        // ("%tps_1%" has no '%' right after "tps"); the same holds for "%player%" and
        // "%player_name%".
        raw = raw.replace("%tps%",         String.format("%.1f", Math.min(20.0, cachedTps)));
        raw = raw.replace("%tps_1%",       String.format("%.1f", Math.min(20.0, cachedTps)));
        raw = raw.replace("%mspt%",        String.format("%.1f", cachedMspt));

        // RAM
        Runtime rt = Runtime.getRuntime();
        // 1048576 is bytes per MiB; integer division floors, so 1.9 MiB in use shows as 1.
        long usedMb = (rt.totalMemory() - rt.freeMemory()) / 1048576L;
        long maxMb  = rt.maxMemory() / 1048576L;
        // Percent is computed from the floored MiB values, e.g. 512 used of 2048 max gives 25; the
        // maxMb > 0 guard avoids dividing by zero and yields 0.
        int  ramPct = maxMb > 0 ? (int)((usedMb * 100L) / maxMb) : 0;
        raw = raw.replace("%ram_used%",    String.valueOf(usedMb));
        raw = raw.replace("%ram_max%",     String.valueOf(maxMb));
        raw = raw.replace("%ram_percent%", String.valueOf(ramPct));

        // Time/date (from host clock)
        LocalDateTime now = LocalDateTime.now();
        raw = raw.replace("%time%",        FMT_TIME.format(now));
        raw = raw.replace("%time_seconds%",FMT_TIMESEC.format(now));
        raw = raw.replace("%date%",        FMT_DATE.format(now));
        raw = raw.replace("%day%",         String.valueOf(now.getDayOfMonth()));
        raw = raw.replace("%month%",       String.valueOf(now.getMonthValue()));
        raw = raw.replace("%year%",        String.valueOf(now.getYear()));

        // Overworld time/weather; nether and end times are fixed values
        ServerLevel overworld = server.overworld();
        long dayTime = overworld.getDayTime();
        // 24000 ticks per day, taken from the day clock, which sleeping and /time set move. E.g.
        // 50000 gives time 2000 and day 2.
        long timeOfDay = dayTime % 24000L;
        raw = raw.replace("%world_time%",  String.valueOf(timeOfDay));
        raw = raw.replace("%world_day%",   String.valueOf(dayTime / 24000L));
        raw = raw.replace("%nether_time%", "6000");
        raw = raw.replace("%end_time%",    "18000");

        {
            String weather = "Clear";
            // Thunder is tested first, so when both flags are set the result is "Thunder" rather
            // than "Rain".
            if (overworld.isThundering()) weather = "Thunder";
            else if (overworld.isRaining()) weather = "Rain";
            raw = raw.replace("%overworld_weather%", weather);
        }

        // Player list
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        // Names are joined with ", ", e.g. Alex and Steve give "Alex, Steve"; an empty list gives
        // "none".
        String plist = players.stream()
                .map(p -> p.getName().getString())
                .reduce((a, b) -> a + ", " + b)
                .orElse("none");
        raw = raw.replace("%player_list%", plist);

        // ── Player-specific placeholders ──────────────────────────────────────
        if (player != null) {
            raw = raw.replace("%player%",         player.getName().getString());
            raw = raw.replace("%player_name%",    player.getName().getString());
            raw = raw.replace("%player_display%", player.getDisplayName().getString());
            raw = raw.replace("%player_health%",  String.format("%.1f", player.getHealth()));
            raw = raw.replace("%player_max_health%", String.format("%.1f", player.getMaxHealth()));
            raw = raw.replace("%player_food%",    String.valueOf(player.getFoodData().getFoodLevel()));
            raw = raw.replace("%player_level%",   String.valueOf(player.experienceLevel));
            // experienceProgress is a fraction, so 0.456 becomes "46" after rounding to a whole
            // percent.
            raw = raw.replace("%player_xp%",      String.format("%.0f", player.experienceProgress * 100));
            raw = raw.replace("%player_x%",       String.format("%.1f", player.getX()));
            raw = raw.replace("%player_y%",       String.format("%.1f", player.getY()));
            raw = raw.replace("%player_z%",       String.format("%.1f", player.getZ()));
            raw = raw.replace("%player_world%",   player.level().dimension().identifier().toString());
            raw = raw.replace("%player_ping%",    String.valueOf(player.connection.latency()));
            raw = raw.replace("%player_gamemode%", player.gameMode.getGameModeForPlayer().getName());
            raw = raw.replace("%player_biome%",   resolveBiome(player));
        }

        // %newline% → actual newline
        raw = raw.replace("%newline%", "\n");

        // ── TextPlaceholderAPI (third-party) ──────────────────────────────────
        raw = tryTextPlaceholderApi(raw, server, player);

        return raw;
    }

    /**
     * Returns the registry id of the biome at the player's block position, or "unknown" if the
     * holder has no key or the lookup throws.
     */
    private static String resolveBiome(ServerPlayer player) {
        try {
            Holder<Biome> biomeHolder = player.level().getBiome(player.blockPosition());
            Optional<ResourceKey<Biome>> key =
                    biomeHolder.unwrapKey();
            if (key.isEmpty()) return "unknown";
            return key.get().identifier().toString();
        } catch (Exception e) {
            return "unknown";
        }
    }

    // ── TextPlaceholderAPI reflection bridge ──────────────────────────────────

    private static String tryTextPlaceholderApi(String text, MinecraftServer server, ServerPlayer player) {
        // Skips the reflection work when the built-in passes left no '%' behind.
        if (!text.contains("%")) return text;
        try {
            // If the library is absent this throws ClassNotFoundException, which is caught below
            // without logging so the text is returned unchanged.
            Class<?> ctxClass = Class.forName("eu.pb4.placeholders.api.PlaceholderContext");
            Class<?> apiClass = Class.forName("eu.pb4.placeholders.api.Placeholders");

            // The context is built from the player when one is given, otherwise from the server,
            // so player-scoped third-party placeholders only resolve with a player.
            Object ctx = player != null
                    ? ctxClass.getMethod("of", ServerPlayer.class).invoke(null, player)
                    : ctxClass.getMethod("of", MinecraftServer.class).invoke(null, server);

            MutableComponent mc = Component.literal(text);

            // The method is found by name and parameter count, not by exact signature; its first
            // parameter must accept the runtime class of the literal component.
            Method parseMethod = null;
            for (Method m : apiClass.getMethods()) {
                if ("parseText".equals(m.getName()) &&
                        m.getParameterCount() == 2 &&
                        m.getParameterTypes()[0].isAssignableFrom(mc.getClass())) {
                    parseMethod = m;
                    break;
                }
            }
            if (parseMethod == null) return text;

            // The parsed result is reduced to plain text through getString, so any styling the
            // library adds is dropped.
            Object result = parseMethod.invoke(null, mc, ctx);
            if (result != null) {
                Method getString = result.getClass().getMethod("getString");
                return (String) getString.invoke(result);
            }
        } catch (ClassNotFoundException e) {
            // TextPlaceholderAPI not installed – silent fallthrough
        } catch (Exception e) {
            // Any other reflective failure is logged at debug level only, and the input text is
            // returned unchanged.
            Hologrammod.LOGGER.debug("[HologramMod] TextPlaceholderAPI: {}", e.getMessage());
        }
        return text;
    }

    // ── TPS/MSPT cache ────────────────────────────────────────────────────────

    private static void updateTpsCache(MinecraftServer server) {
        long now = System.currentTimeMillis();
        // The timestamp is stored before the computation, so an attempt that fails or finds no
        // tick data still waits a full second before the next try.
        if (now - lastTpsUpdate.get() < 1000) return; // update at most once per second
        lastTpsUpdate.set(now);

        try {
            long[] times = server.getTickTimesNanos();
            // With no samples the previous cached values stay in place.
            if (times == null || times.length == 0) return;

            long total = 0;
            for (long t : times) total += t;
            // The nanosecond total is averaged and then converted to milliseconds, e.g. samples
            // averaging 62,500,000 ns give 62.5 ms.
            double avgMs = (double) total / times.length / 1_000_000.0;
            cachedMspt = avgMs;
            // TPS is 1000 divided by mean tick time, e.g. 62.5 ms gives 16.0, while 30 ms gives
            // 33.3, which is capped to 20; the floor of 1 ms avoids dividing by zero.
            cachedTps  = Math.min(20.0, 1000.0 / Math.max(avgMs, 1.0));
        } catch (Exception ignored) {
            // On failure only TPS is reset to 20; MSPT keeps its previous value.
            cachedTps = 20.0;
        }
    }
}
