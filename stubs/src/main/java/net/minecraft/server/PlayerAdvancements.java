// Stand-in for Minecraft's PlayerAdvancements: progress per advancement, kept in memory.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

/**
 * award only records progress here; Minecraft's also grants rewards and announces completion.
 */
public class PlayerAdvancements {
    private ServerPlayer player;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) { this.player = player; }

    public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        return progress.computeIfAbsent(holder, h -> new AdvancementProgress(h.value().requirements()));
    }

    /** True when the criterion was newly granted. */
    public boolean award(AdvancementHolder holder, String criterion) { return getOrStartProgress(holder).grantProgress(criterion); }
}
