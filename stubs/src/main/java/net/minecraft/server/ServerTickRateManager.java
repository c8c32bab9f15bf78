// Stand-in for Minecraft's ServerTickRateManager.
package net.minecraft.server;

public class ServerTickRateManager {
    /**
     * Fixed here; Minecraft's /tick rate command changes it.
     */
    private float tickrate = 20.0F;

    public float tickrate() { return tickrate; }
}
