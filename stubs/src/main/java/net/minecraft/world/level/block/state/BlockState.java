// Stand-in for Minecraft's BlockState.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    /**
     * Only plain air counts; the game also treats cave and void air as air.
     */
    public boolean isAir() { return block == Blocks.AIR; }
    public MenuProvider getMenuProvider(Level level, BlockPos pos) { return block.getMenuProvider(this, level, pos); }
}
