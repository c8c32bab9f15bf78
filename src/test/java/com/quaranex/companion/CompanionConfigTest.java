/*
 * Checks how the companion reads its config file. One test starts a real server process with no
 * config file and expects a clean exit with the mod idle. The others write small JSON texts to a
 * temp directory and call CompanionConfig.load on them. They show which keys it requires, how it
 * trims and converts them, which endpoint schemes it accepts, when it warns about a host that is
 * not local, and how trackMovement is read. A rejected or unparseable file gives null instead of
 * an exception.
 */
package com.quaranex.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.impl.StandInLoader;

import org.junit.jupiter.api.Test;

class CompanionConfigTest {
    /** The README's start with no mscc-companion.json: the server runs and the mod stays idle. */
    @Test
    void serverWithoutConfigStaysIdle() throws Exception {
        Path game = Files.createTempDirectory("idle");
        // The agent path is wherever StandInLoader's class was loaded from, so the child JVM runs
        // that same loader as its Java agent.
        String agent = Path.of(StandInLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        // The child uses this JVM's own java binary and class path, with the fresh temp dir as
        // game directory, so no config file can exist. stderr is merged into stdout so one read
        // captures every log line.
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-javaagent:" + agent,
                "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main", game.toString()).redirectErrorStream(true).start();
        // Reading to end of stream blocks until the child closes its output, which lets it run to
        // exit without stalling on a full pipe; waitFor then returns at once.
        String out = new String(server.getInputStream().readAllBytes());
        // Exit code 0 is required; the captured output is the failure message of each assertion.
        assertEquals(0, server.waitFor(), out);
        assertTrue(out.contains("mscc-companion.json not found; the companion stays idle"), out);
        // No endpoint line means the reporter was never started.
        assertFalse(out.contains("Reporting to"), out);
    }

    /**
     * Each call gets its own directory and the exact file name load looks for, so calls never see
     * each other's file.
     */
    private static CompanionConfig load(String json) throws Exception {
        Path dir = Files.createTempDirectory("config");
        Files.writeString(dir.resolve(CompanionConfig.FILE_NAME), json);
        return CompanionConfig.load(dir);
    }

    @Test
    void keysMustBeSetAndEndpointHttp() throws Exception {
        // Spaces around the endpoint are trimmed, and a numeric serverId is accepted and returned
        // as the text "42".
        CompanionConfig c = load("{\"endpoint\": \" http://localhost:1/x \", \"serverId\": 42, \"token\": \"t\"}");
        assertEquals("http://localhost:1/x", c.endpoint().toString());
        assertEquals("42", c.serverId());
        // A blank token counts as unset, like the missing serverId on the next line.
        assertNull(load("{\"endpoint\": \"http://localhost:1/x\", \"serverId\": \"s\", \"token\": \"  \"}"));
        assertNull(load("{\"endpoint\": \"http://localhost:1/x\", \"token\": \"t\"}"));
        // In these cases only http and https endpoints pass: ftp and a value with no scheme both
        // give null.
        assertNull(load("{\"endpoint\": \"ftp://localhost:1/x\", \"serverId\": \"s\", \"token\": \"t\"}"));
        assertNull(load("{\"endpoint\": \"localhost/x\", \"serverId\": \"s\", \"token\": \"t\"}"));
        // Truncated JSON gives null rather than throwing.
        assertNull(load("{\"endpoint\": "));
    }

    @Test
    void remoteHostIsWarnedAboutButUsed() {
        // Host.log captures System.err while both loads run. Checked exceptions are rethrown as
        // AssertionError, since a Runnable cannot throw them.
        String log = Host.log(() -> {
            try {
                assertEquals("example.net", load("{\"endpoint\": \"https://example.net/x\", \"serverId\": \"s\", \"token\": \"t\"}").endpoint().getHost());
                // URI.getHost keeps the brackets of an IPv6 literal.
                assertEquals("[::1]", load("{\"endpoint\": \"http://[::1]:1/x\", \"serverId\": \"s\", \"token\": \"t\"}").endpoint().getHost());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // A remote host is only warned about, because the load above still returned it; the
        // loopback IPv6 address counts as this machine and draws no warning.
        assertTrue(log.contains("endpoint https://example.net/x is not on this machine"), log);
        assertFalse(log.contains("[::1]:1/x is not on this machine"), log);
    }

    @Test
    void trackMovementIsTrueOrTheTextTrue() throws Exception {
        String keys = "\"endpoint\": \"http://127.0.0.1:1/x\", \"serverId\": \"s\", \"token\": \"t\"";
        // Only JSON true or the string "true" turn it on; a number, an object or no key at all
        // leave it false.
        assertTrue(load("{" + keys + ", \"trackMovement\": true}").trackMovement());
        assertTrue(load("{" + keys + ", \"trackMovement\": \"true\"}").trackMovement());
        assertFalse(load("{" + keys + ", \"trackMovement\": 1}").trackMovement());
        assertFalse(load("{" + keys + ", \"trackMovement\": {}}").trackMovement());
        assertFalse(load("{" + keys + "}").trackMovement());
    }
}
