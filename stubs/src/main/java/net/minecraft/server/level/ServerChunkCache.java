// Stand-in for Minecraft's ServerChunkCache: a chunk counts as loaded while an entity is in it.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.Entity;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    public int getLoadedChunksCount() {
        Set<Long> chunks = new HashSet<>();
        for (Entity e : level.getAllEntities())
            chunks.add(((long) ((int) Math.floor(e.getX()) >> 4) << 32) | (((int) Math.floor(e.getZ()) >> 4) & 0xFFFFFFFFL));
        return chunks.size();
    }
}
