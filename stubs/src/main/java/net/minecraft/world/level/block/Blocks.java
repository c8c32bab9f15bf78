// Stand-in for Minecraft's Blocks: a few of them.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;

public final class Blocks {
    public static final Block AIR = BuiltInRegistries.BLOCK.register("air", new Block());
    public static final Block STONE = BuiltInRegistries.BLOCK.register("stone", new Block());
    public static final Block OAK_DOOR = BuiltInRegistries.BLOCK.register("oak_door", new DoorBlock());
    public static final Block CRAFTING_TABLE = BuiltInRegistries.BLOCK.register("crafting_table", new CraftingTableBlock());
}
