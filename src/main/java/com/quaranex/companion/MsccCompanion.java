package com.quaranex.companion;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractCauldronBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CakeBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.CopperGolemStatueBlock;
import net.minecraft.world.level.block.DaylightDetectorBlock;
import net.minecraft.world.level.block.DecoratedPotBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DragonEggBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.ShelfBlock;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.VaultBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.MixinEnvironment;

public final class MsccCompanion implements DedicatedServerModInitializer {
    public static final String MOD_ID = "mscc-companion";
    public static final Logger LOG = LoggerFactory.getLogger("MSCC Companion");

    /**
     * 100 ticks is five seconds at 20 TPS. Counted in ticks, so it stretches when the server lags.
     */
    private static final int SNAPSHOT_TICKS = 5 * 20;
    /**
     * 200 ticks, ten seconds at 20 TPS.
     */
    private static final int MOVE_SAMPLE_TICKS = 10 * 20;
    /**
     * Compared squared to avoid a square root. A move of dx=10, dz=13 gives 100+169=269 > 256, so
     * it is reported.
     */
    private static final double MOVE_MIN_DIST_SQ = 16 * 16;

    // Command arguments whose values are secrets and must never reach the feed.
    private static final Set<String> REDACT_ARGS = Set.of("login", "l", "log", "register", "reg", "changepassword", "changepass",
            "cp", "unregister", "passwd", "password", "setpassword");

    // Set once the server has started; null while no reporter is running.
    private static volatile Reporter reporter;
    private static CompanionConfig config;
    private static MinecraftServer server;

    /** A block the player used with the main hand this/last tick. */
    private record BlockUse(int tick, BlockPos pos, String block, String dimension) {}

    // Last main-hand block use per player, so containerOpened() can pin a menu to its block.
    private static final Map<UUID, BlockUse> lastBlockUse = new HashMap<>();
    /**
     * Holds [entity id, tick of the last use].
     */
    private static final Map<UUID, int[]> lastEntityUse = new HashMap<>(); // entityId, tick

    // Last sampled position per player (for movement tracking).
    private record MovePoint(double x, double y, double z, String dimension) {}
    private static final Map<UUID, MovePoint> lastMove = new HashMap<>();

    // Crafts are summed per player and item and flushed at the end of each tick.
    private static final Map<String, int[]> craftAccum = new HashMap<>(); // "uuid|item" -> [count]

    // Death messages are captured at ALLOW_DEATH; respawn ticks let the level-change hook
    // skip teleports caused by a respawn.
    private static final Map<UUID, String> deathMessages = new HashMap<>();
    private static final Map<UUID, Integer> respawnTick = new HashMap<>();

    // Player drops are checked at the end of the tick; removed or emptied items are not reported.
    private static final List<PendingDrop> pendingDrops = new ArrayList<>();

