// Stand-in for Minecraft's CopperGolemStatueBlock.
package net.minecraft.world.level.block;

public class CopperGolemStatueBlock extends Block {}
