// Stand-in for Minecraft's AbstractContainerMenu.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    public final int containerId;
    private final MenuType menuType;

    protected AbstractContainerMenu(MenuType menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }
}
