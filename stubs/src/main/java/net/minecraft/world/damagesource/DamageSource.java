// Stand-in for Minecraft's DamageSource.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class DamageSource {
    private final String msgId;

    public DamageSource(String msgId) { this.msgId = msgId; }

    public String getMsgId() { return msgId; }

    /**
     * The game builds a translated death.attack message from the msgId; this returns fixed English
     * text.
     */
    public Component getLocalizedDeathMessage(LivingEntity victim) {
        return Component.literal(victim.getName().getString() + " died from " + msgId);
    }
}
