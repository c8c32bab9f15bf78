// Stand-in for Minecraft's PlayerList. Fires Fabric API's chat and respawn events where the game does.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public void placeNewPlayer(ServerPlayer player) {
        player.connection = new ServerGamePacketListenerImpl(server, player);
        players.add(player);
        player.level().addFreshEntity(player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
        player.discard();
    }

    public void removeAll() {
        for (ServerPlayer p : List.copyOf(players)) p.connection.disconnect(Component.literal("Server closed"));
    }

    /** A new player object at the overworld spawn takes the old one's place; alive is true when leaving the End. */
    public ServerPlayer respawn(ServerPlayer player, boolean alive) {
        ServerPlayer fresh = new ServerPlayer(server, server.overworld(), player.getGameProfile());
        fresh.connection = player.connection;
        fresh.connection.player = fresh;
        // The fresh player always goes to the overworld, ignoring any bed or anchor, unlike the
        // game.
        players.set(players.indexOf(player), fresh);
        player.discard();
        fresh.level().addFreshEntity(fresh);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(player, fresh, alive);
        return fresh;
    }

    public void broadcastChatMessage(PlayerChatMessage message, ServerPlayer sender, ChatType.Bound bound) {
        // Only fires the event; no player is sent the message, unlike the game.
        ServerMessageEvents.CHAT_MESSAGE.invoker().onChatMessage(message, sender, bound);
    }
}
