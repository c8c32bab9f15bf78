// Stand-in for Minecraft's ChiseledBookShelfBlock.
package net.minecraft.world.level.block;

public class ChiseledBookShelfBlock extends Block {}
