// Stand-in for Minecraft.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server) {
        // The server is not kept, unlike the game's level, which holds it.
        super(false);
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }
}
