/*
 * Drives the game methods the mod's mixins hook and checks the events that reach the receiver.
 * JUnit makes a new instance per test method, so each test gets a fresh Host with Alex already
 * joined. Actions go through the same entry points the game uses. The test then reads events,
 * which stops the server and flushes all queued events. The expected strings spell out the event
 * format: player, detail, then the data object, with ' for ".
 */
package com.quaranex.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Optional;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;

import org.junit.jupiter.api.Test;

/** The game methods the mod's mixins are applied to, called as the game calls them. */
class MixinEventsTest {
    private final Host host = new Host();
    private final ServerPlayer alex = host.join("Alex");

    /**
     * Places a stack of count diamonds at 0,64,0 in Alex's level, for the pickup tests.
     */
    private ItemEntity diamonds(int count) { return new ItemEntity(alex.level(), 0, 64, 0, new ItemStack(Items.DIAMOND, count)); }

    /**
     * Each inner list holds alternatives, and every inner list must be met: [[a],[b]] needs both
     * criteria, while [[a,b]] needs either one.
     */
    private static AdvancementHolder advancement(String id, Optional<DisplayInfo> display, List<List<String>> requirements) {
        return new AdvancementHolder(Identifier.withDefaultNamespace(id), new Advancement(display, requirements));
    }

    @Test
    void commandIsReportedWithASlash() {
        // The command arrives without a slash, as the client sends it; the event adds one.
        alex.connection.handleChatCommand("gamemode creative");
        assertEquals(List.of("Alex /gamemode creative"), host.shown("command"));
    }

    @Test
    void loginArgumentsAreRedactedAndConsoleCommandsSkipped() {
        // The login command is matched despite the namespace and upper case. Its argument is
        // hidden, and the slash already in the text is not doubled.
        alex.connection.handleChatCommand("/minecraft:LOGIN hunter2");
        alex.connection.handleChatCommand("register pw pw");
        // login with no argument has nothing to redact and is reported as typed.
        alex.connection.handleChatCommand("login");
        // A command run from the server's own source is not a player's and gives no event.
        host.server.getCommands().performPrefixedCommand(host.server.createCommandSourceStack(), "say hi");
        assertEquals(List.of("/minecraft:LOGIN <redacted>", "/register <redacted>", "/login"), host.details("command"));
    }

