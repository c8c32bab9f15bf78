// Stand-in for Minecraft's Block.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState = new BlockState(this);

    public BlockState defaultBlockState() { return defaultState; }

    /** Null for a block that opens no menu. */
    public MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) { return null; }
}
