// Stand-in for Minecraft's BlockPlaceContext: the block goes where the player clicked.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext {
    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hit;

    public BlockPlaceContext(Player player, InteractionHand hand, BlockHitResult hit) {
        this.player = player;
        this.hand = hand;
        this.hit = hit;
    }

    public Level getLevel() { return player.level(); }
    public Player getPlayer() { return player; }
    /**
     * The hit block itself; the game moves to the neighbour on the hit face unless the block is
     * replaceable.
     */
    public BlockPos getClickedPos() { return hit.getBlockPos(); }
    public ItemStack getItemInHand() { return player.getItemInHand(hand); }
}
