// Stand-in for Minecraft's PlayerList; written for hologrammod's test host, not the game's code.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * The players on the server, in joining order.
 */
public class PlayerList {
    private final Map<UUID, ServerPlayer> players = new LinkedHashMap<>();

    public List<ServerPlayer> getPlayers() { return new ArrayList<>(players.values()); }

    public int getPlayerCount() { return players.size(); }

    public int getMaxPlayers() { return 20; }

    public ServerPlayer getPlayer(UUID uuid) { return players.get(uuid); }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players.values()) if (player.getName().getString().equalsIgnoreCase(name)) return player;
        return null;
    }

    public void add(ServerPlayer player) { players.put(player.getUUID(), player); }

    public void remove(ServerPlayer player) { players.remove(player.getUUID()); }
}
