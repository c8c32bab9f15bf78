/*
 * Fires the Fabric API callbacks the mod registers through the game's own methods and checks the
 * events that result: chat, death, respawn, dimension, block and entity interactions, movement and
 * logout. Each test gets a fresh server with Alex joined. Reading events stops that server and
 * flushes anything queued. Several tests tick the server to show per-tick rules: a repeated entity
 * use is collapsed, level changes right after a respawn are not reported on their own, and
 * movement is measured from a per-player baseline.
 */
package com.quaranex.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;

import org.junit.jupiter.api.Test;

/** The Fabric API events the mod registers on, as the stand-in game fires them. */
class PlayerEventsTest {
    private final Host host = new Host();
    private final ServerPlayer alex = host.join("Alex");

    private BlockHitResult block(Block block, int x, int y, int z) {
        // Sets the block at x,y,z in Alex's level and returns a hit on it for use calls.
        BlockPos pos = new BlockPos(x, y, z);
        alex.level().setBlock(pos, block.defaultBlockState());
        return new BlockHitResult(pos);
    }

    /**
     * The villager stands at 2.04,64,5, which the event shows as x 2.0, rounded to one decimal.
     */
    private Entity villager(String name) {
        Entity villager = new Entity(EntityType.VILLAGER, alex.level());
        villager.setPos(2.04, 64, 5);
        villager.setCustomName(Component.literal(name));
        return villager;
    }

    private ServerLevel level(net.minecraft.resources.ResourceKey<Level> key) { return host.server.getLevel(key); }

    @Test
    void chatIsReportedAndCutAt500() {
        alex.connection.handleChat("hello");
        alex.connection.handleChat("x".repeat(800));
        // The 800 x's are cut to the first 500; short text passes unchanged.
        assertEquals(List.of("Alex hello", "Alex " + "x".repeat(500)), host.shown("chat"));
    }

    @Test
    void deathIsReportedWithTheCombatMessage() {
        alex.setPos(1.25, 64, -3.5);
        // 25 damage is fatal here. The x of 1.25 shows as 1.3, and the detail is the combat
        // message, with cause fall in the data.
        alex.hurtServer(new DamageSource("fall"), 25);
        assertTrue(alex.isDeadOrDying());
        assertEquals(List.of("Alex Alex died from fall {'x':1.3,'y':64.0,'z':-3.5,'dimension':'minecraft:overworld','cause':'fall'}"),
                host.shown("death"));
    }

    @Test
    void deathMessageFallsBackToTheSourceThenToDied() {
        // Bo's combat tracker throws, so the damage source's death message is used. Cy's source
        // throws too, leaving just "died" after the name.
        ServerPlayer bo = host.join(new ServerPlayer(host.server, host.server.overworld(), new GameProfile(UUID.randomUUID(), "Bo")) {
            @Override
            public CombatTracker getCombatTracker() { throw new IllegalStateException("no tracker"); }
        });
        bo.hurtServer(new DamageSource("magic"), 25);
        host.join("Cy").hurtServer(new DamageSource("magic") {
            @Override
            public Component getLocalizedDeathMessage(LivingEntity victim) { throw new IllegalStateException("no message"); }
        }, 25);
        assertEquals(List.of("Bo died from magic", "Cy died"), host.details("death"));
    }

    @Test
    void respawnAfterDeathIsReported() {
        alex.hurtServer(new DamageSource("lava"), 25);
        // The respawn after a death is reported with the new level's id as detail, at 0,0,0 here.
        host.server.getPlayerList().respawn(alex, false);
        assertEquals(List.of("Alex minecraft:overworld {'x':0.0,'y':0.0,'z':0.0,'dimension':'minecraft:overworld'}"), host.shown("respawn"));
    }

    @Test
    void dimensionChangeIsReported() {
        alex.teleportTo(level(Level.NETHER), 8, 70, 8);
        assertEquals(List.of("Alex minecraft:overworld -> minecraft:the_nether {'x':8.0,'y':70.0,'z':8.0,"
                + "'dimension':'minecraft:the_nether','from':'minecraft:overworld','to':'minecraft:the_nether'}"), host.shown("dimension"));
    }

    @Test
    void levelChangesInTheRespawnTickAndTheNextAreLeftToTheRespawn() {
        // Traced: the End teleport reports overworld -> the_end, and the respawn reports the_end
        // -> overworld but no respawn event. The Nether trip in the respawn tick and the Overworld
        // trip one tick later go unreported. The Nether trip two ticks after the respawn is
        // reported.
        alex.teleportTo(level(Level.END), 0, 64, 0);
        host.tick(5);
        ServerPlayer back = host.server.getPlayerList().respawn(alex, true);
        back.teleportTo(level(Level.NETHER), 0, 64, 0);
        host.tick(1);
        back.teleportTo(level(Level.OVERWORLD), 0, 64, 0);
        host.tick(1);
        back.teleportTo(level(Level.NETHER), 0, 64, 0);
        assertEquals(List.of("minecraft:overworld -> minecraft:the_end", "minecraft:the_end -> minecraft:overworld",
                "minecraft:overworld -> minecraft:the_nether"), host.details("dimension"));
        assertEquals(List.of(), host.details("respawn"));
    }

