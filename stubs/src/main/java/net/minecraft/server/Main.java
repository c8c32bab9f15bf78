// Stand-in for Minecraft's dedicated server main: loads the mods, starts, runs one short scripted session
// (a player joins, chats, runs a command, 120 ticks pass at 20 per second) and stops.
// Run with this jar as -javaagent; the first argument is the game dir holding config/.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.server.level.ServerPlayer;

public final class Main {
    public static void main(String[] args) throws Exception {
        StandInLoader.initServer(Path.of(args.length > 0 ? args[0] : "."));
        MinecraftServer server = new MinecraftServer();
        server.start();
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));
        ServerPlayer steve = new ServerPlayer(server, server.overworld(), new GameProfile(id, "Steve"));
        server.getPlayerList().placeNewPlayer(steve);
        steve.connection.handleChat("Hello from the stand-in server");
        steve.connection.handleChatCommand("gamemode creative");
        for (int i = 0; i < 120; i++) {
            server.tickServer();
            Thread.sleep(50);
        }
        server.stopServer();
    }
}
