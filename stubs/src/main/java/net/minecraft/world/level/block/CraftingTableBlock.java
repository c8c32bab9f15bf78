// Stand-in for Minecraft's CraftingTableBlock: opens a crafting menu.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class CraftingTableBlock extends Block {
    @Override
    public MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        return new MenuProvider() {
            @Override public Component getDisplayName() { return Component.literal("Crafting"); }
            // The menu has the crafting type but no slots or recipe logic, unlike the game's
            // crafting menu.
            @Override public AbstractContainerMenu createMenu(int id, Player player) { return new AbstractContainerMenu(MenuType.CRAFTING, id) {}; }
        };
    }
}
