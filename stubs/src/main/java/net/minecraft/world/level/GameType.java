// Stand-in for Minecraft's GameType.
package net.minecraft.world.level;

import java.util.Locale;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public String getName() { return name().toLowerCase(Locale.ROOT); }
}
