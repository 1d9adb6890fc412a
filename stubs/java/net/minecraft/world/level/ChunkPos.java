// Stand-in for Minecraft's ChunkPos; written for hologrammod's test host, not the game's code.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/**
 * A 16x16 column of blocks, by chunk coordinates.
 */
public record ChunkPos(int x, int z) {
    public static ChunkPos containing(BlockPos pos) {
        return new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Chebyshev distance in chunks. */
    public int distanceTo(ChunkPos other) {
        return Math.max(Math.abs(x - other.x), Math.abs(z - other.z));
    }
}
