/*
 * Turns right-clicks on the mod's doors into opened doors, each backed by a portal entity leading
 * to the party's next room, and keeps doors, portals and previews in step on every server tick. A
 * click is resolved by spec() into source stage, position and kind; target() picks the destination
 * stage, prepare() makes sure that room exists, and connect() creates or reuses the portal. If the
 * room is not ready yet, the click is parked in PENDING_OPENS and retried from tickPendingOpens.
 * All runtime state sits in static maps keyed by party, player or portal UUID, shared by every
 * handler and cleared when the server stops. Peeks and warm views attach chunk loaders near a
 * destination for one player, and Entrances persists each party's entrance record as saved data.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Door;
import com.evtenia.twodoors.Doors.DoorRole;
import com.evtenia.twodoors.Tool;
import com.evtenia.twodoors.engine.core.chunk_loading.Chunk;
import com.evtenia.twodoors.engine.core.chunk_loading.Loader;
import com.evtenia.twodoors.engine.util.my_util.Quaternion;
import com.evtenia.twodoors.entity.Doorman;
import com.evtenia.twodoors.entity.Portal;
import com.evtenia.twodoors.network.Hud;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "twodoors")
public final class Doors {
    /**
     * Keys from key() for rooms whose doors were converted and whose room preparation has run;
     * removing a key makes the next prepare() convert and prepare that room again.
     */
    private static final Set<String> PREPARED = new HashSet<>();
    /**
     * Stage id last seen for each party by the ten-tick pass in tick(); when it differs from the
     * party's stage, the prepared flag of the new stage is dropped.
     */
    private static final Map<UUID, String> LAST_STAGE = new HashMap<>();
    /**
     * Last door snapshot sent to each player; syncManagedDoors compares against it and sends only
     * when it changed, and login removes the entry so the next sync always sends.
     */
    private static final Map<UUID, Hud.ManagedDoors> LAST_DOORS = new HashMap<>();
    private record Peek(ServerPlayer player, Loader loader, long expires) {}
    /**
     * Active peeks keyed by portal UUID; while a portal has an entry, refresh() keeps it hidden
     * and allowed() refuses crossings through it.
     */
    private static final Map<UUID, Peek> PEEKS = new HashMap<>();
    private record WarmView(ServerPlayer player, UUID party, Stage destination, Loader loader) {}
    /**
     * Chunk loaders kept ahead of a likely preview, keyed by player UUID; previewDoor takes one
     * over when its party and destination match, otherwise it is dropped.
     */
    private static final Map<UUID, WarmView> WARM_VIEWS = new HashMap<>();
    /**
     * Cached server, filled in by events and public entry points and reset to null on stop;
     * prepare() and several helpers dereference it without a null check, so they must run after it
     * is set.
     */
    private static MinecraftServer server;

    /**
     * A resolved door: the party, the stage the door stands in, the door position (the lower half
     * when read from a block) and the semantic door kind, which may differ from the block actually
     * placed there.
     */
    private record Spec(Party party, Stage source, BlockPos pos, Door kind) {}
    /**
     * Snapshot of the conditions at click time; validPending compares the live world against it,
     * so any change in state, game mode, level or stage cancels the request.
     */
    private record PendingOpen(ServerPlayer player, ServerLevel level, Spec door,
            Stage destination, BlockState state, GameType mode, long expires) {}
    /**
     * At most one parked click per party, keyed by party id; a click while a valid request is
     * parked is ignored.
     */
    private static final Map<UUID, PendingOpen> PENDING_OPENS = new HashMap<>();

    /**
     * Maps each of the seven mod door blocks to a fixed Blocks constant by identity comparison;
     * any other block, including those constants themselves, comes back unchanged.
     */
    public static Block vanilla(Block block) {
        if (block == com.evtenia.twodoors.Doors.TEAL_DOOR.get()) return Blocks.f_50672_;
        if (block == com.evtenia.twodoors.Doors.RED_DOOR.get()) return Blocks.f_220853_;
        if (block == com.evtenia.twodoors.Doors.EXIT_DOOR.get()) return Blocks.f_50485_;
        if (block == com.evtenia.twodoors.Doors.BROWN_DOOR.get()) return Blocks.f_50488_;
        if (block == com.evtenia.twodoors.Doors.SLATTED_DOOR.get()) return Blocks.f_50484_;
        if (block == com.evtenia.twodoors.Doors.BLUE_DOOR.get()) return Blocks.f_50166_;
        if (block == com.evtenia.twodoors.Doors.GREEN_DOOR.get()) return Blocks.f_244648_;
        return block;
    }

    /**
     * Inverse of vanilla: a mod Door returns itself, one extra Blocks constant is mapped to
     * RED_DOOR first, and otherwise the block is compared with the counterpart of each registered
     * door in list order, so the first match wins. Returns null for anything else, which callers
     * read as "not a managed door".
     */
    public static Door semantic(Block block) {
        if (block == Blocks.f_50671_) {
            return (Door) com.evtenia.twodoors.Doors.RED_DOOR.get();
        }
        if (block instanceof Door door) return door;
        for (RegistryObject<Block> r : List.of(com.evtenia.twodoors.Doors.TEAL_DOOR, com.evtenia.twodoors.Doors.RED_DOOR,
                com.evtenia.twodoors.Doors.EXIT_DOOR, com.evtenia.twodoors.Doors.BROWN_DOOR,
                com.evtenia.twodoors.Doors.SLATTED_DOOR,
                com.evtenia.twodoors.Doors.BLUE_DOOR, com.evtenia.twodoors.Doors.GREEN_DOOR)) {
            if (vanilla(r.get()) == block) return (Door) r.get();
        }
        return null;
    }

    /**
     * Rebuilds a mod door state on its counterpart block, starting from that block's default state
     * and copying every property the result also has; properties it lacks are dropped. A block
     * without a counterpart returns the very same state object.
     */
    public static BlockState vanillaState(BlockState state) {
        Block b = vanilla(state.m_60734_());
        if (b == state.m_60734_()) return state;
        BlockState result = b.m_49966_();
        for (Property<?> property : state.m_61147_()) {
            if (result.m_61138_(property)) result = copyProperty(state, result, property);
        }
        return result;
    }

    /**
     * The type parameter ties the property's value type to the read and the write, so the value
     * taken from source can be set on target without an unchecked cast.
     */
    private static <T extends Comparable<T>> BlockState copyProperty(
            BlockState source, BlockState target, Property<T> property) {
        return target.m_61124_(property, source.m_61143_(property));
    }

    /**
     * Picks the destination stage; the checks run in this order and the first match wins. RETURN
     * doors and the GREEN_BABY room ask Sessions.returnDestination; an ARRIVAL door leads to the
     * party's current stage once it has moved on, else to nextStory on a tutorial restart, else
     * CORRIDOR; THREE_DOORS always leads to GIANTS; anything else asks Sessions.destinationFor.
     * Example: a party still at ARRIVAL without tutorialRestart is sent to CORRIDOR.
     */
    private static Stage target(Spec s) {
        if (s.kind.role == DoorRole.RETURN) return Sessions.returnDestination(s.party, s.source);
        if (s.source == Stage.GREEN_BABY) return Sessions.returnDestination(s.party, s.source);
        if (s.source == Stage.ARRIVAL) return !s.party.stage.equals(Stage.ARRIVAL.id)
                ? Stage.byId(s.party.stage)
                : s.party.tutorialRestart ? Sessions.nextStory(s.party) : Stage.CORRIDOR;
        if (s.source == Stage.THREE_DOORS) return Stage.GIANTS;
        return Sessions.destinationFor(s.party, s.kind);
    }

    /**
     * Party id, a colon, then stage id; resetSelection relies on this prefix form to drop all keys
     * of one party.
     */
    private static String key(Party p, Stage stage) {
        return p.id + ":" + stage.id;
    }

    /**
     * Forgets the party's prepared rooms, last seen stage and parked click, so the next tick and
     * the next click rebuild that state from scratch.
     */
    public static void resetSelection(Party party) {
        PREPARED.removeIf(key -> key.startsWith(party.id + ":"));
        LAST_STAGE.remove(party.id);
        PENDING_OPENS.remove(party.id);
    }

    /**
     * Prefers the server known to Sessions; returns false while no server is known, otherwise
     * whatever Geometry.ensure reports for the room.
     */
    public static boolean ensureRoom(Party p, Stage stage) {
        if (Sessions.getServer() != null) server = Sessions.getServer();
        return server != null && Geometry.ensure(server, p, stage);
    }

    public static void whenRoomReady(Party p, Stage stage, Runnable callback) {
        if (Sessions.getServer() != null) server = Sessions.getServer();
        // With no server known the callback is dropped and never runs.
        if (server != null) Geometry.whenReady(server, p, stage, callback);
    }

    /**
     * Drops the prepared flag and, across all levels, discards every portal of this party whose
     * source or target is this stage, releasing its peek first so the chunk loader and HUD view go
     * too. Later connect calls from tick() can recreate them.
     */
    public static void geometryChanged(Party p, Stage stage) {
        if (Sessions.getServer() != null) server = Sessions.getServer();
        PREPARED.remove(key(p, stage));
        if (server == null) return;
        for (ServerLevel level : server.m_129785_()) {
            for (Portal portal : portalSnapshot(level)) {
                if (p.id.equals(portal.partyId)
                        && (stage.id.equals(portal.sourceStage) || stage.id.equals(portal.targetStage))) {
                    releasePeek(portal.m_20148_());
                    portal.m_146870_();
                }
            }
        }
    }

    /**
     * Copies the Portal entities into a new list so callers can discard portals while looping
     * without touching the level's own entity collection.
     */
    static List<Portal> portalSnapshot(ServerLevel level) {
        List<Portal> result = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof Portal portal) result.add(portal);
        }
        return result;
    }

    /**
     * Returns false when the destination level does not exist or Geometry has not got the room
     * ready. Door conversion and Sessions.prepareRoom run only the first time the key is added,
     * and prepareRoom is skipped while Geometry reports the room occupied.
     */
    private static boolean prepare(Party p, Stage stage) {
        ServerLevel level = server.m_129880_(stage.dimension());
        if (level == null) return false;
        String k = key(p, stage);
        if (!ensureRoom(p, stage)) return false;
        if (PREPARED.add(k)) {
            convertDoors(level, p, stage);
            if (!Geometry.occupied(server, p, stage)) Sessions.prepareRoom(p, stage);
        }
        return true;
    }

    /**
     * Walks the builder plan and, for every planned door with a semantic kind, swaps the live
     * block at that spot for its vanilla state if it is still a mod Door; positions outside the
     * plan are not touched.
     */
    private static void convertDoors(ServerLevel level, Party p, Stage stage) {
        for (Builder.Placement placement : Builder.plan(stage, p)) {
            if (!(placement.state().m_60734_() instanceof DoorBlock)
                    || semantic(placement.state().m_60734_()) == null) continue;
            BlockState live = level.m_8055_(placement.pos());
            if (live.m_60734_() instanceof Door) {
                level.m_7731_(placement.pos(), vanillaState(live), 18);
            }
        }
    }

    /**
     * Decides whether a clicked position is a door this party may use and what it counts as; null
     * means not managed. Two cases, THREE_DOORS openings and the INFINITE_HALL exit, are matched
     * by position alone and need no door block. Otherwise the block must be a DoorBlock, and an
     * upper-half click is moved down one block so the Spec always holds the lower half.
     */
    private static Spec spec(ServerLevel level, Party p, BlockPos raw) {
        if (level.m_46472_().equals(Stage.THREE_DOORS.dimension())
                && Slides.openings(p).contains(raw)) {
            // Offset from the cell centre decides the kind: 3 gives RED, 0 BLUE and -3 GREEN; any
            // other offset falls through to the block-based checks.
            int x = raw.m_123341_() - p.cellX();
            if (x == 3 || x == 0 || x == -3) {
                return new Spec(p, Stage.THREE_DOORS, raw,
                        (Door) (x == 3 ? com.evtenia.twodoors.Doors.RED_DOOR
                        : x == 0 ? com.evtenia.twodoors.Doors.BLUE_DOOR : com.evtenia.twodoors.Doors.GREEN_DOOR).get());
            }
        }
        if (level.m_46472_().equals(Stage.INFINITE_HALL.dimension())
                && raw.equals(Hallway.exit(p))) {
            return new Spec(p, Stage.INFINITE_HALL, raw, (Door) com.evtenia.twodoors.Doors.EXIT_DOOR.get());
        }
        BlockState state = level.m_8055_(raw);
        if (!(state.m_60734_() instanceof DoorBlock)) return null;
        BlockPos pos = state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER
                ? raw.m_7495_() : raw;
        Door kind = semantic(state.m_60734_());
        if (kind == null) return null;
        // In this level a door counts only when the party has an entrance record and the
        // lower-half position is one of Cycle.doors for it; such doors always report ARRIVAL as
        // their source stage.
        if (level.m_46472_() == Level.f_46428_) {
            CompoundTag entry = Entrances.get(server).entries.get(p.id);
            if (entry == null) return null;
            BlockPos.m_122022_(entry.m_128454_("Center"));
            if (!Cycle.doors(entry).contains(pos)) return null;
            return new Spec(p, Stage.ARRIVAL, pos, kind);
        }
        if (!Sessions.protectedLevel(level)) return null;
        // The stage is found from the path of the level's dimension id, so this path assumes
        // protected levels are named after their stage.
        Stage scene = Stage.byId(level.m_46472_().m_135782_().m_135815_());
        if (scene == Stage.END_ISLAND && Island.doors(p).contains(pos)) {
            return new Spec(p, scene, pos, kind);
        }
        // In GREEN_BABY the two doors at y 65, cellZ + 6 get their kind from the x offset, teal at
        // +2 and red at -2, whatever block is placed there.
        if (scene == Stage.GREEN_BABY && pos.m_123342_() == 65
                && pos.m_123343_() == p.cellZ() + 6) {
            int x = pos.m_123341_() - p.cellX();
            if (x == 2 || x == -2) {
                return new Spec(p, scene, pos,
                        (Door) (x == 2 ? com.evtenia.twodoors.Doors.TEAL_DOOR : com.evtenia.twodoors.Doors.RED_DOOR).get());
            }
        }
        // True when the door sits on the stage's exit anchor, in any stage but HUB; such a door is
        // turned into EXIT_DOOR below.
        boolean officialExit = scene != Stage.HUB
                && pos.equals(Geometry.exitAnchor(server, p, scene));
        // Since && binds tighter than ||, this admits doors within 90 blocks in x and 185 in z of
        // the cell, plus a LIVING_FOREST exit anchor at any distance.
        if (Math.abs(pos.m_123341_() - p.cellX()) <= 90
                && Math.abs(pos.m_123343_() - p.cellZ()) <= 185
                || scene == Stage.LIVING_FOREST && officialExit) {
            if (officialExit) kind = (Door) com.evtenia.twodoors.Doors.EXIT_DOOR.get();
            // In HUB a door off the row at cellZ + 10 is rejected unless it is a RETURN door at
            // cellX whose z is cellZ + 2 with the lobby active, or cellZ + Builder.exitZ(scene)
            // otherwise. Example: a RETURN door at cellX, cellZ + 2 with Lobby.active true is
            // accepted.
            if (scene == Stage.HUB && pos.m_123343_() != p.cellZ() + 10
                    && (kind.role != DoorRole.RETURN
                    || pos.m_123341_() != p.cellX()
                    || pos.m_123343_() != p.cellZ()
                            + (Lobby.active(p) ? 2 : Builder.exitZ(scene)))) return null;
            // Every other stage except ARRIVAL and THREE_DOORS accepts only a RETURN door standing
            // on its exit anchor.
            if (scene != Stage.HUB && scene != Stage.ARRIVAL && scene != Stage.THREE_DOORS
                    && (kind.role != DoorRole.RETURN
                    || !pos.equals(Geometry.exitAnchor(server, p, scene)))) return null;
            return new Spec(p, scene, pos, kind);
        }
        return null;
    }

    /**
     * Runs at HIGHEST priority so it can cancel the click before other handlers see it. Flow:
     * entrance joining, door resolution, tool use, lock checks, then either opening at once or
     * parking the click until the destination room is ready.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void open(PlayerInteractEvent.RightClickBlock e) {
        if (!(e.getLevel() instanceof ServerLevel level)
                || !(e.getEntity() instanceof ServerPlayer player)) return;
        server = player.f_8924_;
        // Clicking a door of another party's entrance tries to join that party; a refused join
        // cancels the click.
        Party entrance = Cycle.partyAt(level, e.getPos());
        if (entrance != null && !Sessions.joinEntrance(player, entrance)) {
            e.setCanceled(true);
            return;
        }
        Party p = Sessions.party(player);
        if (p == null) return;
        Spec s = spec(level, p, e.getPos());
        if (s == null) return;
        // Once the door is resolved the event is cancelled for both hands, so the block never
        // toggles itself; only the main-hand event continues, which stops one click from acting
        // twice.
        e.setCanceled(true);
        e.setCancellationResult(InteractionResult.SUCCESS);
        if (e.getHand() != InteractionHand.MAIN_HAND) return;
        // A still-valid parked click swallows new ones; a stale one is removed with the
        // two-argument remove so a newer request stored meanwhile is not lost.
        PendingOpen pending = PENDING_OPENS.get(p.id);
        if (pending != null) {
            if (validPending(pending)) return;
            PENDING_OPENS.remove(p.id, pending);
        }
        // True only for a hub door clicked while the party is in the hub and Passage.pointsTo this
        // kind; it decides whether REWIND is used as a tool and whether Passage is armed.
        boolean freakity = s.source == Stage.HUB && p.stage.equals(Stage.HUB.id)
                && Passage.pointsTo(p, s.kind);
        // A PEEPHOLE in the main hand is always used instead of the door; a REWIND is used too,
        // except in the case above.
        if (player.m_21205_().m_41720_() instanceof Tool tool
                && (tool.kind == Tool.Kind.PEEPHOLE
                || tool.kind == Tool.Kind.REWIND && !freakity)) {
            tool.activate(player, InteractionHand.MAIN_HAND);
            return;
        }
        if (!Choice.allows(p, s.source, s.kind)) {
            Hud.cue(player, "DOOR IS LOCKED", "", 0xFFFF3030, 40);
            return;
        }
        // When the party is not in this door's stage, or the player is waiting in the lobby, the
        // door is forced shut and no portal is made.
        if (!p.stage.equals(s.source.id) || p.waitingInLobby.contains(player.m_20148_())) {
            setOpen(level, s, player, false);
            return;
        }
        // Passage is armed only when the door is currently closed, that is, when this click is
        // about to open it.
        if (freakity && !level.m_8055_(s.pos).m_61143_(DoorBlock.f_52727_)) {
            Passage.armOnOpen(player, p, s.kind);
        }
        if (!Sessions.portalAllowed(player, s.kind, s.source.id)) {
            // A hub story door blocked while a doorman player exists and it is the NPC's turn or
            // the doorman is captured shows a white "PLAYER 2" cue instead of the red lock cue.
            boolean secondPlayer = s.source == Stage.HUB && s.kind.role != DoorRole.RETURN
                    && p.doormanPlayer && (p.npcTurn || p.doormanCaptured);
            Hud.cue(player, secondPlayer ? "PLAYER 2 MUST CHOOSE" : "DOOR IS LOCKED", "",
                    secondPlayer ? 0xFFFFFFFF : 0xFFFF3030, 40);
            return;
        }
        // Destination not ready: the click is parked with a deadline 600 ticks past the current
        // game time, and only if it passes validPending right now.
        if (!prepare(p, target(s))) {
            PendingOpen request = new PendingOpen(player, level, s, target(s),
                    level.m_8055_(s.pos), player.f_8941_.m_9290_(),
                    server.m_129783_().m_46467_() + 600L);
            if (validPending(request)) PENDING_OPENS.put(p.id, request);
            return;
        }
        // From here the door toggles: a closed door first closes the rival choices and then opens,
        // an open door is closed; Choice.choose must accept first. Prison.onOpen receives
        // connect's result, which is null if the portal could not be made.
        BlockState state = level.m_8055_(s.pos);
        if (!(state.m_60734_() instanceof DoorBlock)) return;
        if (!Choice.choose(p, s.source, s.kind)) return;
        Journey.get(server).m_77762_();
        if (!state.m_61143_(DoorBlock.f_52727_)) closeOtherChoices(level, p, s.pos);
        setOpen(level, s, player, !state.m_61143_(DoorBlock.f_52727_));
        Prison.onOpen(p, connect(level, s));
    }

    /**
     * Sets the door's open property with sound and game event; returns early if the block is not a
     * door, already in the wanted state, or the block update fails. The red and teal doors of
     * ARRIVAL and HUB use the BlockSetType f_271198_ sounds instead of their own block's. The
     * cause may be null.
     */
    private static void setOpen(ServerLevel level, Spec door, Entity cause, boolean open) {
        BlockState state = level.m_8055_(door.pos);
        if (!(state.m_60734_() instanceof DoorBlock block)
                || state.m_61143_(DoorBlock.f_52727_) == open) return;
        if (!level.m_7731_(door.pos, state.m_61124_(DoorBlock.f_52727_, open), 10)) return;
        boolean woodenPair = (door.source == Stage.ARRIVAL || door.source == Stage.HUB)
                && (door.kind == com.evtenia.twodoors.Doors.RED_DOOR.get()
                || door.kind == com.evtenia.twodoors.Doors.TEAL_DOOR.get());
        BlockSetType type = woodenPair
                ? BlockSetType.f_271198_ : block.m_278711_();
        level.m_5594_(null, door.pos, open ? type.f_271141_() : type.f_271502_(),
                SoundSource.BLOCKS, 1.0F, level.f_46441_.m_188501_() * 0.1F + 0.9F);
        level.m_142346_(cause, open ? GameEvent.f_157796_ : GameEvent.f_157793_, door.pos);
    }

    /**
     * Checks whether a parked click may still run: same block state, not past its deadline, player
     * present in the same game mode, party, stage and level, not previewing, the door resolving to
     * the same kind and destination, both halves unchanged, the door still closed, within reach
     * and line of sight, and the same lock checks as a fresh click.
     */
    private static boolean validPending(PendingOpen request) {
        ServerPlayer player = request.player;
        Spec s = request.door;
        if (!(request.state.m_60734_() instanceof DoorBlock)) return false;
        if (server == null || server.m_129783_().m_46467_() > request.expires
                || player.m_9232_() || !player.m_6084_() || player.m_5833_()
                || player.m_213877_() || player.f_8941_.m_9290_() != request.mode
                || Sessions.party(player) != s.party
                || !s.party.stage.equals(s.source.id)
                || player.m_9236_() != request.level || Sessions.isPreviewing(player.m_20148_())) return false;
        ServerLevel level = player.m_284548_();
        Spec live = spec(level, s.party, s.pos);
        if (live == null || live.kind != s.kind || target(live) != request.destination) return false;
        if (!level.m_8055_(s.pos).equals(request.state)
                || !level.m_8055_(s.pos.m_7494_())
                .equals(request.state.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER))) return false;
        if (request.state.m_61143_(DoorBlock.f_52727_)) return false;
        double reach = player.m_21133_(ForgeMod.BLOCK_REACH.get());
        Vec3 eye = player.m_146892_();
        // Clamps the eye into the door's 1 by 2 by 1 box to get its nearest point. Example: eye at
        // (10.5, 70, 3.2) and door at (12, 65, 3) give nearest (12, 67, 3.2) and a squared
        // distance of 2.25 + 9 = 11.25, compared with the squared reach.
        Vec3 nearest = new Vec3(
                Mth.m_14008_(eye.f_82479_, s.pos.m_123341_(), s.pos.m_123341_() + 1),
                Mth.m_14008_(eye.f_82480_, s.pos.m_123342_(), s.pos.m_123342_() + 2),
                Mth.m_14008_(eye.f_82481_, s.pos.m_123343_(), s.pos.m_123343_() + 1));
        if (eye.m_82557_(nearest) > reach * reach
                || !level.m_7966_(player, s.pos)) return false;
        BlockHitResult obstruction = level.m_45547_(new ClipContext(eye, nearest,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A ray hit on anything other than the door's two halves counts as blocked sight.
        if (obstruction.m_6662_() != HitResult.Type.MISS
                && !obstruction.m_82425_().equals(s.pos)
                && !obstruction.m_82425_().equals(s.pos.m_7494_())) return false;
        return Choice.allows(s.party, s.source, s.kind)
                && Sessions.portalAllowed(player, s.kind, s.source.id);
    }

    /**
     * Retries parked clicks over a copy of the map so entries can be removed. Invalid ones are
     * dropped; ones whose room is still building or not prepared wait; the rest are removed and
     * handled like a fresh click, except that the door is always opened.
     */
    private static void tickPendingOpens() {
        for (Map.Entry<UUID, PendingOpen> entry : new ArrayList<>(PENDING_OPENS.entrySet())) {
            PendingOpen request = entry.getValue();
            Spec s = request.door;
            if (!validPending(request)) {
                PENDING_OPENS.remove(entry.getKey(), request);
                continue;
            }
            if (Geometry.building(s.party, request.destination)
                    || !prepare(s.party, request.destination)) continue;
            PENDING_OPENS.remove(entry.getKey(), request);
            if (!Choice.choose(s.party, s.source, s.kind)) continue;
            ServerLevel level = request.player.m_284548_();
            closeOtherChoices(level, s.party, s.pos);
            Journey.get(server).m_77762_();
            setOpen(level, s, request.player, true);
            Prison.onOpen(s.party, connect(level, s));
        }
    }

    /**
     * Candidate rivals are the party's entrance doors in the entrance level, otherwise the 25
     * positions from x - 12 to x + 12 on the selected door's row. Each resolved rival that is not
     * a RETURN door is closed, and its party portals within one block are hidden and made
     * untraversable, not discarded, after their peeks are released.
     */
    public static void closeOtherChoices(ServerLevel level, Party party, BlockPos selected) {
        int z = selected.m_123343_();
        int y = selected.m_123342_();
        List<BlockPos> choices = new ArrayList<>();
        CompoundTag entrance = Entrances.get(level.m_7654_()).entries.get(party.id);
        if (level.m_46472_().equals(Level.f_46428_) && entrance != null) {
            choices.addAll(Cycle.doors(entrance));
        } else {
            for (int dx = -12; dx <= 12; dx++) {
                choices.add(new BlockPos(selected.m_123341_() + dx, y, z));
            }
        }
        for (BlockPos pos : choices) {
            if (pos.equals(selected)) continue;
            Spec other = spec(level, party, pos);
            if (other == null || other.kind.role == DoorRole.RETURN) continue;
            setOpen(level, other, null, false);
            for (Portal portal : level.m_6443_(Portal.class,
                    new AABB(pos).m_82400_(1.0),
                    p -> party.id.equals(p.partyId) && p.doorPos.equals(pos))) {
                releasePeek(portal.m_20148_());
                portal.setIsVisible(false);
                portal.setTeleportable(false);
                portal.reloadAndSyncToClient();
            }
        }
    }

    /**
     * Builds or reuses the portal behind a door and returns it, or null when the destination is
     * not prepared or the entity cannot be created or added.
     */
    private static Portal connect(ServerLevel level, Spec s) {
        Stage target = target(s);
        if (!prepare(s.party, target)) return null;
        boolean rescueReturn = s.source == Stage.HUB
                && target == Stage.CHAIR_MAZE
                && s.kind.role == DoorRole.RETURN;
        // Hub RETURN door into CHAIR_MAZE: the destination room's exit is synced first and the
        // door at its exit anchor gets the open call, so the far side is ready when the portal
        // appears.
        if (rescueReturn) {
            ServerLevel room = server.m_129880_(target.dimension());
            Exit.sync(room, s.party, target);
            BlockPos exit = Geometry.exitAnchor(server, s.party, target);
            BlockState state = room.m_8055_(exit);
            if (state.m_60734_() instanceof DoorBlock door) {
                door.m_153165_(null, room, state, exit, true);
            }
        }
        // The first live portal of this party at this door that already targets the right stage is
        // kept; every other portal at the door, older targets or duplicates, is discarded with its
        // peek released.
        Portal retained = null;
        for (Portal portal : portalSnapshot(level)) {
            if (portal.m_213877_() || !s.party.id.equals(portal.partyId)
                    || !s.pos.equals(portal.doorPos)) continue;
            if (retained == null && portal.targetStage.equals(target.id)) {
                retained = portal;
                continue;
            }
            releasePeek(portal.m_20148_());
            portal.m_146870_();
        }
        // A kept portal is brought up to date in place instead of being replaced, which keeps its
        // UUID and any state tied to it.
        if (retained != null) {
            retained.doorKind = ForgeRegistries.BLOCKS.getKey(s.kind).m_135815_();
            alignDestination(retained, s.party);
            alignDoorway(retained, s.party);
            refresh(retained, s);
            return retained;
        }
        Portal portal = (Portal) ((EntityType<?>) com.evtenia.twodoors.Doors.STORY_PORTAL.get()).m_20615_(level);
        if (portal == null) return null;
        portal.partyId = s.party.id;
        portal.sourceStage = s.source.id;
        portal.targetStage = target.id;
        portal.doorPos = s.pos;
        portal.doorKind = ForgeRegistries.BLOCKS.getKey(s.kind).m_135815_();
        portal.updateMembers(s.party.members);
        // A portal behind a RETURN door of a stage whose exit lies at negative z faces the other
        // way and is later turned 180 degrees.
        boolean hall = s.source == Stage.INFINITE_HALL;
        boolean backward = s.kind.role == DoorRole.RETURN && Builder.exitZ(s.source) < 0;
        double height = hall ? Hallway.portalHeight(s.party) : 2.0;
        BlockState liveState = level.m_8055_(s.pos);
        // Several outdoor stages, CHAIR_MAZE on its original map, the entrance level and the hall
        // take their plane from the door's facing, when a door block is present; else a fixed
        // plane is used.
        Doorway estatePlane = hall
                ? Hallway.portalPlane(s.party)
                : (s.source == Stage.LIVING_FOREST || s.source == Stage.LIVING_TERRAIN
                        || s.source == Stage.BLOOD_VILLAGE
                        || s.source == Stage.BACKROOM_VILLAGE
                        || s.source == Stage.CHAIR_MAZE && Rescue.originalMap(s.party)
                        || level.m_46472_().equals(Level.f_46428_))
                        && liveState.m_60734_() instanceof DoorBlock
                ? Doorway.facing(s.pos, liveState.m_61143_(DoorBlock.f_52726_), height)
                : null;
        // Fallback origin: block centre in x, half the height above the floor, 0.22 into the block
        // in z. Example: door at (100, 65, 40) with height 2 gives (100.5, 66.0, 40.22).
        portal.setOriginPos(estatePlane == null ? new Vec3(s.pos.m_123341_() + 0.5,
                s.pos.m_123342_() + height / 2.0, s.pos.m_123343_() + 0.22)
                : estatePlane.center());
        portal.setOrientationAndSize(estatePlane == null
                ? new Vec3(backward ? 1.0 : -1.0, 0.0, 0.0)
                : estatePlane.widthAxis(), new Vec3(0.0, 1.0, 0.0), hall ? Hallway.portalWidth(s.party) : 1.0, height);
        // Rotation precedence: the rescue return on its original map turns 270 degrees about up,
        // then the doorway plane's rotation, then a 180 degree turn for backward doors, else none.
        com.evtenia.twodoors.engine.core.api.Portal.setPortalTransformation(portal,
                target.dimension(), destinationPosition(portal, s.party),
                rescueReturn && Rescue.originalMap(s.party)
                        ? Quaternion.rotationByDegrees(new Vec3(0.0, 1.0, 0.0),
                                270.0)
                        : estatePlane != null ? estatePlane.rotation()
                        : backward && !rescueReturn
                        ? Quaternion.rotationByDegrees(new Vec3(0.0, 1.0, 0.0), 180.0)
                        : null, 1.0);
        portal.setInteractable(false);
        portal.teleportChangesScale = false;
        // Access flags are set before the entity is added, so the first copy sent to clients
        // already has the right visibility.
        refresh(portal, s);
        boolean added = level.m_7967_(portal);
        return added ? portal : null;
    }

    /**
     * Recomputes what a portal allows. A blocked door is forced shut. It is visible only while the
     * choice is allowed, the door is open, no peek is running and the destination is not building;
     * traversable additionally needs readiness and no block, and only then are travelers listed.
     * Clients are resynced only when something changed and the portal is in the world.
     */
    private static void refresh(Portal portal, Spec s) {
        ServerLevel level = (ServerLevel) portal.m_9236_();
        boolean blocked = blocked(s);
        alignDoorway(portal, s.party);
        if (blocked) setOpen(level, s, null, false);
        boolean ready = Sessions.portalReady(s.party, s.kind, s.source.id);
        boolean open = Choice.allows(s.party, s.source, s.kind) && isOpen(level, s)
                && !PEEKS.containsKey(portal.m_20148_())
                && !Geometry.building(s.party, Stage.byId(portal.targetStage));
        boolean traversable = open && ready && !blocked;
        boolean membershipChanged = portal.updateMembers(s.party.members);
        Set<UUID> travelers = traversable
                ? Sessions.portalTravelers(s.party, s.kind, s.source.id) : Set.of();
        boolean travelersChanged = portal.updateTravelers(travelers);
        if (!membershipChanged && !travelersChanged && portal.isVisible() == open
                && portal.isTeleportable() == traversable) return;
        portal.setIsVisible(open);
        portal.setTeleportable(traversable);
        if (portal.isAddedToWorld()) portal.reloadAndSyncToClient();
    }

    /**
     * Without a known party or a resolvable door, the portal is hidden, made untraversable and
     * cleared of travelers; it is resynced only if it had travelers or either flag set.
     */
    public static void refreshAccess(Portal portal) {
        if (!(portal.m_9236_() instanceof ServerLevel level)) return;
        server = level.m_7654_();
        Party p = Journey.get(server).parties.get(portal.partyId);
        Spec s = p == null ? null : spec(level, p, portal.doorPos);
        if (s != null) {
            refresh(portal, s);
            return;
        }
        boolean changed = portal.updateTravelers(Set.of())
                | portal.isTeleportable() | portal.isVisible();
        portal.setTeleportable(false);
        portal.setIsVisible(false);
        if (changed && portal.isAddedToWorld()) portal.reloadAndSyncToClient();
    }

    /**
     * Tells whether a door must not lead anywhere now. Besides the fixed cases above, the final
     * expression blocks when the party is elsewhere and none of the rescue, lobby or capture
     * exceptions apply, when the choice is disallowed, or when the party is here but a dialogue,
     * solitude or transition is running. Example: a hub RETURN door is blocked unless a rescue is
     * pending.
     */
    private static boolean blocked(Spec s) {
        if (s.source == Stage.END_ISLAND) return true;
        if (s.party.finished) return true;
        if (s.source == Stage.INFINITE_HALL && !Hallway.exitReady(s.party)) return true;
        if (s.source == Stage.GREEN_BABY
                && (s.kind != com.evtenia.twodoors.Doors.TEAL_DOOR.get()
                || !s.party.heard.contains("green_departed"))) return true;
        if (s.source == Stage.HUB && s.kind.role != DoorRole.RETURN
                && !Sessions.storyDoorUnlocked(s.party, s.kind, s.source)) return true;
        if (s.source == Stage.HUB && s.kind.role == DoorRole.RETURN
                && !Rescue.pending(s.party)) return true;
        boolean receivingRescue = s.source == Stage.CHAIR_MAZE
                && s.party.stage.equals(Stage.HUB.id) && Rescue.pending(s.party);
        boolean receivingLobby = s.source == Stage.HUB
                && s.kind.role == DoorRole.RETURN;
        boolean capture = s.source == Stage.HUB && Prison.active(s.party);
        return !s.party.stage.equals(s.source.id) && !receivingRescue && !receivingLobby
                && !capture
                || !Choice.allows(s.party, s.source, s.kind)
                || s.party.stage.equals(s.source.id)
                && (Dialogue.isPlaying(s.party.id)
                || Solitude.active(s.party)
                || Sessions.transitioning(s.party));
    }

    /**
     * The hall asks Hallway and THREE_DOORS openings count as always open, since neither is read
     * from a block; elsewhere the door block's open property is read.
     */
    private static boolean isOpen(ServerLevel level, Spec s) {
        if (s.source == Stage.INFINITE_HALL) {
            return Hallway.exitReady(s.party);
        }
        if (s.source == Stage.THREE_DOORS) return true;
        BlockState state = level.m_8055_(s.pos);
        return state.m_60734_() instanceof DoorBlock && state.m_61143_(DoorBlock.f_52727_);
    }

    /**
     * Lets the NPC open the hub door leading to the party's next story. It connects the first
     * matching door, fills air in the two floor blocks in front of it, records the choice, closes
     * the rivals and opens it. Any failure after a door matches returns null rather than trying
     * the next door.
     */
    public static Portal openForDoorman(Party p, Doorman d) {
        if (server == null || !p.stage.equals(Stage.HUB.id)
                || !p.npcChoiceReady || Dialogue.isPlaying(p.id)) return null;
        ServerLevel level = (ServerLevel) d.m_9236_();
        for (int x : Outdoors.doorXs(p)) {
            BlockPos pos = new BlockPos(p.cellX() + x, 65, p.cellZ() + 10);
            Spec s = spec(level, p, pos);
            if (s == null || target(s) != Sessions.nextStory(p)) continue;
            Portal portal = connect(level, s);
            if (portal == null) return null;
            BlockState state = level.m_8055_(pos);
            if (!(state.m_60734_() instanceof DoorBlock door)) return null;
            for (int dz = 1; dz <= 2; dz++) {
                BlockPos floor = pos.m_7918_(0, -1, dz);
                if (level.m_8055_(floor).m_60795_()) {
                    level.m_7731_(floor, Blocks.f_50069_.m_49966_(), 2);
                }
            }
            if (!Choice.choose(p, s.source, s.kind)) return null;
            Journey.get(server).m_77762_();
            closeOtherChoices(level, p, pos);
            setOpen(level, s, null, true);
            refresh(portal, s);
            Prison.onOpen(p, portal);
            return portal;
        }
        return null;
    }

    /**
     * Starts a timed preview of what lies behind a closed door. The door must resolve, be allowed,
     * have a prepared destination and a portal not already peeked. Any peek the player already
     * holds is ended first, a matching warm loader is taken over or a new one made, and the expiry
     * is the game time plus ticks. Closing rivals and refreshing hide the portal while it is
     * peeked.
     */
    public static boolean previewDoor(ServerPlayer player, BlockPos pos, int ticks) {
        server = player.f_8924_;
        Party p = Sessions.party(player);
        if (p == null) return false;
        Spec s = spec(player.m_284548_(), p, pos);
        if (s == null || !Choice.allows(p, s.source, s.kind)
                || !prepare(p, target(s))) return false;
        Portal portal = connect(player.m_284548_(), s);
        if (portal == null) return false;
        BlockState state = player.m_9236_().m_8055_(s.pos);
        if (!(state.m_60734_() instanceof DoorBlock d)
                || state.m_61143_(DoorBlock.f_52727_)
                || PEEKS.containsKey(portal.m_20148_())) return false;
        endPreview(player);
        // Camera sits at the desert camera, or at the cell centre at y 66.62 and cellZ + 0.28.
        Vec3 position = target(s) == Stage.DESERT
                ? Desert.camera(p) : new Vec3(p.cellX() + 0.5, 66.62, p.cellZ() + 0.28);
        WarmView warm = WARM_VIEWS.remove(player.m_20148_());
        Loader loader = warm == null ? null : warm.destination == target(s)
                && warm.party.equals(p.id) ? warm.loader : null;
        if (warm != null && loader == null) {
            com.evtenia.twodoors.engine.core.api.Portal
                    .removeChunkLoaderForPlayer(player, warm.loader);
        }
        if (loader == null) {
            loader = viewLoader(p, target(s), position);
            com.evtenia.twodoors.engine.core.api.Portal.addChunkLoaderForPlayer(player, loader);
        }
        PEEKS.put(portal.m_20148_(), new Peek(player, loader,
                server.m_129783_().m_46467_() + ticks));
        closeOtherChoices(player.m_284548_(), p, s.pos);
        refresh(portal, s);
        Hud.peek(player, target(s).dimension().m_135782_().toString(), position, ticks);
        if (target(s) == Stage.RED_FACE) {
            Red.beginViewing(server.m_129880_(Stage.RED_FACE.dimension()), p);
        }
        if (target(s) == Stage.SMILING_CHAMBER) {
            Smile.beginViewing(server.m_129880_(Stage.SMILING_CHAMBER.dimension()), p);
        }
        return true;
    }

    public static void endPreview(ServerPlayer player) {
        // Loops over a copy because releasePeek removes entries from PEEKS, and compares players
        // by UUID.
        for (Map.Entry<UUID, Peek> entry : new ArrayList<>(PEEKS.entrySet())) {
            if (entry.getValue().player.m_20148_().equals(player.m_20148_())) {
                releasePeek(entry.getKey());
            }
        }
    }

    /**
     * Removes the peek, drops its chunk loader and clears the player's HUD view with an empty
     * dimension, zero vector and zero ticks; does nothing when the portal has no peek.
     */
    private static void releasePeek(UUID portal) {
        Peek peek = PEEKS.remove(portal);
        if (peek == null) return;
        com.evtenia.twodoors.engine.core.api.Portal
                .removeChunkLoaderForPlayer(peek.player, peek.loader);
        Hud.peek(peek.player, "", Vec3.f_82478_, 0);
    }

    /**
     * Loads the chunk holding the camera position in the destination dimension, with radius 8 for
     * DESERT and 3 for other stages.
     */
    private static Loader viewLoader(Party party, Stage destination, Vec3 position) {
        return new Loader(new Chunk(destination.dimension(),
                new ChunkPos(BlockPos.m_274446_(position))),
                destination == Stage.DESERT ? 8 : 3);
    }

    /**
     * Runs every ten ticks. First drops warm views whose player is gone, changed party, left the
     * hub stage or now faces another preview stage, clearing the HUD unless the player is gone.
     * Then gives each online hub player in the hub dimension without a warm view or preview a
     * loader at the expected camera spot and tells the HUD to prepare it.
     */
    private static void warmViews() {
        for (Map.Entry<UUID, WarmView> entry : new ArrayList<>(WARM_VIEWS.entrySet())) {
            WarmView warm = entry.getValue();
            Party party = Sessions.party(warm.player);
            if (!warm.player.m_9232_() && party != null
                    && party.id.equals(warm.party)
                    && party.stage.equals(Stage.HUB.id)
                    && previewStage(party) == warm.destination) continue;
            com.evtenia.twodoors.engine.core.api.Portal
                    .removeChunkLoaderForPlayer(warm.player, warm.loader);
            WARM_VIEWS.remove(entry.getKey());
            if (!warm.player.m_9232_()) {
                Hud.preparePeek(warm.player, "", Vec3.f_82478_);
            }
        }
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            Party party = Sessions.party(player);
            if (party == null || !party.stage.equals(Stage.HUB.id)
                    || !player.m_9236_().m_46472_().equals(Stage.HUB.dimension())
                    || WARM_VIEWS.containsKey(player.m_20148_())
                    || Sessions.isPreviewing(player.m_20148_())) continue;
            Stage destination = previewStage(party);
            if (destination == null || !prepare(party, destination)) continue;
            // Same camera rule as previewDoor, except CHAIR_MAZE sits at cellZ - 3.5.
            Vec3 position = destination == Stage.DESERT
                    ? Desert.camera(party)
                    : new Vec3(party.cellX() + 0.5, 66.62,
                    party.cellZ() + (destination == Stage.CHAIR_MAZE ? -3.5 : 0.28));
            Loader loader = viewLoader(party, destination, position);
            com.evtenia.twodoors.engine.core.api.Portal.addChunkLoaderForPlayer(player, loader);
            WARM_VIEWS.put(player.m_20148_(),
                    new WarmView(player, party.id, destination, loader));
            Hud.preparePeek(player, destination.dimension().m_135782_().toString(),
                    position);
        }
    }

    /**
     * Maps the party's next story to the room that is warmed for preview; CHAIR_MAZE only when
     * Prison defers a captive preview, and every other story gets none.
     */
    private static Stage previewStage(Party party) {
        return switch (Sessions.nextStory(party)) {
            case WHITE_MAZE -> Stage.WATCHER_PASSAGE;
            case PINK_CAVE -> Stage.DESERT;
            case THREE_DOORS -> Stage.SMILING_CHAMBER;
            case SUNSET_FIELD -> Stage.RED_FACE;
            case CHAIR_MAZE -> Prison.deferPreviewCaptive(party)
                    ? Stage.CHAIR_MAZE : null;
            default -> null;
        };
    }

    /**
     * Gate checked before a player may cross. The portal must still point at the computed
     * destination within 0.1 blocks (0.01 squared), the room must not be building, the portal must
     * sit in its source dimension (ARRIVAL portals live in the entrance level), the door must be
     * open unless the source is THREE_DOORS or INFINITE_HALL, and no peek may run; then choice,
     * lobby, stage and Sessions checks follow.
     */
    public static boolean allowed(Portal portal, ServerPlayer player) {
        Party p = Sessions.party(player);
        if (p == null || !p.id.equals(portal.partyId)) return false;
        Stage destination = Stage.byId(portal.targetStage);
        Stage source = Stage.byId(portal.sourceStage);
        if (!destination.dimension().equals(portal.getDestDim())
                || portal.getDestPos() == null
                || portal.getDestPos().m_82557_(destinationPosition(portal, p)) > 0.01
                || Geometry.building(p, destination)) return false;
        if (source != Stage.ARRIVAL && !portal.m_9236_().m_46472_().equals(source.dimension())) return false;
        BlockState liveDoor = portal.m_9236_().m_8055_(portal.doorPos);
        if (!portal.sourceStage.equals(Stage.THREE_DOORS.id)
                && !portal.sourceStage.equals(Stage.INFINITE_HALL.id)
                && (!(liveDoor.m_60734_() instanceof DoorBlock)
                || !liveDoor.m_61143_(DoorBlock.f_52727_))) return false;
        if (PEEKS.containsKey(portal.m_20148_())) return false;
        Door door = semantic(ForgeRegistries.BLOCKS.getValue(com.evtenia.twodoors.Doors.id(portal.doorKind)));
        if (door == null || !Choice.allows(p, Stage.byId(portal.sourceStage), door))
            return false;
        if (p.waitingInLobby.contains(player.m_20148_())) return false;
        return p.stage.equals(portal.sourceStage)
                && door != null && Sessions.portalAllowed(player, door, portal.sourceStage);
    }

    /**
     * Hub exit door into CHAIR_MAZE lands at that maze's exit anchor; other CHAIR_MAZE targets on
     * the original map use the ice entry plane; all others land at cell centre, 65 plus half the
     * height, with z from Lobby for HUB or 0.22 otherwise. Example: a HUB target of height 2 lands
     * at y 66.
     */
    public static Vec3 destinationPosition(Portal portal, Party party) {
        if (portal.sourceStage.equals(Stage.HUB.id)
                && portal.targetStage.equals(Stage.CHAIR_MAZE.id)
                && portal.doorKind.equals("exit_door")) {
            BlockPos exit = Geometry.exitAnchor(portal.m_20194_(), party, Stage.CHAIR_MAZE);
            if (Rescue.originalMap(party)) {
                return Doorway.facing(exit, Direction.WEST, portal.height).center();
            }
            return new Vec3(exit.m_123341_() + 0.5, exit.m_123342_() + portal.height / 2.0,
                    exit.m_123343_() + 0.22);
        }
        if (portal.targetStage.equals(Stage.CHAIR_MAZE.id) && Rescue.originalMap(party)) {
            return Rooms.iceEntryPlane(party, portal.height);
        }
        return new Vec3(party.cellX() + 0.5, 65.0 + portal.height / 2.0,
                party.cellZ() + (portal.targetStage.equals(Stage.HUB.id)
                ? Lobby.portalEntryZ(party) : 0.22));
    }

    /**
     * Returns false and leaves the portal alone when dimension matches and the position is within
     * 0.001 blocks; otherwise sets both and resyncs if in the world.
     */
    public static boolean alignDestination(Portal portal, Party party) {
        Vec3 destination = destinationPosition(portal, party);
        ResourceKey<Level> dimension = Stage.byId(portal.targetStage).dimension();
        if (dimension.equals(portal.getDestDim()) && portal.getDestPos() != null
                && portal.getDestPos().m_82557_(destination) < 1e-6) return false;
        portal.setDestinationDimension(dimension);
        portal.setDestination(destination);
        if (portal.isAddedToWorld()) portal.reloadAndSyncToClient();
        return true;
    }

    /**
     * Re-derives origin, axes, a 1 by 2 size and the transformation from the door block's facing,
     * using a 270 degree turn about up for the rescue return on its original map. Returns false
     * when there is no door or every value is already within tolerance, which avoids needless
     * client resyncs.
     */
    public static boolean alignDoorway(Portal portal, Party party) {
        BlockState state = portal.m_9236_().m_8055_(portal.doorPos);
        if (!(state.m_60734_() instanceof DoorBlock)) return false;
        Doorway plane = Doorway.facing(portal.doorPos,
                state.m_61143_(DoorBlock.f_52726_), 2.0);
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        boolean rescueReturn = portal.sourceStage.equals(Stage.HUB.id)
                && portal.targetStage.equals(Stage.CHAIR_MAZE.id)
                && portal.doorKind.equals("exit_door")
                && Rescue.originalMap(party);
        Quaternion rotation = rescueReturn
                ? Quaternion.rotationByDegrees(up, 270.0) : plane.rotation();
        if (portal.axisW != null && portal.axisH != null
                && portal.getOriginPos().m_82557_(plane.center()) < 1e-10
                && portal.axisW.m_82557_(plane.widthAxis()) < 1e-10
                && portal.axisH.m_82557_(up) < 1e-10
                && Quaternion.isClose(portal.getRotationD(),
                Quaternion.fromNullable(rotation), 1e-8)
                && portal.width == 1.0 && portal.height == 2.0) return false;
        portal.setOriginPos(plane.center());
        portal.setOrientationAndSize(plane.widthAxis(), up, 1.0, 2.0);
        com.evtenia.twodoors.engine.core.api.Portal.setPortalTransformation(portal,
                Stage.byId(portal.targetStage).dimension(),
                destinationPosition(portal, party), rotation, 1.0);
        if (portal.isAddedToWorld()) {
            portal.reloadAndSyncToClient();
        }
        return true;
    }

    public static void crossed(Portal portal, ServerPlayer player) {
        Party p = Sessions.party(player);
        // A crossing is ignored once the party already stands in the target stage, so repeated
        // crossings after the move do not count again.
        if (p == null || !p.id.equals(portal.partyId)
                || p.stage.equals(portal.targetStage)) return;
        Door door = semantic(ForgeRegistries.BLOCKS.getValue(com.evtenia.twodoors.Doors.id(portal.doorKind)));
        if (door != null) Sessions.portalCrossed(player, door, portal.sourceStage);
    }

    public static boolean catchUpPortal(Portal portal, Party p) {
        return false;
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        // Fake players are skipped; clearing the snapshot forces the next sync to send this
        // player's door list.
        if (e.getEntity() instanceof ServerPlayer player
                && !(player instanceof FakePlayer)) {
            LAST_DOORS.remove(player.m_20148_());
            ensureEntrance(player);
            refreshManagedDoors(player.f_8924_);
        }
    }

    public static void ensureEntrance(ServerPlayer player) {
        server = player.f_8924_;
        // The joining player may not yet be in the online list, so it is added to a copy before
        // Cycle.tick runs.
        java.util.ArrayList<ServerPlayer> online =
                new java.util.ArrayList<>(server.m_6846_().m_11314_());
        if (!online.contains(player)) online.add(player);
        Cycle.tick(server, online, server.m_129783_().m_46467_());
    }

    public static BlockPos entranceCenter(Party p) {
        CompoundTag n = Entrances.get(server).entries.get(p.id);
        // Null when the party has no entrance record; reads the cached server, so it must already
        // be set.
        return n == null ? null : BlockPos.m_122022_(n.m_128454_("Center"));
    }

    /**
     * Lists up to 64 loaded door positions near the player, closest first. In the entrance level
     * these are all parties' entrance doors; in a protected level the stage's known doors and exit
     * anchor that still resolve, plus the door position of any party portal within 96 blocks,
     * which is added after that filter and so is only checked for being a loaded door.
     */
    public static List<BlockPos> managedDoorPositions(ServerPlayer player) {
        server = player.f_8924_;
        ServerLevel level = player.m_284548_();
        Set<BlockPos> positions = new HashSet<>();
        if (level.m_46472_().equals(Level.f_46428_)) {
            for (CompoundTag entry : Entrances.get(player.f_8924_).entries.values()) {
                positions.addAll(Cycle.doors(entry));
            }
        } else if (Sessions.protectedLevel(level)) {
            Party party = Sessions.party(player);
            if (party != null) {
                Stage stage = Stage.byId(level.m_46472_().m_135782_().m_135815_());
                if (stage == Stage.HUB) {
                    for (int x : Outdoors.doorXs(party)) {
                        positions.add(new BlockPos(party.cellX() + x, 65, party.cellZ() + 10));
                    }
                } else if (stage == Stage.ARRIVAL) {
                    for (int x : new int[]{-3, 3}) {
                        positions.add(new BlockPos(party.cellX() + x, 65, party.cellZ() + 8));
                    }
                } else if (stage == Stage.THREE_DOORS) {
                    positions.addAll(Slides.openings(party));
                } else if (stage == Stage.GREEN_BABY) {
                    positions.add(new BlockPos(party.cellX() - 2, 65, party.cellZ() + 6));
                } else if (stage == Stage.END_ISLAND) {
                    positions.addAll(Island.doors(party));
                }
                positions.add(Geometry.exitAnchor(player.f_8924_, party, stage));
                positions.removeIf(pos -> !level.m_46805_(pos)
                        || spec(level, party, pos) == null);
                for (Portal portal : level.m_6443_(Portal.class,
                        player.m_20191_().m_82400_(96.0),
                        p -> party.id.equals(p.partyId))) {
                    positions.add(portal.doorPos);
                }
            }
        }
        return positions.stream()
                .filter(pos -> level.m_46805_(pos)
                        && level.m_8055_(pos).m_60734_() instanceof DoorBlock)
                .sorted(Comparator.comparingDouble(
                        pos -> pos.m_203193_(player.m_20182_())))
                .limit(64)
                .map(BlockPos::m_7949_)
                .toList();
    }

    static void refreshManagedDoors(MinecraftServer current) {
        server = current;
        syncManagedDoors();
    }

    private static void syncManagedDoors() {
        Set<UUID> online = new HashSet<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            online.add(player.m_20148_());
            Hud.ManagedDoors snapshot = new Hud.ManagedDoors(
                    player.m_9236_().m_46472_().m_135782_().toString(),
                    managedDoorPositions(player));
            // Map.put returns the previous snapshot, so one call both stores and compares; records
            // compare by value.
            if (!snapshot.equals(LAST_DOORS.put(player.m_20148_(), snapshot))) {
                Hud.managedDoors(player, snapshot.dimension(), snapshot.positions());
            }
        }
        // Forgets snapshots of players no longer online.
        LAST_DOORS.keySet().retainAll(online);
    }

    /**
     * Protects each entrance door's column from one block below its stored position to one above,
     * and, for records with a landing, the layer one below the centre. That layer spans 5 by 9
     * blocks, turned by the facing axis: for an X axis facing, |dx| up to 2 and |dz| up to 4.
     */
    public static boolean protectedEntrance(LevelAccessor level, BlockPos pos) {
        if (!(level instanceof ServerLevel world)
                || !world.m_46472_().equals(Level.f_46428_)) return false;
        for (CompoundTag record : Entrances.get(world.m_7654_()).entries.values()) {
            BlockPos center = BlockPos.m_122022_(record.m_128454_("Center"));
            for (BlockPos door : Cycle.doors(record)) {
                if (pos.m_123341_() == door.m_123341_() && pos.m_123343_() == door.m_123343_()
                        && pos.m_123342_() >= door.m_123342_() - 1
                        && pos.m_123342_() <= door.m_123342_() + 1) return true;
            }
            if (record.m_128471_("Landing")
                    && pos.m_123342_() == center.m_123342_() - 1) {
                boolean eastWest = Cycle.facing(record).m_122434_() == Direction.Axis.X;
                if (Math.abs(pos.m_123341_() - center.m_123341_()) <= (eastWest ? 2 : 4)
                        && Math.abs(pos.m_123343_() - center.m_123343_()) <= (eastWest ? 4 : 2)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs at the end of each server tick: expire peeks, tick Geometry, retry parked clicks and
     * tick Cycle; every fifth tick sync door lists; every tenth tick warm views, per-party upkeep
     * and the portal sweep.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (server == null) server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (Map.Entry<UUID, Peek> entry : new ArrayList<>(PEEKS.entrySet())) {
            if (server.m_129783_().m_46467_() >= entry.getValue().expires) {
                releasePeek(entry.getKey());
            }
        }
        Geometry.tick(server);
        tickPendingOpens();
        Cycle.tick(server, server.m_6846_().m_11314_(), server.m_129783_().m_46467_());
        if (server.m_129921_() % 5 == 0) syncManagedDoors();
        if (server.m_129921_() % 10 != 0) return;
        warmViews();
        // Parties with no online members are skipped; a stage change drops the prepared flag of
        // the new stage so it is prepared again.
        for (Party p : Journey.get(server).parties.values()) {
            if (Sessions.members(p).isEmpty()) continue;
            String old = LAST_STAGE.put(p.id, p.stage);
            if (!Objects.equals(old, p.stage)) PREPARED.remove(key(p, Stage.byId(p.stage)));
            Stage current = Stage.byId(p.stage);
            ServerLevel level = server.m_129880_(current.dimension());
            if (level == null) continue;
            // Upkeep runs only once the current stage is built: lobby repairs and boards, then the
            // stage's door positions, whose mod door halves are swapped to vanilla before each
            // door is connected.
            if (p.built.contains(current.id)) {
                List<BlockPos> doors = new ArrayList<>();
                if (current == Stage.HUB) {
                    Sessions.repairLobbyDoors(p);
                    Boards.sync(level, p);
                    Rescue.openReturnDoor(level, p);
                } else {
                    ServerLevel lobby = server.m_129880_(Stage.HUB.dimension());
                    if (lobby != null) Boards.sync(lobby, p);
                }
                if (current == Stage.HUB) {
                    for (int x : Outdoors.doorXs(p)) {
                        doors.add(new BlockPos(p.cellX() + x, 65, p.cellZ() + 10));
                    }
                } else if (current == Stage.ARRIVAL) {
                    for (int x : new int[]{-3, 3}) {
                        doors.add(new BlockPos(p.cellX() + x, 65, p.cellZ() + 8));
                    }
                } else if (current == Stage.THREE_DOORS) {
                    doors.addAll(Slides.openings(p));
                } else {
                    if (current == Stage.STOP_HOUSE) Cast.repairExit(level, p);
                    if (current == Stage.END_ISLAND) Island.sync(level, p);
                    if (current == Stage.GREEN_BABY) {
                        // The red door in this room is kept shut and carries no portal.
                        Spec red = spec(level, p, new BlockPos(p.cellX() - 2, 65, p.cellZ() + 6));
                        if (red != null) setOpen(level, red, null, false);
                        for (Portal portal : portalSnapshot(level)) {
                            if (p.id.equals(portal.partyId)
                                    && portal.doorPos.equals(new BlockPos(
                                    p.cellX() - 2, 65, p.cellZ() + 6))) {
                                releasePeek(portal.m_20148_());
                                portal.m_146870_();
                            }
                        }
                    }
                    doors.add(Geometry.exitAnchor(server, p, current));
                }
                // A pending rescue adds the hub return door, placed by the same z rule spec uses.
                if (current == Stage.HUB && Rescue.pending(p)) {
                    doors.add(new BlockPos(p.cellX(),
                            65, p.cellZ() + (Lobby.active(p) ? 2
                            : Builder.exitZ(Stage.HUB))));
                }
                for (BlockPos pos : doors) {
                    for (BlockPos half : List.of(pos, pos.m_7494_())) {
                        BlockState state = level.m_8055_(half);
                        if (state.m_60734_() instanceof Door) {
                            level.m_7731_(half, vanillaState(state), 18);
                        }
                    }
                    Spec s = spec(level, p, pos);
                    if (s != null) connect(level, s);
                }
            }
            // Entrance doors are connected on every pass, whatever stage the party is in.
            CompoundTag entrance = Entrances.get(server).entries.get(p.id);
            if (entrance != null) {
                for (BlockPos pos : Cycle.doors(entrance)) {
                    Spec s = spec(server.m_129783_(), p, pos);
                    if (s != null) connect(server.m_129783_(), s);
                }
            }
        }
        for (ServerLevel level : server.m_129785_()) {
            for (Portal portal : portalSnapshot(level)) {
                // Portals of missing or memberless parties are discarded, member lists are
                // refreshed and access recomputed before the door check below.
                if (portal.m_213877_()) continue;
                Party p = Journey.get(server).parties.get(portal.partyId);
                if (p == null || p.members.isEmpty()) {
                    releasePeek(portal.m_20148_());
                    portal.m_146870_();
                    continue;
                }
                if (portal.updateMembers(p.members)) portal.reloadAndSyncToClient();
                if (Sessions.members(p).stream()
                        .anyMatch(member -> member.m_9236_() == level)) {
                    catchUpPortal(portal, p);
                }
                refreshAccess(portal);
                // A portal whose door is gone from its up-to-date source map is discarded.
                if (spec(level, p, portal.doorPos) == null) {
                    // With && binding tighter than ||, a portal is discarded only when it sits in
                    // its source level, or is an ARRIVAL portal in the entrance level, and
                    // Builder's current revision for the source stage equals the one recorded for
                    // the party.
                    if (portal.sourceStage.equals(Stage.ARRIVAL.id)
                            && level.m_46472_().equals(Level.f_46428_)
                            || level.m_46472_()
                            .equals(Stage.byId(portal.sourceStage).dimension())
                            && Builder.revision(Stage.byId(portal.sourceStage), p)
                            .equals(p.mapRevisions.get(portal.sourceStage))) {
                        portal.m_146870_();
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent e) {
        Geometry.clear();
        PREPARED.clear();
        LAST_STAGE.clear();
        LAST_DOORS.clear();
        PEEKS.clear();
        WARM_VIEWS.clear();
        PENDING_OPENS.clear();
        server = null;
    }

    /**
     * Saved data holding each party's entrance record keyed by party UUID, a list of restore rows
     * and the next rotation time.
     */
    public static final class Entrances extends SavedData {
        public final Map<UUID, CompoundTag> entries = new LinkedHashMap<>();
        public final List<CompoundTag> restores = new ArrayList<>();
        public long nextRotation;

        public static Entrances get(MinecraftServer s) {
            return s.m_129783_().m_8895_().m_164861_(Entrances::load, Entrances::new,
                    "twodoors_entrances");
        }

        /**
         * Party records share the top-level tag with NextRotation and Restores; keys that are not
         * valid UUIDs throw and are skipped.
         */
        public static Entrances load(CompoundTag tag) {
            Entrances entrances = new Entrances();
            entrances.nextRotation = tag.m_128454_("NextRotation");
            for (Tag row : tag.m_128437_("Restores", 10)) {
                entrances.restores.add(((CompoundTag) row).m_6426_());
            }
            for (String k : tag.m_128431_()) {
                try {
                    entrances.entries.put(UUID.fromString(k), tag.m_128469_(k));
                } catch (IllegalArgumentException ignored) {
                }
            }
            return entrances;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            entries.forEach((k, v) -> tag.m_128365_(k.toString(), v));
            tag.m_128356_("NextRotation", nextRotation);
            ListTag pending = new ListTag();
            restores.forEach(row -> pending.add(row.m_6426_()));
            tag.m_128365_("Restores", pending);
            return tag;
        }
    }
}
