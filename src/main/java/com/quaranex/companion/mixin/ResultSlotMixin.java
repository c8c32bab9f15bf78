package com.quaranex.companion.mixin;

import com.quaranex.companion.MsccCompanion;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures crafting at the moment the result slot is taken. Runs at the HEAD of
 * {@code checkTakeAchievements} and reports {@code removeCount} as the number of items crafted.
 */
@Mixin(ResultSlot.class)
public abstract class ResultSlotMixin {

    @Shadow @Final private Player player;
    @Shadow private int removeCount;

    /**
     * HEAD, so removeCount is read before the method body runs.
     */
    @Inject(method = "checkTakeAchievements", at = @At("HEAD"))
    private void mscc$onCraft(ItemStack carried, CallbackInfo ci) {
        // A zero removeCount means nothing was taken from the result slot, so nothing is reported.
        if (!MsccCompanion.active() || removeCount <= 0) return;
        if (!(player instanceof ServerPlayer p) || carried.isEmpty()) return;
        try {
            // The item id comes from the carried stack, while the count comes from removeCount
            // rather than the stack's size.
            MsccCompanion.crafted(p, BuiltInRegistries.ITEM.getKey(carried.getItem()).toString(), removeCount);
        } catch (Throwable t) {
            MsccCompanion.debugOnce("craft", t);
        }
    }
}
