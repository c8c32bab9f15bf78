/*
 * Tests the Reporter's sending rules against a local HTTP server whose status each test sets. An
 * unacknowledged batch is resent and a rejected one is dropped. Failures back off to at most
 * twelve intervals apart. A full queue counts its drops, and shutdown still flushes. Send
 * intervals are run by calling the private tick method through reflection, with no waiting. One
 * test uses Host instead, to see a real batch with the token arrive on its own schedule.
 */
package com.quaranex.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ReporterTest {
    /** Every request's body; each is answered with status. */
    private final List<JsonObject> bodies = new CopyOnWriteArrayList<>();
    /**
     * volatile because the server's handler thread reads what the test thread writes.
     */
    private volatile int status = 200;
    private HttpServer control;

    private Reporter reporter() throws Exception {
        // Bound to loopback on port 0, so each test gets a free port, which is read back for the
        // endpoint.
        control = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        control.createContext("/", exchange -> {
            bodies.add(JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
            // -1 means the response has no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        control.start();
        return new Reporter(new CompanionConfig(URI.create("http://127.0.0.1:" + control.getAddress().getPort() + "/"), "s", "t", false));
    }

    @AfterEach
    void stopControl() { if (control != null) control.stop(0); }

    /** One send interval, as the sender thread runs it. */
    private static void tick(Reporter reporter) throws Exception {
        // Reflection runs one interval at once instead of waiting the 5 s the sender thread waits.
        Method tick = Reporter.class.getDeclaredMethod("tick");
        tick.setAccessible(true);
        tick.invoke(reporter);
    }

    private static JsonObject event(String detail) {
        JsonObject e = new JsonObject();
        e.addProperty("detail", detail);
        return e;
    }

    private int sentEvents(int request) { return bodies.get(request).getAsJsonArray("events").size(); }

    @Test
    void batchIsPostedEveryFiveSecondsWithTheToken() throws Exception {
        Host host = new Host();
        ServerPlayer alex = host.join("Alex");
        alex.connection.handleChat("hello");
        // The stand-in control center accepts only "Bearer test-token".
        JsonObject batch = Host.awaitBatch();
        assertEquals("test-server", batch.get("serverId").getAsString());
        assertEquals("hello", batch.getAsJsonArray("events").get(0).getAsJsonObject().get("detail").getAsString());
        assertTrue(batch.has("players") && batch.has("metrics"), batch.toString());
        // Stopped here because this test never calls events, which would stop it.
        host.server.stopServer();
    }

    @Test
    void unacknowledgedBatchIsResentAndRejectedOneDropped() throws Exception {
        Reporter reporter = reporter();
        // Traced: a fails with 503 and is resent at the next interval (1, 1). b gets 400 and is
        // dropped, not resent, so the last interval posts an empty batch (1, 0).
        reporter.offer(event("a"));
        status = 503;
        tick(reporter);
        status = 200;
        tick(reporter);
        reporter.offer(event("b"));
        status = 400;
        tick(reporter);
        status = 200;
        tick(reporter);
        List<Integer> sent = new ArrayList<>();
        for (int i = 0; i < bodies.size(); i++) sent.add(sentEvents(i));
        assertEquals(List.of(1, 1, 1, 0), sent);
        assertEquals("s", bodies.get(0).get("serverId").getAsString());
    }

    @Test
    void failuresBackOffUpToTwelveIntervals() throws Exception {
        Reporter reporter = reporter();
        status = 503;
        List<Integer> attempts = new ArrayList<>();
        // With 503 every time, attempts fall at intervals 1, 2, 4, 8 and 16, so the gap doubles
        // until it stays at 12: 28, then 40.
        for (int t = 1; t <= 40; t++) {
            int before = bodies.size();
            tick(reporter);
            if (bodies.size() > before) attempts.add(t);
        }
        assertEquals(List.of(1, 2, 4, 8, 16, 28, 40), attempts);
    }

    @Test
    void fullQueueDropsAreCountedAndShutdownFlushes() throws Exception {
        Reporter reporter = reporter();
        // <= makes QUEUE_CAPACITY + 1 offers, so exactly one is dropped.
        for (int i = 0; i <= Reporter.QUEUE_CAPACITY; i++) reporter.offer(event("e" + i));
        // Shutdown is called with no tick before it, so the first request recorded is the
        // shutdown's flush.
        String log = Host.log(reporter::shutdown);
        assertTrue(log.contains("1 events were dropped while the queue was full"), log);
        assertEquals(2000, sentEvents(0));
    }
}
