// Stand-in for Minecraft's BlockItem: places its block where nothing stands.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block) { this.block = block; }

    public InteractionResult place(BlockPlaceContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        // Only air counts as free, and creative players still lose the item, unlike the game.
        if (!level.getBlockState(pos).isAir()) return InteractionResult.FAIL;
        level.setBlock(pos, block.defaultBlockState());
        ctx.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }
}
