// Stand-in for Minecraft's PlayerScoreEntry; written for hologrammod's test host, not the game's code.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

/**
 * One owner's score in an objective. Owners starting with '#' are hidden from displays.
 */
public record PlayerScoreEntry(String owner, int value, Component display) {
    public boolean isHidden() {
        return owner.startsWith("#");
    }
}
