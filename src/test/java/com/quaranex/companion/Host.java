/*
 * A static block runs once per JVM. It opens a receiver with a fixed token, writes a config that
 * points the mod at it with movement tracking on, and initialises the loader. Each Host then
 * clears the shared batch list and starts its own server. Tests join players and tick. When they
 * read events, the server is stopped first, so its flush has delivered everything queued. log
 * captures System.err around an action.
 */
package com.quaranex.companion;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import controlcenter.Receiver;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The stand-in server with the mod loaded once per JVM, as the stand-in loader does, reporting to the
 * control-center stand-in. Each test starts a server of its own; its events are read after the stop flush.
 */
final class Host {
    static final Receiver RECEIVER;

    static {
        try {
            // Port 0 lets the OS pick a free port; the config written below embeds whatever port
            // it got.
            RECEIVER = new Receiver(0, "test-token");
            Path game = Files.createTempDirectory("mscc");
            Files.createDirectories(game.resolve("config"));
            // The config must be on disk before initServer runs, since that initialisation happens
            // only once in this JVM.
            Files.writeString(game.resolve("config/mscc-companion.json"), "{\"endpoint\": \"http://127.0.0.1:" + RECEIVER.port()
                    + "/companion\", \"serverId\": \"test-server\", \"token\": \"test-token\", \"trackMovement\": true}");
            StandInLoader.initServer(game);
        } catch (Exception e) {
            // A setup failure makes the class unusable; every later use of Host in this JVM then
            // fails with NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    final MinecraftServer server = new MinecraftServer();
    /**
     * Makes events stop the server only once, even when a test reads several event types.
     */
    private boolean stopped;

    Host() {
        // RECEIVER is static, so batches from an earlier test in this JVM would otherwise be
        // counted.
        RECEIVER.batches.clear();
        server.start();
    }

    /**
     * Each join gets a random UUID, so two players with the same name stay distinct.
     */
    ServerPlayer join(String name) { return join(new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), name))); }

    ServerPlayer join(ServerPlayer player) {
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    void tick(int ticks) { for (int i = 0; i < ticks; i++) server.tickServer(); }

    /** The first batch the reporter sends on its own, within one 5 s interval and some slack. */
    static JsonObject awaitBatch() throws InterruptedException {
        // 8 s covers one 5 s send interval plus slack. If nothing arrived, get(0) throws
        // IndexOutOfBoundsException and the test fails.
        long deadline = System.currentTimeMillis() + 8000;
        while (RECEIVER.batches.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100);
        return RECEIVER.batches.get(0);
    }

    /** Stops the server once; the stop flushes every event to the receiver. */
    List<JsonObject> events(String type) {
        // Events queued after the last interval reach the receiver only with the stop's flush, so
        // the stop must come before reading.
        if (!stopped) server.stopServer();
        stopped = true;
        List<JsonObject> found = new ArrayList<>();
        // Batches are scanned in arrival order, so events keep their order across batches.
        for (JsonObject batch : RECEIVER.batches)
            for (JsonElement e : batch.getAsJsonArray("events"))
                if (e.getAsJsonObject().get("type").getAsString().equals(type)) found.add(e.getAsJsonObject());
        return found;
    }

    /** Each event as "player detail {data}", with ' for ". */
    List<String> shown(String type) {
        // Example: player Alex, detail minecraft:stone and data {"x":4} show as Alex
        // minecraft:stone {'x':4}. Without data, both the part and its space are left out.
        return events(type).stream().map(e -> (e.get("player").getAsString() + " " + e.get("detail").getAsString()
                + (e.has("data") ? " " + e.get("data") : "")).replace('"', '\'')).toList();
    }

    List<String> details(String type) { return events(type).stream().map(e -> e.get("detail").getAsString()).toList(); }

    /** What the mod logs while the action runs. */
    static String log(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush is on, so every write lands in the buffer as it happens.
        System.setErr(new PrintStream(buffer, true));
        try {
            action.run();
        } finally {
            // Restored in finally, so a failing action never leaves System.err redirected for
            // later tests.
            System.setErr(err);
        }
        return buffer.toString();
    }
}
