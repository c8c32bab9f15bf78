// Stand-in for Minecraft's Player: profile, hands, sneaking, open menu and free inventory room.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    /**
     * Starts null in this stub; in the game it starts as the player's inventory menu and returns
     * to it on close, so it is never null.
     */
    public AbstractContainerMenu containerMenu;
    /** Items the inventory can still take. */
    public int inventoryRoom = 36 * 64;
    private final GameProfile gameProfile;
    private ItemStack mainHand = ItemStack.EMPTY, offHand = ItemStack.EMPTY;
    private boolean shiftKeyDown;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        gameProfile = profile;
        setUUID(profile.id());
    }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override
    public Component getName() { return Component.literal(gameProfile.name()); }

    public abstract boolean isSpectator();

    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    public ItemStack getMainHandItem() { return mainHand; }
    public ItemStack getOffhandItem() { return offHand; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isSecondaryUseActive() { return shiftKeyDown; }

    /** The pickup animation sent to watchers; nothing watches here. */
    public void take(Entity entity, int count) {}
}