    @Test
    void blockPlaceIsReportedOnlyWhenItConsumesTheAction() {
        alex.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE, 2));
        BlockHitResult hit = new BlockHitResult(new BlockPos(4, 65, -2));
        alex.useItemOn(InteractionHand.MAIN_HAND, hit);
        // The second use targets the spot just filled and does not consume the action, so only one
        // block_place is expected.
        alex.useItemOn(InteractionHand.MAIN_HAND, hit);
        assertEquals(List.of("Alex minecraft:stone {'x':4,'y':65,'z':-2,'dimension':'minecraft:overworld'}"), host.shown("block_place"));
    }

    @Test
    void pickupReportsWhatLeftTheEntity() {
        ItemEntity ten = diamonds(10);
        // inventoryRoom caps what a touch can take. The first touch takes 6 of the 10 and the
        // second the other 4. With no room, the 3-diamond touch moves nothing and reports nothing.
        alex.inventoryRoom = 6;
        ten.playerTouch(alex);
        alex.inventoryRoom = 64;
        ten.playerTouch(alex);
        alex.inventoryRoom = 0;
        diamonds(3).playerTouch(alex);
        assertEquals(List.of("Alex minecraft:diamond {'count':6}", "Alex minecraft:diamond {'count':4}"), host.shown("item_pickup"));
    }

    @Test
    void dropIsReportedAtTickEndWithWhatIsStillOnTheGround() {
        alex.setPos(1, 64, 1);
        // The dropped stack shrinks from 5 to 3 before the tick ends. The report is made at tick
        // end, so it counts 3, what is still on the ground.
        alex.drop(new ItemStack(Items.STICK, 5), false, true).getItem().shrink(2);
        host.tick(1);
        assertEquals(List.of("Alex minecraft:stick {'x':1.0,'y':64.0,'z':1.0,'dimension':'minecraft:overworld','count':3}"), host.shown("item_drop"));
    }

    @Test
    void dropOfARemovedOrEmptiedItemOrByTheDeadIsSkipped() {
        // None of these three drops may be reported: one entity is discarded, one stack is emptied
        // to 0, and one drop comes after the 25 damage has killed Alex.
        alex.drop(new ItemStack(Items.STICK, 5), false, true).discard();
        alex.drop(new ItemStack(Items.STICK, 5), false, true).getItem().shrink(5);
        alex.hurtServer(new DamageSource("fall"), 25);
        alex.drop(new ItemStack(Items.STICK, 5), true, false);
        host.tick(1);
        assertEquals(List.of(), host.events("item_drop"));
    }

    @Test
    void craftsAreSummedPerTickZeroIgnoredAndFlushedAtStop() {
        ResultSlot slot = new ResultSlot(alex);
        slot.set(new ItemStack(Items.STICK, 8));
        // Takes of 3, 5 and 1 from a stack of 8: the last finds nothing left. The tick's sum is 8,
        // and the zero take adds no event.
        slot.safeTake(3);
        slot.safeTake(5);
        slot.safeTake(1);
        host.tick(1);
        slot.set(new ItemStack(Items.STICK, 2));
        slot.safeTake(2); // no tick ends before the stop, whose flush reports it
        assertEquals(List.of("Alex minecraft:stick {'count':8}", "Alex minecraft:stick {'count':2}"), host.shown("craft"));
    }

    @Test
    void containerOpenIsPinnedToTheBlockUsed() {
        BlockPos pos = new BlockPos(7, 64, 7);
        alex.level().setBlock(pos, Blocks.CRAFTING_TABLE.defaultBlockState());
        // Using the crafting table opens its menu in the same tick, so container_open carries the
        // block id and its position.
        alex.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(pos));
        assertEquals(List.of("Alex Crafting {'menu':'minecraft:crafting','block':'minecraft:crafting_table','x':7,'y':64,'z':7,"
                + "'dimension':'minecraft:overworld'}"), host.shown("container_open"));
    }

    @Test
    void containerOpenIsPinnedOnlyWithinOneTickOfTheUse() {
        BlockPos pos = new BlockPos(7, 64, 7);
        alex.level().setBlock(pos, Blocks.CRAFTING_TABLE.defaultBlockState());
        alex.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(pos));
        // One tick later the open is still pinned and reads the same as the first. After a second
        // tick it is not, and only menu and dimension remain.
        host.tick(1);
        alex.openMenu(Blocks.CRAFTING_TABLE.defaultBlockState().getMenuProvider(alex.level(), pos));
        host.tick(1);
        alex.openMenu(Blocks.CRAFTING_TABLE.defaultBlockState().getMenuProvider(alex.level(), pos));
        List<String> shown = host.shown("container_open");
        assertEquals(shown.get(0), shown.get(1));
        assertEquals("Alex Crafting {'menu':'minecraft:crafting','dimension':'minecraft:overworld'}", shown.get(2));
    }

    @Test
    void gameModeChangeIsReportedWithTheModeBefore() {
        alex.setGameMode(GameType.CREATIVE);
        // Setting the mode Alex already has returns false and reports nothing, so there is one
        // event, from survival.
        assertFalse(alex.setGameMode(GameType.CREATIVE));
        assertEquals(List.of("Alex creative {'from':'survival'}"), host.shown("gamemode"));
    }

    @Test
    void kickIsReportedButNotWhileStopping() {
        alex.connection.disconnect(Component.literal("Flying is not enabled"));
        ServerPlayer bo = host.join("Bo");
        // After halt the server is stopping, so Bo's disconnect is not reported as a kick.
        host.server.halt();
        bo.connection.disconnect(Component.literal("Server closed"));
        assertEquals(List.of("Alex Flying is not enabled"), host.shown("kick"));
    }

    @Test
    void advancementIsReportedWhenAwardCompletesIt() {
        PlayerAdvancements advancements = alex.getAdvancements();
        AdvancementHolder stoneAge = advancement("story/mine_stone", Optional.of(new DisplayInfo(Component.literal("Stone Age"), AdvancementType.TASK)), List.of(List.of("a"), List.of("b")));
        // Criterion a alone leaves the [b] group unmet. Only b completes the advancement and
        // reports it once, with the title as detail and the frame in lower case.
        advancements.award(stoneAge, "a");
        advancements.award(stoneAge, "b");
        assertEquals(List.of("Alex Stone Age {'id':'minecraft:story/mine_stone','frame':'task'}"), host.shown("advancement"));
    }

    @Test
    void advancementDoneBeforeOrWithoutDisplayIsSkipped() {
        PlayerAdvancements advancements = alex.getAdvancements();
        AdvancementHolder goal = advancement("end/kill_dragon", Optional.of(new DisplayInfo(Component.literal("Free the End"), AdvancementType.GOAL)), List.of(List.of("a", "b")));
        advancements.award(goal, "a");
        // a alone already completes [[a,b]], so awarding it again is no new completion.
        advancements.award(goal, "a");
        advancements.award(goal, "b"); // granted, but the advancement was done already
        // An advancement with no display info is never reported, even when it completes.
        advancements.award(advancement("recipes/stick", Optional.empty(), List.of(List.of("has_planks"))), "has_planks");
        assertEquals(List.of("Free the End"), host.details("advancement"));
    }
}
