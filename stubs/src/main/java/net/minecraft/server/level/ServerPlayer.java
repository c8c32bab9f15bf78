// Stand-in for Minecraft's ServerPlayer. Its using, breaking and teleporting fire Fabric API's events
// where the game does; drop, openMenu and setGameMode do the plain work their results need.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    private GameType gameMode = GameType.SURVIVAL;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public PlayerAdvancements getAdvancements() { return advancements; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this); }
    public GameType gameMode() { return gameMode; }

    @Override
    public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    /** False when the player is already in that mode. */
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        return true;
    }

    /**
     * Both flags are ignored here; Minecraft's drop uses them, and it also gives the item motion
     * and a pickup delay.
     */
    public ItemEntity drop(ItemStack stack, boolean randomly, boolean thrownFromHand) {
        if (stack.isEmpty()) return null;
        ItemEntity entity = new ItemEntity(level(), getX(), getY() + 1.3, getZ(), stack);
        level().addFreshEntity(entity);
        return entity;
    }

    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        // The id counts up without end; Minecraft's counter wraps from 100 to 1, and it closes any
        // open menu first.
        AbstractContainerMenu menu = provider.createMenu(++containerCounter, this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    public boolean destroyBlock(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        if (state.isAir()) return false;
        level().setBlock(pos, Blocks.AIR.defaultBlockState());
        // The block entity is always null, nothing drops and no BEFORE event fires; in the game,
        // BEFORE can cancel the break.
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level(), this, pos, state, null);
        return true;
    }

    /** A right click on a block: callbacks first, then the block's menu, then placing the held block. */
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(this, level(), hand, hit);
        if (result != InteractionResult.PASS) return result;
        ItemStack stack = getItemInHand(hand);
        if (!isSecondaryUseActive() || stack.isEmpty()) {
            MenuProvider menu = level().getBlockState(hit.getBlockPos()).getMenuProvider(level(), hit.getBlockPos());
            if (menu != null) return openMenu(menu).isPresent() ? InteractionResult.CONSUME : InteractionResult.PASS;
        }
        return stack.getItem() instanceof BlockItem item ? item.place(new BlockPlaceContext(this, hand, hit)) : InteractionResult.PASS;
    }

    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        // Only the callbacks run; when they pass, Minecraft goes on to the entity's own
        // interaction.
        return UseEntityCallback.EVENT.invoker().interact(this, level(), hand, entity, null);
    }

    public void teleportTo(ServerLevel destination, double x, double y, double z) {
        ServerLevel origin = level();
        setPos(x, y, z);
        if (destination == origin) return;
        setLevel(destination);
        destination.addFreshEntity(this);
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.invoker().afterChangeLevel(this, origin, destination);
    }
}
