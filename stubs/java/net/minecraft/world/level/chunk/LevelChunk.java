// Stand-in for Minecraft's LevelChunk; written for hologrammod's test host, not the game's code.
package net.minecraft.world.level.chunk;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/**
 * A loaded chunk; the stand-in world keeps no blocks, only which chunks are loaded.
 */
public class LevelChunk {
    private final ServerLevel level;
    private final ChunkPos pos;

    public LevelChunk(ServerLevel level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ServerLevel getLevel() { return level; }

    public ChunkPos getPos() { return pos; }
}
