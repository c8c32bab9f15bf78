// Stand-in for Minecraft's ShelfBlock.
package net.minecraft.world.level.block;

public class ShelfBlock extends Block {}
