// Stand-in for Minecraft's BeehiveBlock.
package net.minecraft.world.level.block;

public class BeehiveBlock extends Block {}
