// Stand-in for the EcoBal economy mod's API, written from the calls hologrammod makes; not EcoBal's code.
package me.andy.ecobal.api;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;

import org.yaml.snakeyaml.Yaml;

/**
 * Player balances, read from {@code balances.yml} in the server's folder each time they are asked
 * for, so the owner's edits show on the next update. The file maps player names to amounts; each
 * player's UUID is the offline-mode one for the name. No file means no balances.
 */
public final class EconomyManager {
    private EconomyManager() {}

    private static Map<String, Double> read() {
        Map<String, Double> balances = new LinkedHashMap<>();
        Path file = FabricLoader.getInstance().getConfigDir().resolveSibling("balances.yml");
        if (!Files.exists(file)) return balances;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Object root = new Yaml().load(reader);
            if (root instanceof Map<?, ?> map) {
                map.forEach((name, amount) -> {
                    if (amount instanceof Number n) balances.put(name.toString(), n.doubleValue());
                });
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
        return balances;
    }

    /** The richest players first, at most limit of them. */
    public static LinkedHashMap<UUID, Double> getTopBalances(int limit) {
        LinkedHashMap<UUID, Double> top = new LinkedHashMap<>();
        read().entrySet().stream()
                .sorted(Map.Entry.<String, Double>comparingByValue(Comparator.reverseOrder()))
                .limit(Math.max(0, limit))
                .forEach(e -> top.put(ServerPlayer.offlineUuid(e.getKey()), e.getValue()));
        return top;
    }

    public static String getPlayerName(UUID uuid) {
        for (String name : read().keySet()) if (ServerPlayer.offlineUuid(name).equals(uuid)) return name;
        return uuid.toString();
    }

    public static String formatBalance(double amount) {
        return String.format(Locale.ROOT, "$%,.2f", amount);
    }
}
