// Stand-in for Minecraft's ServerLevel: its blocks and entities.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final Set<Entity> entities = new LinkedHashSet<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(ResourceKey<Level> dimension) { super(dimension); }

    public ServerChunkCache getChunkSource() { return chunkSource; }
    public void addFreshEntity(Entity entity) { entities.add(entity); }

    /** Entities that were removed or went to another level are left out. */
    public Iterable<Entity> getAllEntities() {
        entities.removeIf(e -> e.isRemoved() || e.level() != this);
        return entities;
    }
}
