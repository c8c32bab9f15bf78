/*
 * Reports how many items a server player picked up from an item entity, using two injections into
 * playerTouch that share two unique fields. The head hook records the item id and stack count. The
 * second hook runs just before Player.take is called: it compares the recorded count with what is
 * left on the entity and reports the difference. It then clears the id, so a touch that never
 * reaches take reports nothing.
 */
package com.quaranex.companion.mixin;

import com.quaranex.companion.MsccCompanion;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures an item pickup at its source. The stack is recorded at the start of
 * {@code playerTouch}; where {@code Player.take} is invoked, the amount that left the entity is
 * reported. Nothing is reported when nothing was actually taken.
 */
@Mixin(ItemEntity.class)
public abstract class ItemEntityMixin {

    @Unique private String mscc$item;
    @Unique private int mscc$count;

    @Inject(method = "playerTouch", at = @At("HEAD"))
    private void mscc$capture(Player player, CallbackInfo ci) {
        // Cleared first, so an id left over from an earlier touch is never paired with this one.
        mscc$item = null;
        if (!MsccCompanion.active() || !(player instanceof ServerPlayer)) return;
        ItemStack stack = ((ItemEntity) (Object) this).getItem();
        if (stack.isEmpty()) return;
        mscc$item = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        mscc$count = stack.getCount();
    }

    @Inject(method = "playerTouch", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/player/Player;take(Lnet/minecraft/world/entity/Entity;I)V"))
    private void mscc$picked(Player player, CallbackInfo ci) {
        if (mscc$item == null || !(player instanceof ServerPlayer p)) return;
        try {
            ItemStack left = ((ItemEntity) (Object) this).getItem();
            // For example, a stack of 16 with 6 left gives 10 taken, and an empty stack means all
            // 16 were taken.
            int taken = left.isEmpty() ? mscc$count : mscc$count - left.getCount();
            if (taken > 0) MsccCompanion.itemPickedUp(p, mscc$item, taken);
        } catch (Throwable t) {
            MsccCompanion.debugOnce("item pickup", t);
        } finally {
            mscc$item = null;
        }
    }
}
