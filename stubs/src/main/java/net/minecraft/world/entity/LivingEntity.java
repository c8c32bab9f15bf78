// Stand-in for Minecraft's LivingEntity: health, and the death that Fabric API's events wrap.
package net.minecraft.world.entity;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final CombatTracker combatTracker = new CombatTracker(this);
    private float health = 20.0F;

    protected LivingEntity(EntityType type, Level level) { super(type, level); }

    public CombatTracker getCombatTracker() { return combatTracker; }
    public boolean isDeadOrDying() { return health <= 0; }

    public boolean hurtServer(DamageSource source, float amount) {
        if (isDeadOrDying()) return false;
        combatTracker.recordDamage(source);
        health -= amount;
        if (isDeadOrDying()) {
            // A vetoed death leaves the entity at one health point.
            if (!ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) health = 1.0F;
            else ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        }
        return true;
    }
}
