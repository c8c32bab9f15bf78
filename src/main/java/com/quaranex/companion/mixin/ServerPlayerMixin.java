package com.quaranex.companion.mixin;

import com.quaranex.companion.MsccCompanion;

import java.util.OptionalInt;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Captures in-world actions on {@link ServerPlayer}. These hooks are deliberately small and
 * heavily guarded: each body is wrapped in try/catch(Throwable), because injections run
 * synchronously on the server thread and must never throw into the game's own code. @Unique
 * names are namespaced so we never collide with other mixins or real members.
 */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {

    /**
     * Captures a player throwing an item, using the {@link ItemEntity} that {@code drop}
     * returns. Drops by a dead or dying player are not reported.
     */
    @Inject(method = "drop(Lnet/minecraft/world/item/ItemStack;ZZ)Lnet/minecraft/world/entity/item/ItemEntity;",
            at = @At("RETURN"))
    private void mscc$onDrop(ItemStack stack, boolean randomly, boolean thrownFromHand,
                             CallbackInfoReturnable<ItemEntity> cir) {
        if (!MsccCompanion.active()) return;
        try {
            ServerPlayer self = (ServerPlayer) (Object) this;
            ItemEntity entity = cir.getReturnValue();
            // A null entity means nothing was dropped. A dead or dying player's drops are skipped.
            if (entity == null || self.isDeadOrDying()) return;
            MsccCompanion.itemDropped(self, entity);
        } catch (Throwable t) {
            MsccCompanion.debugOnce("item drop", t);
        }
    }

    /**
     * Captures a player opening a container menu. The return value is non-empty when a menu
     * was opened; the registry key is read defensively so an unusual menu type degrades to a
     * null type rather than a thrown event.
     */
    @Inject(method = "openMenu", at = @At("RETURN"))
    private void mscc$onOpenMenu(MenuProvider provider, CallbackInfoReturnable<OptionalInt> cir) {
        if (!MsccCompanion.active()) return;
        if (provider == null) return;
        try {
            OptionalInt id = cir.getReturnValue();
            // An empty OptionalInt means no menu was opened.
            if (id == null || id.isEmpty()) return;
            ServerPlayer self = (ServerPlayer) (Object) this;
            // Read after openMenu returned, so this is the newly opened menu.
            AbstractContainerMenu menu = self.containerMenu;
            String type = null;
            try {
                if (menu != null) {
                    Identifier key = BuiltInRegistries.MENU.getKey(menu.getType());
                    if (key != null) type = key.toString();
                }
            } catch (UnsupportedOperationException ignored) {
                // menu type stays null
            }
            MsccCompanion.containerOpened(self, provider.getDisplayName().getString(), type);
        } catch (Throwable t) {
            MsccCompanion.debugOnce("container open", t);
        }
    }

    /** Game mode held before setGameMode runs, for reporting the change. */
    @Unique private GameType mscc$prevMode;

    @Inject(method = "setGameMode", at = @At("HEAD"))
    private void mscc$beforeGameMode(GameType mode, CallbackInfoReturnable<Boolean> cir) {
        // Not guarded on active(), so the previous mode is always current when the RETURN hook
        // reads it.
        mscc$prevMode = ((ServerPlayer) (Object) this).gameMode();
    }

    @Inject(method = "setGameMode", at = @At("RETURN"))
    private void mscc$afterGameMode(GameType mode, CallbackInfoReturnable<Boolean> cir) {
        // A false return means no mode change took place, so nothing is reported.
        if (!MsccCompanion.active() || !cir.getReturnValueZ()) return;
        try {
            MsccCompanion.gameModeChanged((ServerPlayer) (Object) this,
                    mscc$prevMode == null ? "" : mscc$prevMode.getName(), mode.getName());
        } catch (Throwable t) {
            MsccCompanion.debugOnce("gamemode", t);
        }
    }
}
