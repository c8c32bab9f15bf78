// Stand-in for Minecraft's CommandSourceStack.
package net.minecraft.commands;

import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) { this.player = player; }

    /** Null when the source is not a player, such as the console. */
    public ServerPlayer getPlayer() { return player; }
}