    @Test
    void blockBreakIsReported() {
        alex.destroyBlock(block(Blocks.STONE, 3, 64, -7).getBlockPos());
        assertEquals(List.of("Alex minecraft:stone {'x':3,'y':64,'z':-7,'dimension':'minecraft:overworld'}"), host.shown("block_break"));
    }

    @Test
    void blockInteractIsReportedAndPassed() {
        // The callback answers PASS, so the game's own handling of the door still runs.
        assertEquals(InteractionResult.PASS, alex.useItemOn(InteractionHand.MAIN_HAND, block(Blocks.OAK_DOOR, 1, 64, 1)));
        assertEquals(List.of("Alex minecraft:oak_door {'x':1,'y':64,'z':1,'dimension':'minecraft:overworld'}"), host.shown("block_interact"));
    }

    @Test
    void blockInteractSkipsUnlistedMenuSneakingOffHandAndSpectators() {
        // Six uses give one block_interact. Stone is not listed, and the crafting table yields
        // only container_open. Sneaking with an off-hand item is skipped, but sneaking
        // empty-handed is reported. The off-hand use and the spectator use are skipped.
        alex.useItemOn(InteractionHand.MAIN_HAND, block(Blocks.STONE, 0, 64, 0));
        alex.useItemOn(InteractionHand.MAIN_HAND, block(Blocks.CRAFTING_TABLE, 0, 64, 1));
        BlockHitResult door = block(Blocks.OAK_DOOR, 0, 64, 2);
        alex.setShiftKeyDown(true);
        alex.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.DIAMOND, 1));
        alex.useItemOn(InteractionHand.MAIN_HAND, door);
        alex.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        alex.useItemOn(InteractionHand.MAIN_HAND, door); // sneaking empty-handed still uses the door
        alex.setShiftKeyDown(false);
        alex.useItemOn(InteractionHand.OFF_HAND, door);
        alex.setGameMode(GameType.SPECTATOR);
        alex.useItemOn(InteractionHand.MAIN_HAND, door);
        assertEquals(List.of("minecraft:oak_door"), host.details("block_interact"));
        assertEquals(List.of("Crafting"), host.details("container_open"));
    }

    @Test
    void entityInteractIsReportedWithItsName() {
        alex.interactOn(villager("Bob"), InteractionHand.MAIN_HAND);
        // Another player counts as an entity as well: minecraft:player with its name, at 0,0,0
        // because Cy was never moved.
        alex.interactOn(host.join("Cy"), InteractionHand.MAIN_HAND);
        assertEquals(List.of("Alex minecraft:villager {'x':2.0,'y':64.0,'z':5.0,'dimension':'minecraft:overworld','name':'Bob'}",
                "Alex minecraft:player {'x':0.0,'y':0.0,'z':0.0,'dimension':'minecraft:overworld','name':'Cy'}"), host.shown("entity_interact"));
    }

    @Test
    void entityUseRepeatedWithinATickIsCollapsed() {
        Entity bob = villager("Bob"), tom = villager("Tom");
        // Five uses over three ticks give 3 events: the second Tom use in the first tick
        // collapses, and so does one of the two later Tom uses.
        alex.interactOn(bob, InteractionHand.MAIN_HAND);
        alex.interactOn(tom, InteractionHand.MAIN_HAND);
        alex.interactOn(tom, InteractionHand.MAIN_HAND);
        host.tick(1);
        alex.interactOn(tom, InteractionHand.MAIN_HAND);
        host.tick(1);
        alex.interactOn(tom, InteractionHand.MAIN_HAND);
        assertEquals(3, host.events("entity_interact").size());
    }

    @Test
    void movementOverSixteenBlocksIsReported() {
        // The first 200 ticks set a baseline at 0,0,0. The move to 10,0,13 is about 16.4 blocks,
        // which is over 16, so there is one move event with the block coordinates as detail.
        host.tick(200);
        alex.setPos(10, 0, 13);
        host.tick(200);
        assertEquals(List.of("Alex 10 0 13 {'x':10.0,'y':0.0,'z':13.0,'dimension':'minecraft:overworld'}"), host.shown("move"));
    }

    @Test
    void movementOfSixteenOrIntoAnotherDimensionIsABaseline() {
        // Traced: exactly 16 blocks is not over 16, yet 16,0,0 becomes the baseline. The Nether
        // teleport resets it to 100.5,64,100 with no event. 117.5 is then 17 away, so it is
        // reported as 117 64 100.
        host.tick(200);
        alex.setPos(16, 0, 0);
        host.tick(200);
        alex.teleportTo(level(Level.NETHER), 100.5, 64, 100);
        host.tick(200);
        alex.setPos(117.5, 64, 100);
        host.tick(200);
        assertEquals(List.of("117 64 100"), host.details("move"));
    }

    @Test
    void logoutDropsThePlayersState() {
        Entity bob = villager("Bob");
        alex.interactOn(bob, InteractionHand.MAIN_HAND);
        // The disconnect drops Alex's state. When the same profile rejoins as a new player and
        // uses Bob in the same tick, that counts as a new use: 2 events, not 1.
        alex.connection.onDisconnect(new DisconnectionDetails(Component.literal("Disconnected")));
        host.join(new ServerPlayer(host.server, host.server.overworld(), alex.getGameProfile())).interactOn(bob, InteractionHand.MAIN_HAND);
        assertEquals(2, host.events("entity_interact").size());
    }
}
