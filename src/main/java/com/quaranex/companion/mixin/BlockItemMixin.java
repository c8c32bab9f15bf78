package com.quaranex.companion.mixin;

import com.quaranex.companion.MsccCompanion;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Captures the precise coordinates of a block placed by a server player through
 * {@link BlockItem}'s {@code place}.
 *
 * The report is guarded on the returned {@link InteractionResult}: only a placement that
 * consumed the action is attributed to the player.
 */
@Mixin(BlockItem.class)
public abstract class BlockItemMixin {

    /**
     * Injected at RETURN, so the block state read below is the one actually placed.
     */
    @Inject(method = "place", at = @At("RETURN"))
    private void mscc$onPlace(BlockPlaceContext ctx, CallbackInfoReturnable<InteractionResult> cir) {
        if (!MsccCompanion.active()) return;
        try {
            InteractionResult result = cir.getReturnValue();
            // A null or non-consuming result means nothing was placed, so nothing is attributed.
            if (result == null || !result.consumesAction()) return;
            // getPlayer may be null or a non-server player, and client-side levels are skipped.
            // Only server players placing in a server level are reported.
            if (ctx.getLevel().isClientSide() || !(ctx.getPlayer() instanceof ServerPlayer p)) return;
            MsccCompanion.blockPlaced(p, ctx.getLevel(), ctx.getClickedPos(), ctx.getLevel().getBlockState(ctx.getClickedPos()));
        } catch (Throwable t) {
            MsccCompanion.debugOnce("block place", t);
        }
    }
}
