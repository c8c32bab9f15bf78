// Stand-in for Minecraft's Entity: id, type, level, position, name.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class Entity {
    private static int nextId;
    private final int id = ++nextId;
    private final EntityType type;
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    private boolean removed;
    private Component customName;

    public Entity(EntityType type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int getId() { return id; }
    public EntityType getType() { return type; }
    public UUID getUUID() { return uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; }
    public boolean hasCustomName() { return customName != null; }
    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { customName = name; }

    public Component getName() {
        // Falls back to the registry path as literal text; the game uses the type's translated
        // description.
        return hasCustomName() ? customName : Component.literal(BuiltInRegistries.ENTITY_TYPE.getKey(type).path());
    }
}
