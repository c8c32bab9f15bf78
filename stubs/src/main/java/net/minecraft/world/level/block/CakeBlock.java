// Stand-in for Minecraft's CakeBlock.
package net.minecraft.world.level.block;

public class CakeBlock extends Block {}
