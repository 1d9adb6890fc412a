// Stand-in for Minecraft's ServerPlayerGameMode; written for hologrammod's test host, not the game's code.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

/**
 * Holds a player's game mode.
 */
public class ServerPlayerGameMode {
    private final GameType gameType = GameType.SURVIVAL;

    public GameType getGameModeForPlayer() {
        return gameType;
    }
}
