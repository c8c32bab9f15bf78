/*
 * Sends each command a player runs to MsccCompanion.command, together with that player, from the
 * head of performCommand and so before the command executes. Commands from any other source are
 * skipped.
 */
package com.quaranex.companion.mixin;

import com.mojang.brigadier.ParseResults;
import com.quaranex.companion.MsccCompanion;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures every command a player runs, before it executes. Commands whose source is not a
 * player are ignored.
 */
@Mixin(Commands.class)
public abstract class CommandsMixin {

    @Inject(method = "performCommand", at = @At("HEAD"))
    private void mscc$onCommand(ParseResults<CommandSourceStack> parse, String command, CallbackInfo ci) {
        if (!MsccCompanion.active()) return;
        try {
            // getPlayer gives null when the source is not a player, such as the console, so the
            // null check skips those sources.
            ServerPlayer p = parse.getContext().getSource().getPlayer();
            if (p != null) MsccCompanion.command(p, command);
        } catch (Throwable t) {
            MsccCompanion.debugOnce("command", t);
        }
    }
}
