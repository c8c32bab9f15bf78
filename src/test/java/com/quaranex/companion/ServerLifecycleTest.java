/*
 * Checks the start and stop hooks and the periodic snapshot through Host. With the audit property
 * set, starting a server runs the mixin audit with no errors. Stopping sends a final snapshot that
 * holds the players online. Every hundred ticks a roster with pings and server metrics is taken
 * and reaches the next batch.
 */
package com.quaranex.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ServerLifecycleTest {
    /**
     * The newest batch, which after a stop is the one the stop flushed.
     */
    private static JsonObject lastBatch() { return Host.RECEIVER.batches.get(Host.RECEIVER.batches.size() - 1); }

    @Test
    void startRunsTheAuditAndStoppingSendsAFinalSnapshot() {
        // The property only needs to be set while the Host starts, so it is cleared in finally
        // right after, leaving other tests without the audit.
        System.setProperty("mscc.companion.audit", "true");
        // A one-element array lets the lambda hand the new Host out.
        Host[] host = new Host[1];
        String log;
        try {
            log = Host.log(() -> host[0] = new Host());
        } finally {
            System.clearProperty("mscc.companion.audit");
        }
        assertTrue(log.contains("Mixin audit finished."), log);
        assertFalse(log.contains("ERROR"), log);
        ServerPlayer alex = host[0].join("Alex");
        alex.connection.handleChat("bye");
        // No tick ran, so only the stop's own snapshot can hold Alex.
        assertEquals(List.of("bye"), host[0].details("chat"));
        assertEquals("Alex", lastBatch().getAsJsonArray("players").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    void rosterAndMetricsAreSnapshotEveryHundredTicks() throws Exception {
        Host host = new Host();
        ServerPlayer alex = host.join("Alex");
        // A keep-alive stamped 200 ms ago sets a latency, which is asserted to be at least 50
        // below.
        alex.connection.handleKeepAlive(System.currentTimeMillis() - 200);
        host.tick(100);
        JsonObject batch = Host.awaitBatch(), metrics = batch.getAsJsonObject("metrics");
        assertEquals("[{'name':'Alex','uuid':'" + alex.getStringUUID() + "','ping':" + alex.connection.latency() + "}]",
                batch.get("players").toString().replace('"', '\''));
        assertTrue(alex.connection.latency() >= 50);
        assertEquals(20.0, metrics.get("tps").getAsDouble());
        // One joined player and one chunk here give entity and chunk counts of 1.
        assertEquals(1, metrics.get("entities").getAsInt());
        assertEquals(1, metrics.get("chunks").getAsInt());
        assertTrue(metrics.has("mspt") && metrics.get("heapMaxMB").getAsLong() >= metrics.get("heapUsedMB").getAsLong(), metrics.toString());
        host.server.stopServer();
    }
}