    @Override
    public void onInitializeServer() {
        config = CompanionConfig.load(FabricLoader.getInstance().getConfigDir());
        // With no config, no handler is registered and the mod stays inert.
        if (config == null) return;
        LOG.info("[MSCC Companion] Reporting to {} as server {} (movement tracking {}).", config.endpoint(),
                config.serverId(), config.trackMovement() ? "on" : "off");

        ServerLifecycleEvents.SERVER_STARTED.register(s -> {
            server = s;
            Reporter r = new Reporter(config);
            // The field is set before the baseline snapshot because snapshot(s) reads it and would
            // do nothing while it is still null.
            reporter = r;
            // Establish a baseline snapshot, then keep it fresh.
            snapshot(s);
            // Started only after the baseline, so a snapshot is already set when reporting begins.
            r.start();
            // Developer check: with -Dmscc.companion.audit=true, run the Mixin audit.
            if (Boolean.getBoolean("mscc.companion.audit")) {
                MixinEnvironment.getCurrentEnvironment().audit();
                LOG.info("[MSCC Companion] Mixin audit finished.");
            }
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> {
            Reporter r = reporter;
            // Crafts still summed are flushed while the field is set, so event() takes them.
            flushCrafts();
            // Then cleared so event() drops anything offered during shutdown; the final snapshot
            // is handed to r directly for that reason.
            reporter = null;
            if (r != null) { snapshot(s, r); r.shutdown(); }
            server = null;
        });

        ServerTickEvents.END_SERVER_TICK.register(s -> {
            if (reporter == null) return;
            // Crafts and drops are flushed every tick, before any snapshot or movement sample.
            flushCrafts();
            flushDrops();
            int t = s.getTickCount();
            if (t % SNAPSHOT_TICKS == 0) snapshot(s);
            if (config.trackMovement() && t % MOVE_SAMPLE_TICKS == 0) sampleMovement(s);
        });

        // Drop per-player state on logout.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, s) -> {
            UUID id = handler.player.getUUID();
            // Pending crafts and drops are not cleared here; crafts of offline players are skipped
            // at flush.
            lastBlockUse.remove(id); lastEntityUse.remove(id); lastMove.remove(id);
            deathMessages.remove(id);
            respawnTick.remove(id);
        });

