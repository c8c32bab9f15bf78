// Stand-in for Minecraft's ResultSlot: the crafting output, counting what is taken from it.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ResultSlot {
    private final Player player;
    private int removeCount;
    private ItemStack item = ItemStack.EMPTY;

    public ResultSlot(Player player) { this.player = player; }

    public void set(ItemStack stack) { item = stack; }

    /** The player takes up to count items of the result. */
    public ItemStack safeTake(int count) {
        ItemStack taken = item.split(count);
        removeCount += taken.getCount();
        checkTakeAchievements(taken);
        return taken;
    }

    /**
     * Only resets the count; the game first runs the crafted-item callbacks and awards used
     * recipes.
     */
    protected void checkTakeAchievements(ItemStack carried) { removeCount = 0; }
}
