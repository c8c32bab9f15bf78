/*
 * Reports the player and reason to MsccCompanion.kicked from the head of
 * disconnect(DisconnectionDetails) on the common packet listener, so the report is made before the
 * disconnect is processed. The type check skips any listener that is not the game listener.
 */
package com.quaranex.companion.mixin;

import com.quaranex.companion.MsccCompanion;

import net.minecraft.network.DisconnectionDetails;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures a server-initiated kick before the disconnect is processed: a player's game
 * connection closed through {@code disconnect(DisconnectionDetails)} is reported with its reason.
 */
@Mixin(ServerCommonPacketListenerImpl.class)
public abstract class ServerCommonPacketListenerImplMixin {

    @Inject(method = "disconnect(Lnet/minecraft/network/DisconnectionDetails;)V", at = @At("HEAD"))
    private void mscc$onDisconnect(DisconnectionDetails details, CallbackInfo ci) {
        if (!MsccCompanion.active()) return;
        // A game listener whose player field is still null has no player to report.
        if (!((Object) this instanceof ServerGamePacketListenerImpl game) || game.player == null) return;
        // Any exception goes to debugOnce instead, so the disconnect itself always goes ahead.
        try {
            MsccCompanion.kicked(game.player, details.reason());
        } catch (Throwable t) {
            MsccCompanion.debugOnce("kick", t);
        }
    }
}
