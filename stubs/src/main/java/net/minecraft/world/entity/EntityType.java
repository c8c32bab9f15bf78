// Stand-in for Minecraft's EntityType.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;

public final class EntityType {
    public static final EntityType PLAYER = BuiltInRegistries.ENTITY_TYPE.register("player", new EntityType());
    public static final EntityType ITEM = BuiltInRegistries.ENTITY_TYPE.register("item", new EntityType());
    public static final EntityType VILLAGER = BuiltInRegistries.ENTITY_TYPE.register("villager", new EntityType());
}
