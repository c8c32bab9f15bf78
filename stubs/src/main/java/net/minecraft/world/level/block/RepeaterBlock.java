// Stand-in for Minecraft's RepeaterBlock.
package net.minecraft.world.level.block;

public class RepeaterBlock extends Block {}
