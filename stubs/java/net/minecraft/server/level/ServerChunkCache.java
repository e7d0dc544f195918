// Plain stand-in for Minecraft 1.20.1's ServerChunkCache: only the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/** Chunks of a server level: every chunk is loaded. */
public class ServerChunkCache {
    private final ServerLevel level;

    /**
     * getChunkNow makes a new chunk on each call and never gives null, unlike the game's lookup,
     * which gives the cached chunk or null.
     */
    public ServerChunkCache(ServerLevel level) { this.level = level; }

    /** getChunkNow(chunkX, chunkZ) */
    public LevelChunk m_7131_(int x, int z) { return new LevelChunk(level, new ChunkPos(x, z)); }
    /** getLevel() */
    public ServerLevel m_7653_() { return level; }
}
