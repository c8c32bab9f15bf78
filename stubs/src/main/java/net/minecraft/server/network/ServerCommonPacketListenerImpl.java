// Stand-in for Minecraft's ServerCommonPacketListenerImpl: a connection's latency and its closing.
package net.minecraft.server.network;

import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public abstract class ServerCommonPacketListenerImpl {
    protected final MinecraftServer server;
    private int latency;

    protected ServerCommonPacketListenerImpl(MinecraftServer server) { this.server = server; }

    public int latency() { return latency; }

    /** A keep-alive answered; the latency is smoothed as the game does. */
    public void handleKeepAlive(long sentMillis) { latency = (latency * 3 + (int) (System.currentTimeMillis() - sentMillis)) / 4; }

    public void disconnect(Component reason) { disconnect(new DisconnectionDetails(reason)); }

    /**
     * Calls onDisconnect directly, with no disconnect packet sent and no connection closed, unlike
     * the game.
     */
    public void disconnect(DisconnectionDetails details) { onDisconnect(details); }

    public abstract void onDisconnect(DisconnectionDetails details);
}
