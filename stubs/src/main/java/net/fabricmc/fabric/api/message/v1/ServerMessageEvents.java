// Stand-in for Fabric API's ServerMessageEvents, fired by the stand-in PlayerList.
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.level.ServerPlayer;

/**
 * Fabric API also has ALLOW_CHAT_MESSAGE and game and command message events.
 */
public final class ServerMessageEvents {
    public static final Event<ChatMessage> CHAT_MESSAGE = new Event<>(ChatMessage.class);

    public interface ChatMessage { void onChatMessage(PlayerChatMessage message, ServerPlayer sender, ChatType.Bound params); }
}
