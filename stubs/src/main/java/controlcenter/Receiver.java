// Stand-in for the control-center app: takes the companion's batches over HTTP on 127.0.0.1 and prints them.
// Usage: Receiver <port> <token>
package controlcenter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Receiver {
    /** Every batch accepted, oldest first. */
    public final List<JsonObject> batches = new CopyOnWriteArrayList<>();
    private final HttpServer http;

    public Receiver(int port, String token) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int code = 204;
            if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) code = 401;
            else try {
                JsonObject batch = JsonParser.parseString(body).getAsJsonObject();
                print(batch);
                batches.add(batch);
            } catch (RuntimeException e) {
                code = 400;
            }
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    private static void print(JsonObject batch) {
        System.out.println("Batch from " + batch.get("serverId") + ":");
        if (batch.has("events")) for (JsonElement e : batch.getAsJsonArray("events")) System.out.println("  event " + e);
        System.out.println("  players " + batch.get("players"));
        System.out.println("  metrics " + batch.get("metrics"));
    }

    public static void main(String[] args) throws IOException {
        Receiver receiver = new Receiver(Integer.parseInt(args[0]), args[1]);
        System.out.println("Control center stand-in listening on http://127.0.0.1:" + receiver.port() + "/");
    }
}
