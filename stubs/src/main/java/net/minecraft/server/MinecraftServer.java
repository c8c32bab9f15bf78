// Stand-in for Minecraft's dedicated server: three levels, a player list and a tick counter. It fires
// Fabric API's lifecycle and tick events where the game does. Ticks are driven by the caller.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ServerTickRateManager tickRateManager = new ServerTickRateManager();
    private int tickCount;
    private long tickNanos;
    private volatile boolean running;

    public MinecraftServer() {
        for (ResourceKey<Level> key : new ResourceKey[]{Level.OVERWORLD, Level.NETHER, Level.END}) levels.put(key, new ServerLevel(key));
    }

    public void start() {
        running = true;
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /**
     * Fires only END_SERVER_TICK and times just its listeners; the game also fires
     * START_SERVER_TICK and ticks its levels and players.
     */
    public void tickServer() {
        long start = System.nanoTime();
        tickCount++;
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        tickNanos += System.nanoTime() - start;
    }

    /** Ends the run; the server stops after the tick in progress. */
    public void halt() { running = false; }

    public void stopServer() {
        halt();
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        playerList.removeAll();
    }

    public boolean isRunning() { return running; }
    public int getTickCount() { return tickCount; }
    /**
     * Averaged over all ticks since start; Minecraft averages over at most the last 100.
     */
    public long getAverageTickTimeNanos() { return tickCount == 0 ? 0 : tickNanos / tickCount; }
    public ServerTickRateManager tickRateManager() { return tickRateManager; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(null); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
}