        // ---- gameplay events ----
        ServerMessageEvents.CHAT_MESSAGE.register((message, sender, params) ->
                event(sender, "chat", message.signedContent(), null));

        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            if (entity instanceof ServerPlayer p && reporter != null) {
                // Captured here, before the death is applied, and preferred by AFTER_DEATH.
                // Failures are logged once.
                try { deathMessages.put(p.getUUID(), p.getCombatTracker().getDeathMessage().getString()); }
                catch (Throwable t) { debugOnce("death message", t); }
            }
            return true; // never veto a death
        });
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof ServerPlayer p) {
                String msg = deathMessages.remove(p.getUUID());
                // The fallback order is the captured message, then the source's localized message,
                // then "<name> died".
                if (msg == null) {
                    try { msg = source.getLocalizedDeathMessage(p).getString(); }
                    catch (Throwable t) { msg = p.getGameProfile().name() + " died"; }
                }
                JsonObject data = pos(p);
                data.addProperty("cause", source.getMsgId());
                event(p, "death", msg, data);
            }
        });

        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            MinecraftServer srv = server;
            // -1 marks a respawn while no server is set.
            respawnTick.put(newPlayer.getUUID(), srv != null ? srv.getTickCount() : -1);
            // The alive flag marks a respawn that did not follow a death.
            if (alive) {
                // A respawn while alive that lands in another dimension is reported as a dimension change.
                String from = dim(oldPlayer.level()), to = dim(newPlayer.level());
                if (!from.equals(to)) dimensionChange(newPlayer, from, to);
            } else {
                event(newPlayer, "respawn", dim(newPlayer.level()), pos(newPlayer));
                lastMove.remove(newPlayer.getUUID()); // a respawn is not travel
            }
        });

        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register((player, origin, destination) ->
                // Level changes within a tick of a respawn are left to the AFTER_RESPAWN handler.
                {
                    Integer rt = respawnTick.get(player.getUUID());
                    MinecraftServer srv = server;
                    // Covers the same tick and the next. A respawn at tick 1000 suppresses changes
                    // at 1000 and 1001, but one at 1002 is reported.
                    if (rt != null && srv != null && srv.getTickCount() - rt <= 1) return;
                    dimensionChange(player, dim(origin), dim(destination));
                });

        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) -> {
            if (!level.isClientSide() && player instanceof ServerPlayer p)
                event(p, "block_break", blockId(state), blockPos(pos, level));
        });

        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            try { onUseBlock(player, level, hand, hit.getBlockPos()); }
            catch (Throwable t) { debugOnce("use block", t); } // an observer must never break gameplay
            // PASS leaves the use to vanilla and other callbacks.
            return InteractionResult.PASS;
        });
        UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            try { onUseEntity(player, level, hand, entity); }
            catch (Throwable t) { debugOnce("use entity", t); }
            return InteractionResult.PASS;
        });
    }

    /** True while the reporter is running and gameplay events can be offered. */
    public static boolean active() { return reporter != null; }

    // ===== Event construction =====

    public static void event(ServerPlayer player, String type, String detail, JsonObject data) {
        Reporter r = reporter;
        if (r == null || player == null) return;
        try {
            JsonObject e = new JsonObject();
            e.addProperty("t", System.currentTimeMillis());
            e.addProperty("type", type);
            e.addProperty("player", player.getGameProfile().name());
            e.addProperty("uuid", player.getStringUUID());
            // Capped at 500 characters, so an 800-character message sends its first 500.
            if (detail != null) e.addProperty("detail", detail.length() > 500 ? detail.substring(0, 500) : detail);
            // An empty data object is omitted rather than sent.
            if (data != null && !data.isEmpty()) e.add("data", data);
            r.offer(e);
        } catch (Throwable t) { debugOnce("event " + type, t); }
    }

    /** A player-run command, with a leading "/". Secrets are redacted. */
    public static void command(ServerPlayer player, String command) {
        String c = command.startsWith("/") ? command.substring(1) : command;
        int sp = c.indexOf(' ');
        // Matching is case-insensitive, so "/LOGIN abc" is redacted too.
        String root = (sp < 0 ? c : c.substring(0, sp)).toLowerCase(Locale.ROOT);
        int colon = root.indexOf(':');
        if (colon >= 0) root = root.substring(colon + 1); // namespaced form
        // Only the text after the first space is replaced. For example, "/minecraft:login abc" has
        // the root "login" after the namespace is stripped, and becomes "/minecraft:login
        // <redacted>". A bare "/login" is left as is.
        if (sp >= 0 && REDACT_ARGS.contains(root)) c = c.substring(0, sp) + " <redacted>";
        event(player, "command", "/" + c, null);
    }

    public static void blockPlaced(ServerPlayer player, Level level, BlockPos pos, BlockState state) {
        event(player, "block_place", blockId(state), blockPos(pos, level));
    }

    public static void itemPickedUp(ServerPlayer player, String item, int count) {
        JsonObject d = new JsonObject();
        d.addProperty("count", count);
        event(player, "item_pickup", item, d);
    }

    /**
     * A player drop. It is queued and reported at the end of the tick, if the item entity is
     * still present, not empty and younger than 5000 ticks.
     */
    public static void itemDropped(ServerPlayer player, ItemEntity entity) {
        // Dropped when no reporter is running; otherwise reported by flushDrops at the end of the
        // tick.
        if (reporter != null) pendingDrops.add(new PendingDrop(player, entity));
    }

    private static final class PendingDrop {
        final ServerPlayer player;
        final ItemEntity entity;

        PendingDrop(ServerPlayer player, ItemEntity entity) {
            this.player = player;
            this.entity = entity;
        }
    }

    private static void flushDrops() {
        if (pendingDrops.isEmpty()) return;
        for (PendingDrop pd : pendingDrops) {
            ItemEntity e = pd.entity;
            ItemStack stack = e.getItem();
            // An item picked up or merged during the tick is already removed. The stack is read at
            // flush time, so the count reflects what is still on the ground.
            if (e.isRemoved() || e.getAge() >= 5000 || stack.isEmpty()) continue;
            JsonObject d = pos(pd.player);
            d.addProperty("count", stack.getCount());
            event(pd.player, "item_drop", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), d);
        }
        // Cleared whether or not each drop was reported, so every queued drop is checked exactly
        // once.
        pendingDrops.clear();
    }

    /** A craft result. Summed per player/item within the current tick. */
    public static void crafted(ServerPlayer player, String item, int count) {
        // Zero and negative counts are ignored and never create a key.
        if (reporter == null || count <= 0) return;
        // UUID strings contain no '|', so flushCrafts splits at the first bar and an item id is
        // kept whole.
        String key = player.getUUID() + "|" + item;
        // One int[1] per key. Repeated crafts in a tick add up, e.g. 3 + 5 gives one event with
        // count 8.
        craftAccum.computeIfAbsent(key, k -> new int[1])[0] += count;
    }

    /** A container was opened. */
    public static void containerOpened(ServerPlayer player, String title, String menuType) {
        JsonObject d = new JsonObject();
        if (menuType != null) d.addProperty("menu", menuType);
        // Pin the menu to a block used this or the previous tick; otherwise only the dimension is known.
        BlockUse use = lastBlockUse.get(player.getUUID());
        MinecraftServer s = server;
        // Same rule as the respawn window: a use at tick 500 still pins a menu opened at tick 501,
        // but not one opened at 502.
        if (use != null && s != null && s.getTickCount() - use.tick() <= 1) {
            d.addProperty("block", use.block());
            d.addProperty("x", use.pos().getX());
            d.addProperty("y", use.pos().getY());
            d.addProperty("z", use.pos().getZ());
            d.addProperty("dimension", use.dimension());
        } else {
            d.addProperty("dimension", dim(player.level()));
        }
        event(player, "container_open", title, d);
    }

    /** A gamemode change. */
    public static void gameModeChanged(ServerPlayer player, String from, String to) {
        JsonObject d = new JsonObject();
        d.addProperty("from", from);
        event(player, "gamemode", to, d);
    }

    /** A player was disconnected by the server. */
    public static void kicked(ServerPlayer player, Component reason) {
        MinecraftServer s = server;
        if (s == null || !s.isRunning()) return; // kicks during shutdown are not reported
        event(player, "kick", reason == null ? "" : reason.getString(), null);
    }

    /** An advancement / task was completed. */
    public static void advancement(ServerPlayer player, String id, String title, String frame) {
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        if (frame != null) d.addProperty("frame", frame);
        event(player, "advancement", title, d);
    }

    // ===== internal capture =====

    /** Warns once per call site; recurring failures must not spam the log. */
    public static void debugOnce(String where, Throwable t) {
        // Set.add is false for a known key, so only the first failure per key is logged. Event
        // failures are keyed per type.
        if (warned.add(where)) LOG.warn("[MSCC Companion] Ignored an error in {} (reported once): {}", where, t.toString());
    }
    /**
     * A concurrent set, so concurrent callers still log at most once per key.
     */
    private static final Set<String> warned = ConcurrentHashMap.newKeySet();

    private static void onUseBlock(Player player, Level level, InteractionHand hand, BlockPos pos) {
        // Off-hand calls are ignored, so one click records at most one use.
        if (level.isClientSide() || hand != InteractionHand.MAIN_HAND || !(player instanceof ServerPlayer p)
                || p.isSpectator()) return;
        // Sneaking with an item in hand places instead of using the block under the cursor.
        if (p.isSecondaryUseActive() && (!p.getMainHandItem().isEmpty() || !p.getOffhandItem().isEmpty())) return;
        BlockState state = level.getBlockState(pos);
        String id = blockId(state);
        // Record every main-hand use so containerOpened() can pin a menu to its block.
        MinecraftServer s = server;
        // The position is made immutable because it is kept past this call. Without a server the
        // tick is 0.
        lastBlockUse.put(p.getUUID(), new BlockUse(s != null ? s.getTickCount() : 0, pos.immutable(), id, dim(level)));

        // Blocks that provide a menu are reported through containerOpened().
        if (state.getMenuProvider(level, pos) != null) return;

        if (!isInteractable(state.getBlock())) return;

        event(p, "block_interact", id, blockPos(pos, level));
    }

    // Blocks that are used without opening a menu.
    private static boolean isInteractable(Block b) {
        // Unlisted blocks produce no event but are still recorded in lastBlockUse above.
        return b instanceof DoorBlock || b instanceof TrapDoorBlock || b instanceof FenceGateBlock
                || b instanceof ButtonBlock || b instanceof LeverBlock
                || b instanceof BedBlock || b instanceof NoteBlock
                || b instanceof RepeaterBlock || b instanceof ComparatorBlock || b instanceof DaylightDetectorBlock
                || b instanceof BellBlock || b instanceof CakeBlock || b instanceof RespawnAnchorBlock
                || b instanceof JukeboxBlock || b instanceof LecternBlock || b instanceof ComposterBlock
                || b instanceof AbstractCauldronBlock || b instanceof SignBlock || b instanceof FlowerPotBlock
                || b instanceof ChiseledBookShelfBlock || b instanceof DecoratedPotBlock || b instanceof BeehiveBlock
                || b instanceof CampfireBlock || b instanceof ShelfBlock || b instanceof CandleBlock
                || b instanceof DragonEggBlock || b instanceof VaultBlock || b instanceof CopperGolemStatueBlock;
    }

    private static void onUseEntity(Player player, Level level, InteractionHand hand, Entity entity) {
        if (level.isClientSide() || hand != InteractionHand.MAIN_HAND || !(player instanceof ServerPlayer p)
                || p.isSpectator()) return;
        // Collapse a repeated use of the same entity by the same player within one tick.
        MinecraftServer s = server;
        int tick = s != null ? s.getTickCount() : 0;
        int[] last = lastEntityUse.get(p.getUUID());
        // With the same entity, uses at ticks 500 and 501 collapse into one, and a use at 502 is
        // reported again. A different entity is always reported.
        if (last != null && last[0] == entity.getId() && tick - last[1] <= 1) return;
        lastEntityUse.put(p.getUUID(), new int[]{entity.getId(), tick});

        JsonObject d = pos(entity);
        if (entity.hasCustomName() && entity.getCustomName() != null)
            d.addProperty("name", entity.getCustomName().getString());
        // Set after the custom name, so a player's profile name wins.
        if (entity instanceof ServerPlayer other) d.addProperty("name", other.getGameProfile().name());
        event(p, "entity_interact", BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString(), d);
    }

    /** Reports a dimension change, including the destination location. */
    private static void dimensionChange(ServerPlayer p, String from, String to) {
        JsonObject d = pos(p);
        d.addProperty("from", from);
        d.addProperty("to", to);
        event(p, "dimension", from + " -> " + to, d);
        lastMove.remove(p.getUUID()); // changing dimension is not travel
    }

    /** Emits accumulated crafts as one event per player/item, then resets the accumulator. */
    private static void flushCrafts() {
        if (craftAccum.isEmpty()) return;
        MinecraftServer s = server;
        for (Map.Entry<String, int[]> en : craftAccum.entrySet()) {
            String key = en.getKey();
            int bar = key.indexOf('|');
            ServerPlayer p = s == null ? null : s.getPlayerList().getPlayer(UUID.fromString(key.substring(0, bar)));
            if (p == null) continue; // player is no longer online
            JsonObject d = new JsonObject();
            d.addProperty("count", en.getValue()[0]);
            event(p, "craft", key.substring(bar + 1), d);
        }
        // Entries for players who went offline are discarded here, not retried.
        craftAccum.clear();
    }

    /** Reports a player only if they moved far enough (same dimension) since their last sample. */
    private static void sampleMovement(MinecraftServer s) {
        for (ServerPlayer p : s.getPlayerList().getPlayers()) {
            String d = dim(p.level());
            MovePoint last = lastMove.get(p.getUUID());
            // Starts a new baseline without reporting; the next sample measures from here.
            if (last == null || !last.dimension().equals(d)) { // first sight, or just moved dimension
                lastMove.put(p.getUUID(), new MovePoint(p.getX(), p.getY(), p.getZ(), d));
                continue;
            }
            double dx = p.getX() - last.x(), dy = p.getY() - last.y(), dz = p.getZ() - last.z();
            // Exactly 16 blocks (256) is not enough; the distance must exceed it.
            if (dx * dx + dy * dy + dz * dz <= MOVE_MIN_DIST_SQ) continue;
            lastMove.put(p.getUUID(), new MovePoint(p.getX(), p.getY(), p.getZ(), d));
            // The detail holds floored block coordinates, e.g. x=-3.4 gives -4. The data keeps one
            // decimal.
            event(p, "move", String.format(Locale.ROOT, "%d %d %d", (int) Math.floor(p.getX()), (int) Math.floor(p.getY()), (int) Math.floor(p.getZ())), pos(p));
        }
    }

    /**
     * Does nothing while no reporter is running.
     */
    private static void snapshot(MinecraftServer s) { Reporter r = reporter; if (r != null) snapshot(s, r); }

    private static void snapshot(MinecraftServer s, Reporter r) {
        try {
        JsonArray players = new JsonArray();
        for (ServerPlayer p : s.getPlayerList().getPlayers()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", p.getGameProfile().name());
            o.addProperty("uuid", p.getStringUUID());
            o.addProperty("ping", p.connection == null ? 0 : p.connection.latency());
            players.add(o);
        }

        int entities = 0, chunks = 0;
        for (ServerLevel level : s.getAllLevels()) {
            // The entity count is found by iterating every loaded entity on each snapshot.
            for (Entity ignored : level.getAllEntities()) entities++;
            chunks += level.getChunkSource().getLoadedChunksCount();
        }

        // Nanoseconds to milliseconds: 50_000_000 ns gives 50.0.
        double mspt = s.getAverageTickTimeNanos() / 1_000_000.0;
        // TPS is clamped to the server's target tick rate (20 if none is set).
        double maxTps = s.tickRateManager().tickrate();
        // Written as !(x > 0) so NaN also falls back to 20.
        if (!(maxTps > 0)) maxTps = 20.0;
        // For example, mspt 40 gives 25, clamped to 20, and mspt 80 gives 12.5. Zero mspt avoids a
        // division by zero.
        double tps = mspt <= 0 ? maxTps : Math.min(maxTps, 1000.0 / mspt);

        Runtime rt = Runtime.getRuntime();
        JsonObject m = new JsonObject();
        m.addProperty("tps", round2(tps));
        m.addProperty("mspt", round2(mspt));
        m.addProperty("entities", entities);
        m.addProperty("chunks", chunks);
        // Integer division rounds down to whole MiB.
        m.addProperty("heapUsedMB", (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024));
        m.addProperty("heapMaxMB", rt.maxMemory() / (1024 * 1024));

        r.setSnapshot(players, m);
        } catch (Throwable t) { debugOnce("metrics snapshot", t); } // never break the server tick
    }

    /**
     * For example, 19.996 rounds to 20.0 and 12.345 to 12.35.
     */
    private static double round2(double v) { return Math.round(v * 100.0) / 100.0; }

    // ===== JSON helpers =====

    // Dimensions travel as full identifiers like "minecraft:overworld".
    public static String dim(Level level) { return level.dimension().identifier().toString(); }
    public static String blockId(BlockState state) { return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString(); }

    private static JsonObject blockPos(BlockPos pos, Level level) {
        JsonObject d = new JsonObject();
        d.addProperty("x", pos.getX()); d.addProperty("y", pos.getY()); d.addProperty("z", pos.getZ());
        d.addProperty("dimension", dim(level));
        return d;
    }

    public static JsonObject pos(Entity e) {
        JsonObject d = new JsonObject();
        d.addProperty("x", round1(e.getX())); d.addProperty("y", round1(e.getY())); d.addProperty("z", round1(e.getZ()));
        d.addProperty("dimension", dim(e.level()));
        return d;
    }

    /**
     * For example, 12.34 rounds to 12.3.
     */
    private static double round1(double v) { return Math.round(v * 10.0) / 10.0; }
}
