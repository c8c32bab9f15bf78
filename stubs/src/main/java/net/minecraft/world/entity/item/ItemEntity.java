// Stand-in for Minecraft's ItemEntity: a stack on the ground.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;
    private int age;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = item;
    }

    public ItemStack getItem() { return item; }
    public int getAge() { return age; }

    /** The player's inventory absorbs what it has room for; the entity goes once it is empty. */
    public void playerTouch(Player player) {
        int count = item.getCount(), taken = Math.min(count, player.inventoryRoom);
        // There is no pickup delay or owner check here, unlike the game.
        if (taken <= 0) return;
        player.inventoryRoom -= taken;
        item.shrink(taken);
        player.take(this, count);
        if (item.isEmpty()) discard();
    }
}
