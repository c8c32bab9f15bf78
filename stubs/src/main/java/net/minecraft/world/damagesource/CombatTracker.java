// Stand-in for Minecraft's CombatTracker: the last damage decides the death message.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class CombatTracker {
    private final LivingEntity mob;
    private DamageSource last;

    public CombatTracker(LivingEntity mob) { this.mob = mob; }

    /**
     * Keeps only the latest source, where the game keeps a list of combat entries.
     */
    public void recordDamage(DamageSource source) { last = source; }

    public Component getDeathMessage() {
        return last != null ? last.getLocalizedDeathMessage(mob) : Component.literal(mob.getName().getString() + " died");
    }
}
