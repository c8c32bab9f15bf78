// Stand-in for Fabric API's ServerLivingEntityEvents, fired by the stand-in LivingEntity.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
    public static final Event<AllowDeath> ALLOW_DEATH = new Event<>(AllowDeath.class);
    public static final Event<AfterDeath> AFTER_DEATH = new Event<>(AfterDeath.class);

    public interface AllowDeath { boolean allowDeath(LivingEntity entity, DamageSource source, float amount); }

    public interface AfterDeath { void afterDeath(LivingEntity entity, DamageSource source); }
}
