// Stand-in for Minecraft's Items: a few of them.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item DIAMOND = BuiltInRegistries.ITEM.register("diamond", new Item());
    public static final Item STICK = BuiltInRegistries.ITEM.register("stick", new Item());
    public static final Item STONE = BuiltInRegistries.ITEM.register("stone", new BlockItem(Blocks.STONE));
}
