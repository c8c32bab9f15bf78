// Stand-in for Minecraft's ComparatorBlock.
package net.minecraft.world.level.block;

public class ComparatorBlock extends Block {}
