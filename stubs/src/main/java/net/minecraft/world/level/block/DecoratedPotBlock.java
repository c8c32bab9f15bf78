// Stand-in for Minecraft's DecoratedPotBlock.
package net.minecraft.world.level.block;

public class DecoratedPotBlock extends Block {}
