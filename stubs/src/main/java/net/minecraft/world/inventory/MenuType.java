// Stand-in for Minecraft's MenuType.
package net.minecraft.world.inventory;

import net.minecraft.core.registries.BuiltInRegistries;

public final class MenuType {
    public static final MenuType CRAFTING = BuiltInRegistries.MENU.register("crafting", new MenuType());
}
