// Stand-in for Fabric API's ServerEntityLevelChangeEvents, fired by the stand-in ServerPlayer.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class ServerEntityLevelChangeEvents {
    public static final Event<AfterPlayerChange> AFTER_PLAYER_CHANGE_LEVEL = new Event<>(AfterPlayerChange.class);

    public interface AfterPlayerChange { void afterChangeLevel(ServerPlayer player, ServerLevel origin, ServerLevel destination); }
}
