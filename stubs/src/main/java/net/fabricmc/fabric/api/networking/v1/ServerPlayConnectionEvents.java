// Stand-in for Fabric API's ServerPlayConnectionEvents, fired by the stand-in ServerGamePacketListenerImpl.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * Fabric API also has INIT and JOIN events.
 */
public final class ServerPlayConnectionEvents {
    public static final Event<Disconnect> DISCONNECT = new Event<>(Disconnect.class);

    public interface Disconnect { void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server); }
}
