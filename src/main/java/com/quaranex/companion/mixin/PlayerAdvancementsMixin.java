package com.quaranex.companion.mixin;

import com.quaranex.companion.MsccCompanion;

import java.util.Optional;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Captures a real advancement the instant it is completed. Advancements without a display
 * are skipped so only announced goals are reported.
 *
 * Whether the advancement was already done is recorded before award() runs, so only a
 * fresh completion is reported.
 */
@Mixin(PlayerAdvancements.class)
public abstract class PlayerAdvancementsMixin {

    @Shadow private ServerPlayer player;

    @Unique private boolean mscc$wasDone;

    @Inject(method = "award", at = @At("HEAD"))
    private void mscc$before(AdvancementHolder holder, String criterion, CallbackInfoReturnable<Boolean> cir) {
        // Sampled before award changes progress, so a criterion granted on an already finished
        // advancement is not reported again. It is false when the companion is inactive.
        mscc$wasDone = MsccCompanion.active() && ((PlayerAdvancements) (Object) this).getOrStartProgress(holder).isDone();
    }

    @Inject(method = "award", at = @At("RETURN"))
    private void mscc$after(AdvancementHolder holder, String criterion, CallbackInfoReturnable<Boolean> cir) {
        // A false return from award means no criterion was newly granted.
        if (!MsccCompanion.active() || !cir.getReturnValueZ() || mscc$wasDone) return;
        try {
            // Awarding one criterion does not necessarily complete the advancement.
            if (!((PlayerAdvancements) (Object) this).getOrStartProgress(holder).isDone()) return;
            Optional<DisplayInfo> display = holder.value().display();
            if (display.isEmpty()) return; // no display — skip
            DisplayInfo info = display.get();
            // The display type's serialized name is sent as the advancement kind.
            MsccCompanion.advancement(player, holder.id().toString(),
                    info.getTitle().getString(), info.getType().getSerializedName());
        } catch (Throwable t) {
            MsccCompanion.debugOnce("advancement", t);
        }
    }
}
