// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's chat, commands and disconnect.
package net.minecraft.server.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        super(server);
        this.player = player;
    }

    public void handleChat(String message) {
        // Broadcasts at once, with none of the game's signature, ordering or rate checks.
        server.getPlayerList().broadcastChatMessage(new PlayerChatMessage(message), player, new ChatType.Bound(player.getName()));
    }

    public void handleChatCommand(String command) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    @Override
    public void onDisconnect(DisconnectionDetails details) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, server);
        server.getPlayerList().remove(player);
    }
}
