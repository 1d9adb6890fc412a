// Stand-in for Minecraft's GameType; written for hologrammod's test host, not the game's code.
package net.minecraft.world.level;

/**
 * A player's game mode.
 */
public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public String getName() {
        return name().toLowerCase();
    }
}
