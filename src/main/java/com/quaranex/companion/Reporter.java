package com.quaranex.companion;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Buffers events from any thread into a bounded queue and ships them to the control center
 * in periodic batches over HTTP. A dedicated daemon thread does all network I/O, so the
 * server thread never blocks on a packet.
 *
 * Delivery semantics: an un-acknowledged batch is retained and re-sent on the next tick.
 * A failed delivery backs off exponentially instead of hammering an unreachable endpoint.
 */
public final class Reporter {

    /** Bounded capacity; when full, new events are dropped and counted rather than the server stalled. */
    public static final int QUEUE_CAPACITY = 5000;

    /** Max events shipped in one batch. */
    private static final int MAX_EVENTS_PER_BATCH = 2000;

    private static final long INTERVAL_SECONDS = 5;
    private static final Duration TIMEOUT = Duration.ofSeconds(3);

    /** Cap on the retry backoff, in send intervals. */
    private static final int MAX_BACKOFF_CYCLES = 12;

    private final CompanionConfig config;
    private final BlockingQueue<JsonObject> queue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
    private final AtomicLong dropped = new AtomicLong();
    private final HttpClient http;
    private final ScheduledExecutorService exec;

    private volatile JsonArray players = new JsonArray();
    private volatile JsonObject metrics = null;

    /** Events already pulled off the queue but not yet acknowledged — re-sent until they are. */
    private final List<JsonObject> inflight = new ArrayList<>();

    // Backoff + log state — only ever touched from the sender thread.
    private int failures = 0;
    private int skipCycles = 0;
    private boolean failureLogged = false;
    private long sentBatches = 0;

    public Reporter(CompanionConfig config) {
        this.config = config;
        this.exec = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "MSCC-Companion-Sender");
            // Daemon, so a pending send never keeps the JVM alive at exit.
            t.setDaemon(true);
            return t;
        });
        this.http = HttpClient.newBuilder()
                .connectTimeout(TIMEOUT)
                .version(HttpClient.Version.HTTP_1_1)
                .build();
    }

    public void start() {
        // Fixed delay, not fixed rate: a slow send of up to the 3 s timeout pushes the next tick
        // back instead of queuing runs.
        exec.scheduleWithFixedDelay(this::tick, INTERVAL_SECONDS, INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    /** Enqueue an event; called from the server thread. Drops silently if the queue is full. */
    public void offer(JsonObject event) {
        if (!queue.offer(event)) {
            dropped.incrementAndGet();
        }
    }

    /** Latest roster + metrics, snapshotted on the server thread and shipped each heartbeat. */
    public void setSnapshot(JsonArray players, JsonObject metrics) {
        this.players = players;
        this.metrics = metrics;
    }

    /** Give the sender a brief chance to flush buffered events, then release the thread. */
    public void shutdown() {
        try {
            // The flush is submitted to the sender executor, so inflight and the backoff fields
            // stay confined to that one thread. The wait is the 3 s request timeout plus 1 s.
            exec.submit(() -> {
                skipCycles = 0; // honour the flush attempt rather than waiting on backoff
                tick();
            }).get(TIMEOUT.toMillis() + 1000, TimeUnit.MILLISECONDS);
        } catch (Exception ignored) {
            // best-effort flush only
        }
        // Interrupts a send still blocked after the wait above.
        exec.shutdownNow();
    }

    private void tick() {
        try {
            // Honour the backoff ticks first; a failed batch stays in inflight meanwhile.
            if (skipCycles > 0) {
                skipCycles--;
                return;
            }

            // Keep any un-acknowledged batch; only top the batch up from the queue, bounded.
            JsonObject e;
            // The size check comes before poll, so no event is taken off the queue unless it fits.
            // A retained batch is only topped up, and the batch never grows past
            // MAX_EVENTS_PER_BATCH here.
            while (inflight.size() < MAX_EVENTS_PER_BATCH && (e = queue.poll()) != null) {
                inflight.add(e);
            }

            JsonObject body = new JsonObject();
            body.addProperty("serverId", config.serverId());

            JsonArray events = new JsonArray();
            for (JsonObject ev : inflight) events.add(ev);
            body.add("events", events);

            body.add("players", players);
            // Read the volatile field once, so the null check and the add see the same object even
            // if setSnapshot runs concurrently.
            JsonObject snapshot = metrics;
            if (snapshot != null) body.add("metrics", snapshot);

            HttpRequest req = HttpRequest.newBuilder(config.endpoint())
                    .timeout(TIMEOUT)
                    .header("Content-Type", "application/json")
                    .header("Authorization", "Bearer " + config.token())
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8))
                    .build();

            HttpResponse<String> res = http.send(req, HttpResponse.BodyHandlers.ofString());
            int code = res.statusCode();
            if (code >= 200 && code < 300) {
                inflight.clear(); // acknowledged — safe to drop
                sentBatches++;
                if (failureLogged) {
                    MsccCompanion.LOG.info("[MSCC Companion] Connected to the control center again.");
                } else if (sentBatches == 1) {
                    MsccCompanion.LOG.info("[MSCC Companion] Connected to the control center at {}.", config.endpoint());
                }
                failures = 0;
                failureLogged = false;
                // The drop counter is reset only after a successful send, so drops during an
                // outage are reported once, when the connection returns.
                long droppedCount = dropped.getAndSet(0);
                if (droppedCount > 0) {
                    MsccCompanion.LOG.warn("[MSCC Companion] {} events were dropped while the queue was full.", droppedCount);
                }
            } else if (code == 400 || code == 413) {
                // The server rejected this exact batch as malformed or too large; retrying it can
                // never succeed, so drop it — otherwise it wedges every tick forever.
                inflight.clear();
                fail("the control center rejected a batch (HTTP " + code + ")");
            } else {
                // Transient: keep the batch and retry it on the next tick.
                fail("HTTP " + code + (code == 401 ? " (token mismatch; reinstall the companion from the app)" : ""));
            }
        } catch (InterruptedException ie) {
            // Restores the interrupt flag without calling fail, so an interrupt from shutdownNow
            // is not counted as a delivery failure.
            Thread.currentThread().interrupt();
        } catch (Throwable t) {
            // Catches everything because an exception escaping a scheduleWithFixedDelay task
            // cancels all later runs. Any failure becomes a backoff instead.
            fail(t.getClass().getSimpleName() + (t.getMessage() != null ? ": " + t.getMessage() : ""));
        }
    }

    /** Log the first failure, then back off exponentially (in send intervals) so an unreachable endpoint is left alone. */
    private void fail(String why) {
        failures++;
        if (!failureLogged) {
            MsccCompanion.LOG.warn("[MSCC Companion] Could not reach the control center at {} ({}). Will keep retrying quietly.",
                    config.endpoint(), why);
            failureLogged = true;
        }
        // Backoff in ticks to skip after a failure. The exponent is clamped at 4 and the result
        // capped at 12, so consecutive failures 1, 2, 3, 4 and 5+ skip 0, 1, 3, 7 and 11 ticks. At
        // 5 s per tick, that is at most one attempt per minute.
        skipCycles = Math.min(MAX_BACKOFF_CYCLES, 1 << Math.min(failures - 1, 4)) - 1;
    }
}
