// Stand-in for Minecraft's SignBlock.
package net.minecraft.world.level.block;

public abstract class SignBlock extends Block {}
