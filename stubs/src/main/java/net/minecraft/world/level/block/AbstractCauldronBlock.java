// Stand-in for Minecraft's AbstractCauldronBlock.
package net.minecraft.world.level.block;

public abstract class AbstractCauldronBlock extends Block {}
