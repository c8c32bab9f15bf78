// Stand-in for Minecraft's DisplayInfo.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

public class DisplayInfo {
    private final Component title;
    private final AdvancementType type;

    public DisplayInfo(Component title, AdvancementType type) {
        this.title = title;
        this.type = type;
    }

    public Component getTitle() { return title; }
    public AdvancementType getType() { return type; }
}
