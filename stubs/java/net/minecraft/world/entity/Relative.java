// Stand-in for Minecraft's Relative; written for hologrammod's test host, not the game's code.
package net.minecraft.world.entity;

/**
 * Teleport coordinates that are taken relative to the current position.
 */
public enum Relative {
    X, Y, Z, Y_ROT, X_ROT
}
