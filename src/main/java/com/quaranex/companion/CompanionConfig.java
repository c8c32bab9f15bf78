/*
 * Reads a JSON file from the given directory into an immutable record: an HTTP(S) endpoint, a
 * server id, a token and a movement flag. load logs a warning and returns null when the file is
 * absent or unreadable, the JSON is not an object, a required string is missing or blank, or the
 * endpoint scheme is not http or https; the caller treats null as staying idle.
 */
package com.quaranex.companion;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The companion config, read from {@code mscc-companion.json} in the server's config directory.
 */
public record CompanionConfig(URI endpoint, String serverId, String token, boolean trackMovement) {

    public static final String FILE_NAME = "mscc-companion.json";

    /** Loads the config, or returns null (and warns) when it is missing/invalid - the companion then stays idle. */
    public static CompanionConfig load(Path configDir) {
        Path file = configDir.resolve(FILE_NAME);
        if (!Files.isRegularFile(file)) {
            MsccCompanion.LOG.warn("[MSCC Companion] {} not found; the companion stays idle. Install it from Minecraft Server Control Center.", file);
            return null;
        }
        try {
            // A top-level array or primitive makes getAsJsonObject throw, and the catch below
            // turns that into null.
            JsonObject o = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            String endpoint = str(o, "endpoint");
            String serverId = str(o, "serverId");
            String token = str(o, "token");
            if (endpoint == null || serverId == null || token == null) {
                MsccCompanion.LOG.warn("[MSCC Companion] {} is missing endpoint, serverId or token; the companion stays idle.", file);
                return null;
            }
            // A malformed endpoint makes URI.create throw IllegalArgumentException, which the
            // catch also handles.
            URI uri = URI.create(endpoint);
            String host = uri.getHost();
            // A scheme-less URI has a null scheme, which fails both checks and is rejected.
            if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
                MsccCompanion.LOG.warn("[MSCC Companion] endpoint must be http(s): {}", endpoint);
                return null;
            }
            // This check only warns, so a remote or host-less endpoint is still accepted.
            if (host == null || (!host.equals("127.0.0.1") && !host.equals("localhost") && !host.equals("[::1]") && !host.equals("::1"))) {
                MsccCompanion.LOG.warn("[MSCC Companion] endpoint {} is not on this machine; it will still be used, but the app normally listens on 127.0.0.1 only.", endpoint);
            }
            JsonElement tm = o.get("trackMovement");
            // A missing or non-primitive value gives false, and so does a non-boolean string such
            // as "yes"; the string "true" gives true.
            boolean trackMovement = tm != null && tm.isJsonPrimitive() && tm.getAsBoolean();
            return new CompanionConfig(uri, serverId, token, trackMovement);
        } catch (Exception e) {
            MsccCompanion.LOG.warn("[MSCC Companion] Could not read {}: {}; the companion stays idle.", file, e.toString());
            return null;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Numbers come back as their text, and whitespace-only values become null, so they count
        // as missing.
        if (e == null || !e.isJsonPrimitive()) return null;
        String s = e.getAsString().trim();
        return s.isEmpty() ? null : s;
    }
}
