// Stand-in for Minecraft.
package net.minecraft.server.level;

import javax.annotation.Nullable;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;

public class ServerChunkCache {
    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** Null for a chunk that does not exist yet, unless load generates it. */
    @Nullable
    public ChunkAccess m_7587_(int cx, int cz, ChunkStatus status, boolean load) {
        return level.getChunk(cx, cz, load);
    }
}
