/*
 * Runs the server side of a party-based journey through stage rooms built in the mod's own
 * dimensions. Players join or create parties, and door crossings, end-portal exits, deaths,
 * peephole previews and rewinds move the whole group between rooms. Lasting state lives in the
 * Journey saved data: parties, return points, rewind points, saved positions and preview records.
 * Two static maps hold in-memory state only: pending transitions keyed by party id, and active
 * previews keyed by player id. Forge events drive everything: server start caches the server, each
 * server tick advances every party with an online member, and login, respawn and logout repair a
 * player's place. Every room change goes through travel, which applies arrival state, respawns the
 * room's encounter and moves members, either at once or when Doors reports the room ready.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Cushion;
import com.evtenia.twodoors.Door;
import com.evtenia.twodoors.Tool;
import com.evtenia.twodoors.entity.Actor;
import com.evtenia.twodoors.entity.Doorman;
import com.evtenia.twodoors.entity.Portal;
import com.evtenia.twodoors.entity.Structure;
import com.evtenia.twodoors.network.Hud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class Sessions {
    /**
     * Maps a party id to a random token for a travel that is waiting on its room. The deferred
     * arrival runs only if that same token is still mapped. Removing the entry therefore cancels a
     * pending arrival; this happens on leave, death, rewind return and server stop. A newer token
     * also makes an older callback do nothing. While an entry exists, transitioning() reports true
     * and travel refuses to start another move.
     */
    private static final Map<UUID, UUID> TRANSITIONS = new HashMap<>();
    /**
     * Maps a player id to an active peephole preview. Journey.previews keeps a saved copy of the
     * origin and the invulnerability flag. That copy lets isPreviewing and endPreview still
     * restore a player after this map was cleared by a server stop.
     */
    private static final Map<UUID, Preview> PREVIEWS = new HashMap<>();
    /**
     * The cached server, null between a stop and the next start. Many public entry points reassign
     * it from the player argument before calling helpers that read it. Several helpers (now,
     * dirty, doorman, updateLobby) dereference it without a null check.
     */
    private static MinecraftServer server;

    public static MinecraftServer getServer() {
        return server;
    }

    public static boolean transitioning(Party party) {
        // True only while a deferred arrival is registered for the party; an arrival that runs
        // immediately never adds an entry.
        return TRANSITIONS.containsKey(party.id);
    }

    public static boolean busy(Party party) {
        // Busy while a travel is pending or while any member id, online or not, has a preview
        // recorded. Door setup, joining, scene jumps and portal use are all refused in that state.
        return transitioning(party) || hasPreview(party);
    }

    /**
     * A position and facing in a dimension, plus the overworld game time when it was taken.
     * savePoint drops the tick, and readPoint gives 0 for it.
     */
    public record Checkpoint(ResourceKey<Level> dimension, double x, double y, double z, float yaw, float pitch, long tick) {}

    /**
     * back is where endPreview returns the player, and viewpoint is where tickPreviews pins them;
     * beginPreview sets both to the same origin. expires is an overworld game time, and party
     * records who owned the preview.
     */
    private record Preview(Checkpoint back, Checkpoint viewpoint, long expires, boolean invulnerable, UUID party) {}
    /**
     * Pairs the semantic door found by lookingDoor with the block position that was hit.
     */
    private record DoorTarget(Door block, BlockPos pos) {}

    private Sessions() {}

    @SubscribeEvent
    public static void started(ServerStartedEvent event) {
        // Caches the server first so that Dialogue.load and every later tick can reach the levels
        // through it.
        server = event.getServer();
        Dialogue.load(server);
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        // Previews end before positions are saved. The stored position is then the player's origin
        // rather than the pinned viewpoint, and invulnerability is put back before the world
        // saves.
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            endPreview(player);
            rememberPosition(player);
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // The static maps and the cached server outlive a server instance, so they are cleared
        // here. A whenRoomReady callback still waiting then finds no token and does nothing.
        TRANSITIONS.clear();
        PREVIEWS.clear();
        Dialogue.unload();
        server = null;
    }

    public static boolean isPreviewing(UUID playerId) {
        // Checks both the live map and the persisted preview records. The second branch keeps a
        // player counted as previewing after a restart until endPreview restores them, for example
        // on login.
        return PREVIEWS.containsKey(playerId)
                || server != null && Journey.get(server).previews.containsKey(playerId);
    }

    private static boolean hasPreview(Party party) {
        // Scans member ids, not online players, so an offline member with a saved preview keeps
        // the whole party busy.
        return party.members.stream().anyMatch(Sessions::isPreviewing);
    }

    private static long now() {
        // All timers here (travel cooldowns, preview expiry, rewind deadlines, outro start) use
        // the overworld game time. They therefore share one clock whichever dimension the party is
        // in.
        return server.m_129783_().m_46467_();
    }

    private static void dirty() {
        // Marks the Journey data as changed so it is written on the next save; every mutation of
        // party state is followed by this or an equivalent call.
        Journey.get(server).m_77762_();
    }

    public static boolean protectedLevel(Level level) {
        // A level counts as a room dimension when its key's namespace is twodoors. Return points
        // are never recorded from such levels, and leave relocates a player without a return point
        // only when found in one.
        return level.m_46472_().m_135782_().m_135827_().equals("twodoors");
    }

    public static Party party(ServerPlayer player) {
        // Looks up the party that lists this player's id as a member; null when the player is in
        // none.
        return Journey.get(player.f_8924_).forMember(player.m_20148_());
    }

    public static List<ServerPlayer> members(Party party) {
        // Without a server, no member is online. Otherwise member ids are resolved through the
        // player list and offline members are dropped. The result can be shorter than
        // party.members, and it is empty when everyone is offline.
        if (server == null) {
            return List.of();
        }
        return party.members.stream()
                .map(server.m_6846_()::m_11259_)
                .filter(Objects::nonNull)
                .toList();
    }

    /**
     * Resumes an existing party at its stored stage, or creates a fresh one-member party and sends
     * it to ARRIVAL. Each new party takes the next cell number from data.nextCell, which is then
     * incremented.
     */
    public static void start(ServerPlayer player) {
        server = player.f_8924_;
        Party old = party(player);
        if (old != null) {
            // A player resuming from inside a room keeps the earlier return point instead of
            // overwriting it with an in-room position; rememberReturn applies the same rule
            // itself.
            if (!protectedLevel(player.m_9236_())) {
                rememberReturn(player);
            }
            // This travel is not in debug mode, so the side-trip flag and any rewind state survive
            // the resume.
            travel(old, Stage.byId(old.stage), false);
            return;
        }
        Journey data = Journey.get(server);
        rememberReturn(player);
        Party party = new Party(UUID.randomUUID(), data.nextCell++);
        party.members.add(player.m_20148_());
        data.parties.put(party.id, party);
        data.m_77762_();
        travel(party, Stage.ARRIVAL, false);
    }

    /**
     * Puts the player into the first open entrance party in the iteration order of data.parties,
     * or into a new party set to ARRIVAL, and returns it. Nobody is moved. A player who already
     * has a party gets that party back unchanged.
     */
    public static Party startEntrance(ServerPlayer player) {
        server = player.f_8924_;
        Party existing = party(player);
        if (existing != null) return existing;
        Journey data = Journey.get(server);
        rememberReturn(player);
        Party best = findAvailableEntrance(data.parties.values());
        if (best == null) {
            best = new Party(UUID.randomUUID(), data.nextCell++);
            best.stage = Stage.ARRIVAL.id;
            data.parties.put(best.id, best);
        }
        best.members.add(player.m_20148_());
        data.m_77762_();
        return best;
    }

    public static Party findAvailableEntrance(Collection<Party> parties) {
        // A party is open only if it has made no progress at all: not finished, not restarting the
        // tutorial, nothing completed or cleared. It must also still be at ARRIVAL and have
        // between one and seven members. Empty parties are skipped, and a ninth member is never
        // admitted.
        return parties.stream()
                .filter(value -> !value.finished
                        && !value.tutorialRestart
                        && value.completed == 0
                        && value.cleared.isEmpty()
                        && !value.members.isEmpty()
                        && value.stage.equals(Stage.ARRIVAL.id)
                        && value.members.size() < 8)
                .findFirst()
                .orElse(null);
    }

    /**
     * Adds the player to the host's party and teleports them straight into the host's current
     * stage. It fails if the host has no party, or the party is finished, full at eight,
     * mid-transition or has a member previewing. It also fails if the joining player already
     * belongs to a party. On success the player's outside position is saved first so leave can
     * return them.
     */
    public static boolean join(ServerPlayer player, ServerPlayer host) {
        server = player.f_8924_;
        Party target = party(host);
        if (target == null || target.finished
                || target.members.size() >= 8
                || transitioning(target)
                || hasPreview(target)) return false;
        if (party(player) != null) return false;
        rememberReturn(player);
        target.members.add(player.m_20148_());
        Journey.get(server).m_77762_();
        teleport(player, Stage.byId(target.stage), target);
        return true;
    }

    public static void leave(ServerPlayer player) {
        server = player.f_8924_;
        // The preview ends first, so the return point is applied to the player's real position and
        // their invulnerability is already restored.
        endPreview(player);
        Journey data = Journey.get(server);
        Party party = party(player);
        if (party != null) {
            // The party record stays in data.parties even after its last member leaves. Only the
            // pending travel and the running dialogue are dropped.
            party.waitingInLobby.remove(player.m_20148_());
            party.members.remove(player.m_20148_());
            if (party.members.isEmpty()) {
                TRANSITIONS.remove(party.id);
                Dialogue.stop(party.id);
            }
        }
        // Saved rewind points and periodic positions for this player are discarded; the return
        // point is consumed just below.
        data.rewinds.remove(player.m_20148_());
        data.memberPositions.remove(player.m_20148_());
        CompoundTag r = data.returns.remove(player.m_20148_());
        if (r != null) {
            // The stored dimension id is parsed back into a level key. If that dimension no longer
            // exists, the player goes to the overworld with the same coordinates and facing.
            ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                    new ResourceLocation(r.m_128461_("Dimension"))));
            if (level == null) level = server.m_129783_();
            player.m_8999_(level, r.m_128459_("X"), r.m_128459_("Y"), r.m_128459_("Z"),
                    r.m_128457_("Yaw"), r.m_128457_("Pitch"));
        } else if (protectedLevel(player.m_9236_())) {
            BlockPos spawn = server.m_129783_().m_220360_();
            player.m_8999_(server.m_129783_(), spawn.m_123341_() + 0.5, spawn.m_123342_() + 1,
                    spawn.m_123343_() + 0.5, 0.0F, 0.0F);
        }
        // Fall distance is cleared after any teleport here so the landing causes no fall damage.
        player.f_19789_ = 0.0F;
        data.m_77762_();
    }

    private static void rememberReturn(ServerPlayer player) {
        // Inside a room dimension nothing is recorded, so an existing outside return point is
        // never replaced by an in-room position.
        if (protectedLevel(player.m_9236_())) return;
        CompoundTag data = new CompoundTag();
        // The tag uses the same Dimension, X, Y, Z, Yaw and Pitch keys as savePoint, so leave and
        // escapeFinalGroup can read it the same way.
        data.m_128359_("Dimension", player.m_9236_().m_46472_().m_135782_().toString());
        data.m_128347_("X", player.m_20185_());
        data.m_128347_("Y", player.m_20186_());
        data.m_128347_("Z", player.m_20189_());
        data.m_128350_("Yaw", player.m_146908_());
        data.m_128350_("Pitch", player.m_146909_());
        Journey.get(player.f_8924_).returns.put(player.m_20148_(), data);
        Journey.get(player.f_8924_).m_77762_();
    }
    private static void rememberPosition(ServerPlayer player) {
        // Only party members get a saved position. It is keyed by player id and overwritten on
        // each call, including the sweep every 100 ticks in tick.
        if (server != null && party(player) != null) {
            Journey.get(server).memberPositions.put(player.m_20148_(), savePoint(checkpoint(player)));
        }
    }

    /**
     * Door use first needs the same checks as portal travel, plus reach. Holding a peephole or
     * rewind tool in the main hand turns the use into that tool's action. Otherwise the vanilla
     * door at the position is toggled: opened when closed, closed when open.
     */
    public static void useDoor(ServerPlayer player, Door block, BlockPos pos) {
        if (!canEnterDoor(player, block, pos)) return;
        if (player.m_21205_().m_41720_() instanceof Tool tool
                && (tool.kind == Tool.Kind.PEEPHOLE || tool.kind == Tool.Kind.REWIND)) {
            tool.activate(player, InteractionHand.MAIN_HAND);
            return;
        }
        BlockState state = player.m_9236_().m_8055_(pos);
        if (state.m_60734_() instanceof DoorBlock door) {
            door.m_153165_(player, player.m_9236_(), state, pos, !state.m_61143_(DoorBlock.f_52727_));
        }
    }
    public static Stage nextStory(Party party) {
        // The next story stage is whatever the stage route gives for the party's completed count,
        // so it advances only when completeRoom raises that count.
        return Stage.route(party.completed);
    }

    public static boolean setDoorChoices(Party party, Stage a, Stage b) {
        // Assigns two distinct selectable stages to the teal and red lobby doors. Fails without a
        // server, while busy, outside the hub, for equal or unselectable stages, or when the hub
        // level is not loaded.
        if (server == null || busy(party) || !party.stage.equals(Stage.HUB.id) || a == b || !a.selectable() || !b.selectable()) {
            return false;
        }
        ServerLevel level = server.m_129880_(Stage.HUB.dimension());
        if (level == null) {
            return false;
        }
        party.doorTargets.clear();
        // The keys teal_door and red_door must match the doors' block registry paths, because
        // destinationFor and primaryDoor look targets up by that path.
        party.doorTargets.put("teal_door", a.id);
        party.doorTargets.put("red_door", b.id);
        // A hub door selection made earlier is dropped so it cannot point at the old targets; the
        // doorways are then rebuilt at x+2 for teal and x-2 for red.
        party.doorChoices.remove(Stage.HUB.id);
        placeLobbyDoor(level, party, 2, com.evtenia.twodoors.Doors.TEAL_DOOR.get());
        placeLobbyDoor(level, party, -2, com.evtenia.twodoors.Doors.RED_DOOR.get());
        Doors.geometryChanged(party, Stage.HUB);
        dirty();
        return true;
    }

    private static Block primaryBlock(Party party) {
        // Maps the next story stage to the door block leading there when no explicit targets are
        // set. The listed stages use teal, brown or slatted doors, and every other stage uses red.
        return switch (nextStory(party)) {
            case SKY_CITY, CLOWN_CORRIDOR, SHADOW_CORRIDOR,
                    LIVING_FOREST, HEAD_COUNTDOWN, CHASE, NIGHT_VISION -> com.evtenia.twodoors.Doors.TEAL_DOOR.get();
            case END_ISLAND, BACKROOM_VILLAGE, CHAIR_MAZE, LIVING_TERRAIN -> com.evtenia.twodoors.Doors.BROWN_DOOR.get();
            case PORTRAIT_HOUSE, CARNIVAL -> com.evtenia.twodoors.Doors.SLATTED_DOOR.get();
            default -> com.evtenia.twodoors.Doors.RED_DOOR.get();
        };
    }

    private static boolean primaryDoor(Party party, Door block) {
        // An explicit target for the block's registry path wins: the door is primary only when
        // that target is the next story stage. Without one, the door is primary when it is the
        // default block from primaryBlock. Example: if doorTargets maps teal_door to the next
        // story id, the teal door is primary and the red door is not.
        String key = ForgeRegistries.BLOCKS.getKey(block).m_135815_();
        if (party.doorTargets.containsKey(key)) {
            return party.doorTargets.get(key).equals(nextStory(party).id);
        }
        return block == primaryBlock(party);
    }

    public static boolean reverseDoorSides(Party party) {
        // Derives a stable pseudo-random bit from the party id and completed count. The two halves
        // of the id are xored with completed times a 64-bit constant, then mixed by three
        // xor-shift and multiply rounds, and the low bit is taken. The same party at the same
        // progress always gets the same answer. Advancing completed gives a fresh, uncorrelated
        // bit.
        long value = party.id.getMostSignificantBits() ^ party.id.getLeastSignificantBits()
                ^ party.completed * -7046029254386353131L;
        value = (value ^ (value >>> 30)) * -4658895280553007687L;
        value = (value ^ (value >>> 27)) * -7723592293110705685L;
        return (((value ^ (value >>> 31)) & 1L) != 0L);
    }

    public static boolean storyDoorUnlocked(Party party, Door door, Stage source) {
        // The checks run in order. END_ISLAND unlocks no doors, and Choice can veto any door.
        // GREEN_BABY opens only its teal door, and only after green_departed has been heard. A hub
        // story door that would lead to SMILING_CHAMBER stays shut.
        if (source == Stage.END_ISLAND) return false;
        if (!Choice.allows(party, source, door)) return false;
        if (source == Stage.GREEN_BABY) {
            return door == com.evtenia.twodoors.Doors.TEAL_DOOR.get()
                    && party.heard.contains("green_departed");
        }
        if (source == Stage.HUB && door.role != com.evtenia.twodoors.Doors.DoorRole.RETURN
                && destinationFor(party, door) == Stage.SMILING_CHAMBER) return false;
        // Return doors pass the remaining story checks here; portalReady applies its own
        // return-door conditions.
        if (door.role == com.evtenia.twodoors.Doors.DoorRole.RETURN) return true;
        if (source == Stage.ARRIVAL) {
            // Exactly one ARRIVAL door is unlocked. A LEFT door opens when the sides are reversed,
            // and any other role opens when they are not. Example: with reverseDoorSides true, the
            // LEFT door opens and the other stays shut.
            return (door.role == com.evtenia.twodoors.Doors.DoorRole.LEFT) == reverseDoorSides(party);
        }
        // With no explicit hub targets only the primary door opens. Once setDoorChoices has set
        // targets, every hub door passes this check.
        if (source == Stage.HUB && party.doorTargets.isEmpty()) {
            return primaryDoor(party, door);
        }
        return true;
    }

    public static Stage destinationFor(Party party, Door block) {
        // The order is: an explicit target for the block's registry path; then the next story
        // stage for the primary door; then four fixed teal-door detours that apply until their
        // room has been visited; and finally a branch among the unvisited selectable stages.
        String key = ForgeRegistries.BLOCKS.getKey(block).m_135815_();
        if (party.doorTargets.containsKey(key)) {
            return Stage.byId(party.doorTargets.get(key));
        }
        if (primaryDoor(party, block)) {
            return nextStory(party);
        }
        if (nextStory(party) == Stage.WHITE_MAZE
                && block == com.evtenia.twodoors.Doors.TEAL_DOOR.get()
                && !party.visited.contains(Stage.WATCHER_PASSAGE.id)) {
            return Stage.WATCHER_PASSAGE;
        }
        if (nextStory(party) == Stage.THREE_DOORS
                && block == com.evtenia.twodoors.Doors.TEAL_DOOR.get()
                && !party.visited.contains(Stage.SMILING_CHAMBER.id)) {
            return Stage.SMILING_CHAMBER;
        }
        if (nextStory(party) == Stage.PINK_CAVE
                && block == com.evtenia.twodoors.Doors.TEAL_DOOR.get()
                && !party.visited.contains(Stage.DESERT.id)) {
            return Stage.DESERT;
        }
        if (nextStory(party) == Stage.SUNSET_FIELD
                && block == com.evtenia.twodoors.Doors.TEAL_DOOR.get()
                && !party.visited.contains(Stage.RED_FACE.id)) {
            return Stage.RED_FACE;
        }
        // Branch candidates are every selectable stage except the next story stage and those
        // already visited, in enum order. When none remain, DESERT is used.
        Stage[] danger = Arrays.stream(Stage.values())
                .filter(value -> value.selectable()
                        && value != nextStory(party)
                        && !party.visited.contains(value.id))
                .toArray(Stage[]::new);
        if (danger.length == 0) return Stage.DESERT;
        List<Block> choices = List.of(com.evtenia.twodoors.Doors.SLATTED_DOOR.get(), com.evtenia.twodoors.Doors.TEAL_DOOR.get(),
                com.evtenia.twodoors.Doors.RED_DOOR.get(), com.evtenia.twodoors.Doors.BROWN_DOOR.get(),
                com.evtenia.twodoors.Doors.BLUE_DOOR.get(), com.evtenia.twodoors.Doors.GREEN_DOOR.get());
        // salt is the block's index in the fixed list, with an unlisted block counting as 0. It
        // drops by one when past the primary door's index, so the non-primary doors map to offsets
        // 0, 1, 2 and so on. Example: primary teal is index 1 and brown is index 3, giving salt 2.
        // With completed 4 and five candidates, floorMod(4 + 2, 5) = 1 selects the second
        // candidate.
        int salt = Math.max(0, choices.indexOf(block));
        int primary = choices.indexOf(primaryBlock(party));
        if (salt > primary) salt--;
        Stage branch = danger[Math.floorMod(party.completed + salt, danger.length)];
        return branch == nextStory(party)
                ? danger[(Math.floorMod(party.completed + salt, danger.length) + 1) % danger.length]
                : branch;
    }

    public static Stage returnDestination(Party party, Stage source) {
        // Where a return door leads. A pending rescue sends hub returns to CHAIR_MAZE, and a side
        // trip always goes back to the hub. Leaving GIANTS while it is still the next story
        // restarts at ARRIVAL. Four rooms chain into a fixed next scene, and every other source
        // goes to the hub.
        if (source == Stage.HUB && Rescue.pending(party)) return Stage.CHAIR_MAZE;
        if (party.sideTrip) return Stage.HUB;
        if (source == Stage.GIANTS && nextStory(party) == Stage.GIANTS)
            return Stage.ARRIVAL;
        return switch (source) {
            case GREEN_BABY -> Stage.CHASE;
            case STOP_HOUSE -> Stage.GREEN_BABY;
            case INFINITE_HALL -> Stage.FINAL_VOID;
            case LIVING_TERRAIN -> Stage.INFINITE_HALL;
            default -> Stage.HUB;
        };
    }

    public static boolean portalAllowed(ServerPlayer player, Door door, String sourceStage) {
        // A player may pass a door only if they are in a party, not waiting in the lobby after a
        // death, and among the travelers portalTravelers picks for this door and stage. The cached
        // server is refreshed first because portalReady reads the clock through it.
        server = player.f_8924_;
        Party party = party(player);
        return party != null
                && !party.waitingInLobby.contains(player.m_20148_())
                && portalTravelers(party, door, sourceStage).contains(player.m_20148_());
    }

    public static boolean portalReady(Party party, Door door,
                                      String sourceStage) {
        // The public form never arms, so a door the rewind passage points at stays closed here
        // unless a rewind is already pending.
        return portalReady(party, door, sourceStage, false);
    }

    public static boolean joinEntrance(ServerPlayer player,
                                       Party target) {
        // Moves the player into a specific open entrance party. A player already in target
        // succeeds without change. It fails when target no longer qualifies, when Cleanup reports
        // the player finished, or when the current party has moved past a fresh ARRIVAL state. A
        // fresh old party just loses the member, even if that leaves it empty.
        server = player.f_8924_;
        Party old = party(player);
        if (old == target) return true;
        if (findAvailableEntrance(List.of(target)) == null
                || Cleanup.hasFinished(player))
            return false;
        if (old != null && (!old.stage.equals(Stage.ARRIVAL.id) || old.completed != 0
                || !old.cleared.isEmpty()))
            return false;
        if (old != null) old.members.remove(player.m_20148_());
        rememberReturn(player);
        target.members.add(player.m_20148_());
        dirty();
        return true;
    }

    private static boolean portalReady(Party party, Door door,
                                       String sourceStage, boolean arming) {
        // Decides whether a door from sourceStage may be used right now. The common gates come
        // first: the party must be at that stage, unfinished, not busy, past its cooldown (40
        // ticks after each travel), with no dialogue playing and Solitude inactive. arming is true
        // only when armRewind is asking.
        if (server == null || !party.stage.equals(sourceStage) || party.finished
                || busy(party) || now() < party.cooldownUntil
                || Dialogue.isPlaying(party.id)
                || Solitude.active(party))
            return false;
        Stage source = Stage.byId(sourceStage);
        if (source == Stage.END_ISLAND) return false;
        // The infinite hall releases its exit only once Hallway reports it ready.
        if (source == Stage.INFINITE_HALL && !Hallway.exitReady(party))
            return false;
        if (!Choice.allows(party, source, door)) return false;
        // This repeats the SMILING_CHAMBER rule from storyDoorUnlocked, so that hub door is
        // refused even for callers that never reach that check.
        if (source == Stage.HUB && door.role != com.evtenia.twodoors.Doors.DoorRole.RETURN
                && destinationFor(party, door) == Stage.SMILING_CHAMBER)
            return false;
        // Outside ARRIVAL, every online member who is neither waiting in the lobby nor previewing
        // must stand in the source room's dimension. A single straggler elsewhere blocks the door
        // for everyone.
        if (source != Stage.ARRIVAL && members(party).stream().anyMatch(member ->
                !party.waitingInLobby.contains(member.m_20148_())
                        && !isPreviewing(member.m_20148_())
                        && !member.m_9236_().m_46472_().equals(source.dimension())))
            return false;
        if (source == Stage.ARRIVAL)
            return storyDoorUnlocked(party, door, source);
        if (door.role == com.evtenia.twodoors.Doors.DoorRole.RETURN) {
            // Return doors need no active prison scene and no running rewind. In the hub they open
            // only for a pending rescue. Elsewhere the room's exit must be ready and unlocked, and
            // a captured doorman blocks them except in CHAIR_MAZE.
            return !Prison.active(party) && party.rewindExpires == 0L
                    && (source == Stage.HUB ? Rescue.pending(party)
                    : Exit.ready(party, source) && party.exitUnlocked
                    && (!party.doormanCaptured || source == Stage.CHAIR_MAZE));
        }
        if (source == Stage.GREEN_BABY) {
            return party.exitUnlocked && storyDoorUnlocked(party, door, source);
        }
        // THREE_DOORS accepts any door once the common gates pass. Every other non-hub room offers
        // only return doors, handled above, so it refuses here.
        if (source == Stage.THREE_DOORS) return true;
        if (source != Stage.HUB) return false;
        // Hub story doors also wait until Gifts reports the party ready to leave and Gate is ready
        // for the online members.
        if (!Gifts.readyToLeave(party, members(party))) return false;
        if (!Gate.ready(party, members(party))) return false;
        // A door the rewind passage points at is refused for normal use. It opens only while
        // arming a rewind, or after one is pending so the armed trip can go through.
        if (Passage.pointsTo(party, door) && !arming && !party.rewindPending)
            return false;
        if (!storyDoorUnlocked(party, door, source))
            return false;
        // Without doorman-player mode, any unlocked door is allowed. In that mode the doorman must
        // not be captured. On a human turn any unlocked door works; on the doorman's turn only the
        // primary door does, and only after chooseNpcDoor has marked the choice ready.
        return !party.doormanPlayer
                || (!party.doormanCaptured
                && (!party.npcTurn
                || (party.npcChoiceReady && primaryDoor(party, door))));
    }

    public static Set<UUID> portalTravelers(Party party, Door door, String sourceStage) {
        return portalTravelers(party, door, sourceStage, false);
    }

    private static Set<UUID> portalTravelers(Party party, Door door, String sourceStage, boolean arming) {
        // Nobody may travel through a door that is not ready, so the result is an empty set.
        if (!portalReady(party, door, sourceStage, arming)) return Set.of();
        // On a human turn in the hub in doorman-player mode, only one online member may pass,
        // chosen by rotating humanTurn over the online list. Example: with three online and
        // humanTurn 4, floorMod(4, 3) = 1 picks the second.
        if (sourceStage.equals(Stage.HUB.id)
                && door.role != com.evtenia.twodoors.Doors.DoorRole.RETURN
                && party.doormanPlayer
                && !party.npcTurn) {
            List<ServerPlayer> online = members(party);
            if (online.isEmpty()) return Set.of();
            return Set.of(online.get(Math.floorMod(party.humanTurn, online.size())).m_20148_());
        }
        // In every other case, every member not waiting in the lobby is included, whether online
        // or not; the set is returned as an immutable copy.
        Set<UUID> eligible = new HashSet<>(party.members);
        eligible.removeAll(party.waitingInLobby);
        return Set.copyOf(eligible);
    }

    public static boolean canEnterDoor(ServerPlayer player, Door door, BlockPos pos) {
        Party party = party(player);
        // Combines portalAllowed with a reach limit: the squared distance to the door block's
        // centre must be at most 64, that is, within 8 blocks.
        return party != null && portalAllowed(player, door, party.stage)
                && player.m_20238_(Vec3.m_82512_(pos)) <= 64.0;
    }

    public static void portalCrossed(ServerPlayer player, Door door, String sourceStage) {
        server = player.f_8924_;
        Party party = party(player);
        if (party == null || !party.stage.equals(sourceStage)) return;
        // Choice.choose records the pick and may reject it, and a rejected pick ends the crossing
        // here. The crossing player's position becomes the arrival checkpoint for members not yet
        // in the destination dimension when travel finishes.
        if (!Choice.choose(party, Stage.byId(sourceStage), door)) return;
        rememberPosition(player);
        Stage source = Stage.byId(sourceStage);
        if (source == Stage.ARRIVAL) {
            // From ARRIVAL the first pass leads to CORRIDOR. After clearing GIANTS has set
            // tutorialRestart, the same doors lead straight to the next story stage.
            travel(party, party.tutorialRestart ? nextStory(party) : Stage.CORRIDOR, false, checkpoint(player));
            return;
        }
        // The GREEN_BABY teal door behaves like a return door. The room is credited only when the
        // party was not on a side trip, and the flag is cleared before travelling because
        // returning ends the side trip.
        if (door.role == com.evtenia.twodoors.Doors.DoorRole.RETURN
                || (source == Stage.GREEN_BABY
                && door == com.evtenia.twodoors.Doors.TEAL_DOOR.get())) {
            Stage destination = returnDestination(party, source);
            if (!party.sideTrip) completeRoom(party, source);
            party.sideTrip = false;
            travel(party, destination, false, checkpoint(player));
            return;
        }
        if (source == Stage.THREE_DOORS) {
            // Leaving THREE_DOORS by any door credits the room and always continues to GIANTS.
            completeRoom(party, source);
            travel(party, Stage.GIANTS, false, checkpoint(player));
            return;
        }
        if (source == Stage.HUB) {
            // Gate.departed runs first. Then any non-primary door marks the trip as a side trip,
            // so completeRoom ignores that room and its return door leads back to the hub.
            Gate.departed(party);
            party.sideTrip = !primaryDoor(party, door);
            travel(party, destinationFor(party, door), false, checkpoint(player));
        }
        // Only the hub branch, and crossings that match no branch, reach this save; every other
        // branch returns earlier after its own travel.
        dirty();
    }

    private static void completeRoom(Party party, Stage source) {
        // The room is credited only when it is the party's next story stage, the trip is not a
        // side trip, the party is not finished, and it is not a CHAIR_MAZE visit with the doorman
        // captured.
        if (party.sideTrip || source != nextStory(party) || party.finished
                || source == Stage.CHAIR_MAZE && party.doormanCaptured) return;
        party.lastScene = source.id;
        party.cleared.add(source.id);
        int index = Stage.storyIndex(source);
        // completed rises to one past the room's story index, capped at the number of story stages
        // and never lowered. A room at index 3 gives at least 4, and a room with no story index
        // changes nothing.
        if (index >= 0)
            party.completed = Math.max(party.completed, Math.min(Stage.storyStages().size(), index + 1));
        // Clearing GIANTS arms the tutorial restart, so the ARRIVAL doors lead to the next story
        // stage, and it forgets the ARRIVAL door choice.
        if (source == Stage.GIANTS) {
            party.tutorialRestart = true;
            party.doorChoices.remove(Stage.ARRIVAL.id);
        }
        // END_ISLAND starts doorman-player mode on the doorman's turn. Each later credited room
        // flips the turn and resets the doorman's readiness. Every flip back to the humans
        // advances humanTurn, so a different member travels next.
        if (source == Stage.END_ISLAND) {
            party.doormanPlayer = true;
            party.npcTurn = true;
            party.npcChoiceReady = false;
        } else if (party.doormanPlayer) {
            party.npcTurn = !party.npcTurn;
            party.npcChoiceReady = false;
            if (!party.npcTurn) party.humanTurn++;
        }
        if (source == Stage.FINAL_VOID) party.finished = true;
    }

    public static boolean endPortalCrossed(ServerPlayer player, BlockPos target) {
        server = player.f_8924_;
        // The exit is by the end portal from END_ISLAND. The crossing player must be alive, not a
        // spectator, not previewing or waiting, inside the island dimension, and touching the
        // party's portal according to Island.portalContact. The island is then credited and the
        // party returns to the hub; the result says whether the crossing was accepted.
        Party party = party(player);
        if (party == null
                || !party.stage.equals(Stage.END_ISLAND.id)
                || party.finished
                || busy(party)
                || isPreviewing(player.m_20148_())
                || party.waitingInLobby.contains(player.m_20148_())
                || !player.m_6084_()
                || player.m_5833_()
                || !player.m_9236_().m_46472_().equals(Stage.END_ISLAND.dimension())
                || !Island.portalContact(player, party, target)) {
            return false;
        }
        completeRoom(party, Stage.END_ISLAND);
        party.sideTrip = false;
        travel(party, Stage.HUB, false);
        dirty();
        return true;
    }

    public static void refreshCapturedMaze(Party party) {
        // Rebuilds the CHAIR_MAZE encounter in place. Recorded chair-maze appearances are then
        // dropped, except the rescued marker, so those appearances can play again.
        if (server == null) return;
        ServerLevel level = server.m_129880_(Stage.CHAIR_MAZE.dimension());
        if (level == null) return;
        clearEncounter(level, party);
        spawnEncounter(level, party, Stage.CHAIR_MAZE);
        Encounters.prepare(level, party, Stage.CHAIR_MAZE);
        party.chairRescueAppearances.removeIf(id -> id.startsWith("chair_maze.")
                && !id.equals("chair_maze.rescued"));
    }

    public static void prepareRoom(Party party, Stage destination) {
        if (server == null) return;
        ServerLevel level = server.m_129880_(destination.dimension());
        if (level == null) return;
        // A captured-doorman CHAIR_MAZE with a saved rescue time is left untouched, so the paused
        // rescue resumes with its existing entities.
        if (destination == Stage.CHAIR_MAZE && party.chairRescueElapsed >= 0L
                && party.doormanCaptured) {
            return;
        }
        // Otherwise the room is cleared of this party's entities, respawned and prepared, and its
        // exits are synced. A hub target also refreshes the lobby walls, stool and doors.
        clearEncounter(level, party);
        spawnEncounter(level, party, destination);
        Encounters.prepare(level, party, destination);
        Exit.sync(level, party, destination);
        if (destination == Stage.HUB) updateLobby(party);
    }

    public static void travel(Party party, Stage destination, boolean debug) {
        travel(party, destination, debug, null);
    }

    public static boolean selectScene(ServerPlayer player,
                                      Stage destination,
                                      boolean rescueVisit) {
        server = player.f_8924_;
        Party party = party(player);
        if (party != null && busy(party)) return false;
        if (party == null) {
            rememberReturn(player);
            Journey data = Journey.get(server);
            party = new Party(UUID.randomUUID(), data.nextCell++);
            party.members.add(player.m_20148_());
            data.parties.put(party.id, party);
        }
        if (destination == Stage.HUB) {
            cancelRewind(party);
            travel(party, destination, true);
            return true;
        }
        cancelRewind(party);
        Dialogue.stop(party.id);
        Guide.forget(party.id);
        Doors.resetSelection(party);
        if (party.stage.equals(Stage.STOP_HOUSE.id)) Stop.stopAudio(party);
        for (ServerPlayer member : members(party)) {
            endPreview(member);
            Approach.release(member);
            // Gift claims are kept in the player's persistent twodoors_given tag, as keys prefixed
            // with the party id and a colon. Removing them lets giveOnce hand the items out again.
            // The key set is copied so the loop never changes what it iterates.
            CompoundTag claims = member.getPersistentData().m_128469_("twodoors_given");
            for (String key : new HashSet<>(claims.m_128431_())) {
                if (key.startsWith(party.id + ":")) claims.m_128473_(key);
            }
            member.getPersistentData().m_128365_("twodoors_given", claims);
        }
        for (ServerLevel level : server.m_129785_()) {
            // Across all levels, every non-player entity tagged with this party, and every Portal
            // owned by it, is collected first and discarded afterwards so each level's entity
            // iteration is not modified.
            ArrayList<Entity> owned = new ArrayList<>();
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof ServerPlayer) continue;
                if (party.id.toString().equals(entity.getPersistentData().m_128461_("twodoors_party"))
                        || entity instanceof Portal portal && party.id.equals(portal.partyId)) {
                    owned.add(entity);
                }
            }
            owned.forEach(Entity::m_146870_);
        }
        int index = Stage.storyIndex(destination);
        // A story stage sets completed to its story index, ARRIVAL resets it to 0, and a non-story
        // stage keeps the current count. lastScene then names the story stage just before, or
        // ARRIVAL when nothing is completed. Example: completed 3 gives route(2).
        party.completed = index >= 0 ? index : destination == Stage.ARRIVAL ? 0 : party.completed;
        party.lastScene = party.completed > 0 ? Stage.route(party.completed - 1).id : Stage.ARRIVAL.id;
        party.heard.clear();
        party.cleared.clear();
        party.visited.clear();
        party.appearances.clear();
        // Every story stage before the jump point is marked heard, cleared and visited, so
        // dialogue and door logic treat those rooms as already done.
        for (int i = 0; i < party.completed; i++) {
            String prior = Stage.route(i).id;
            party.heard.add(prior);
            party.cleared.add(prior);
            party.visited.add(prior);
        }
        party.doorChoices.clear();
        party.doorTargets.clear();
        party.waitingInLobby.clear();
        party.pendingLobbyReturns.clear();
        party.finished = false;
        party.sideTrip = false;
        party.tutorialRestart = false;
        party.npcChoiceReady = false;
        // Doorman-player mode applies once progress is past END_ISLAND's story index. The
        // doorman's turn falls when completed minus BACKROOM_VILLAGE's story index is even, for
        // example when it equals that index or exceeds it by two.
        party.doormanPlayer = party.completed > Stage.storyIndex(Stage.END_ISLAND);
        party.npcTurn = party.doormanPlayer
                && (party.completed - Stage.storyIndex(Stage.BACKROOM_VILLAGE)) % 2 == 0;
        // Jumping to CHAIR_MAZE starts with the doorman captured; the capture frame 46 and the
        // ice_capture_complete marker below record the ice capture as already played.
        party.doormanCaptured = destination == Stage.CHAIR_MAZE;
        party.iceCaptureActor = null;
        party.iceCaptureFrame = -1;
        party.iceCaptureDoorX = 0;
        // rescueVisit starts the rescue timer at 0 instead of -1, and travel treats a non-negative
        // value as a saved rescue to resume.
        party.chairRescueElapsed = rescueVisit ? 0L : -1L;
        party.chairRescueFrame = -1;
        party.chairRescueAppearances.clear();
        party.rescueReturnDelay = 0L;
        party.outroStarted = 0L;
        party.skySequenceStarted = 0L;
        party.hideSequenceStarted = -1L;
        party.greenGrowthStarted = -1L;
        party.greenBabyActor = null;
        party.redFaceStarted = -1L;
        party.smilingFaceStarted = -1L;
        party.singleDoorDepartureAt = -1L;
        party.dogActor = null;
        if (destination == Stage.CHAIR_MAZE) {
            party.iceCaptureFrame = 46;
            party.heard.add("ice_capture_complete");
        }
        // A jump to HEAD_COUNTDOWN prepares a rewind that returns to the hub with the current
        // progress. travel then arms it, because a debug travel to that stage sets rewindPending.
        if (destination == Stage.HEAD_COUNTDOWN) {
            party.rewindReturnStage = Stage.HUB.id;
            party.rewindReturnCompleted = party.completed;
            party.rewindReturnLastScene = party.lastScene;
            party.rewindReturnSideTrip = false;
        }
        travel(party, destination, true);
        // Set after travel: a non-story destination other than ARRIVAL counts as a side trip, so
        // clearing it does not advance the story. The debug travel had just cleared this flag; an
        // arrival that was deferred reads the value set here.
        party.sideTrip = index < 0 && destination != Stage.ARRIVAL;
        dirty();
        return true;
    }

    private static void travel(Party party, Stage destination, boolean debug, Checkpoint arrival) {
        // Refused without a server, while a travel is already pending, or when the destination
        // level does not exist. In that case nothing at all changes, including cooldown and
        // previews.
        if (server == null || transitioning(party)) return;
        ServerLevel level = server.m_129880_(destination.dimension());
        if (level == null) return;
        for (ServerPlayer player : members(party)) {
            endPreview(player);
        }
        // STOP_HOUSE audio is stopped only when actually leaving it, so travelling from STOP_HOUSE
        // to STOP_HOUSE keeps it playing.
        if (party.stage.equals(Stage.STOP_HOUSE.id) && destination != Stage.STOP_HOUSE) {
            Stop.stopAudio(party);
        }
        if (debug) {
            // A debug travel abandons any rewind and side trip, so the jump lands with clean
            // state.
            cancelRewind(party);
            party.sideTrip = false;
        }
        // A rescue in the captured CHAIR_MAZE resumes only when a rescue time was saved and the
        // doorman is captured. In addition, either this is a debug travel, or the party comes from
        // the hub with a rescue pending.
        boolean resumingChair = destination == Stage.CHAIR_MAZE
                && party.chairRescueElapsed >= 0L
                && party.doormanCaptured
                && (debug || party.stage.equals(Stage.HUB.id)
                && Rescue.pending(party));
        // Leaving a captured CHAIR_MAZE for the hub saves the elapsed time and the appearances
        // seen, so a later resume continues the scene where it stopped.
        if (destination == Stage.HUB
                && party.stage.equals(Stage.CHAIR_MAZE.id)
                && party.doormanCaptured) {
            party.chairRescueElapsed = party.elapsed;
            party.chairRescueAppearances.clear();
            party.chairRescueAppearances.addAll(party.appearances);
        }
        Dialogue.stop(party.id);
        // The cooldown is set here and again on arrival. Doors therefore stay closed for 40 ticks
        // after the party actually lands, even when the room took longer to become ready.
        party.cooldownUntil = server.m_129783_().m_46467_() + 40L;
        Runnable finish = () -> {
            // The arrival state records the stage as built, switches the party's stage and resets
            // the per-room counters. exitUnlocked starts true only for CHASE; other rooms unlock
            // through Exit.ready in tick.
            if (destination == Stage.GIANTS) Arena.beginVisit(party);
            party.built.add(destination.id);
            party.stage = destination.id;
            party.elapsed = 0L;
            party.rescueReturnDelay = 0L;
            party.appearances.clear();
            party.scans = 0;
            party.exitUnlocked = destination == Stage.CHASE;
            if (destination == Stage.HIDE_ARENA) party.hideSequenceStarted = -1L;
            // Arriving at GREEN_BABY resets its growth scene and forgets the departure markers, so
            // spawnEncounter brings its actors back and the scene can play again.
            if (destination == Stage.GREEN_BABY) {
                party.greenGrowthStarted = -1L;
                party.greenBabyActor = null;
                party.heard.removeAll(Set.of("green_departed", "green_companion_departed",
                        "green_stomp", "green"));
            }
            party.cooldownUntil = server.m_129783_().m_46467_() + 40L;
            // A resumed rescue restores the saved elapsed time and appearances. Its exit counts as
            // unlocked once at least 40 ticks had passed. A fresh CHAIR_MAZE visit discards any
            // saved rescue instead.
            if (resumingChair) {
                party.elapsed = party.chairRescueElapsed;
                party.appearances.addAll(party.chairRescueAppearances);
                party.exitUnlocked = party.elapsed >= 40L;
            } else if (destination == Stage.CHAIR_MAZE) {
                party.chairRescueElapsed = -1L;
                party.chairRescueFrame = -1;
                party.chairRescueAppearances.clear();
            }
            // The hub and ARRIVAL are never added to visited, so they never count against the
            // unvisited branch candidates in destinationFor.
            if (destination != Stage.HUB && destination != Stage.ARRIVAL) party.visited.add(destination.id);
            if (destination == Stage.HUB) {
                // Reaching the hub clears explicit door targets and the hub door choice, so
                // lobbyDoors falls back to the default layout.
                party.doorTargets.clear();
                party.doorChoices.remove(Stage.HUB.id);
            }
            if (destination == Stage.GREEN_BABY) {
                party.doorChoices.remove(Stage.GREEN_BABY.id);
            }
            if (debug) party.doorChoices.remove(destination.id);
            // Reaching the main-path CHAIR_MAZE in doorman-player mode captures the doorman, which
            // closes return doors elsewhere and changes what clearEncounter keeps.
            if (destination == Stage.CHAIR_MAZE && !party.sideTrip
                    && party.doormanPlayer) {
                party.doormanCaptured = true;
            }
            // On reaching the hub, this party's doorman entities left in other room dimensions are
            // discarded, except the captive in CHAIR_MAZE while it is captured. Candidates are
            // collected before discarding so each level's iteration is not modified.
            if (destination == Stage.HUB) {
                for (ServerLevel other : server.m_129785_()) {
                    if (!protectedLevel(other) || other == level
                            || party.doormanCaptured
                            && other.m_46472_().equals(Stage.CHAIR_MAZE.dimension())) continue;
                    List<Doorman> previousActors = new ArrayList<>();
                    for (Entity entity : other.m_8583_()) {
                        if (entity instanceof Doorman d
                                && d.getPersistentData().m_128461_("twodoors_party").equals(party.id.toString())) {
                            previousActors.add(d);
                        }
                    }
                    previousActors.forEach(Entity::m_146870_);
                }
            }
            // A resumed rescue keeps its existing encounter entities instead of clearing and
            // respawning them.
            if (!resumingChair) {
                clearEncounter(level, party);
                spawnEncounter(level, party, destination);
            }
            // Arrival returns everyone waiting in the lobby to the group. Without an arrival
            // checkpoint each online member is teleported to the room entrance. With one, only
            // members still outside the destination dimension are moved to it. Room items go only
            // to those now in the destination dimension.
            party.waitingInLobby.clear();
            for (ServerPlayer player : members(party)) {
                if (arrival == null) {
                    teleport(player, destination, party);
                } else if (!player.m_9236_().m_46472_().equals(destination.dimension())) {
                    restore(player, arrival);
                }
                rememberPosition(player);
                if (player.m_9236_().m_46472_().equals(destination.dimension())) {
                    giveRoomItems(player, destination);
                }
            }
            if (debug && destination == Stage.HEAD_COUNTDOWN) {
                party.rewindPending = true;
            }
            // A pending rewind becomes active on arrival with a deadline 300 ticks ahead, 15
            // seconds at 20 ticks per second. tick then counts it down and calls finishRewind.
            if (party.rewindPending) {
                party.rewindPending = false;
                party.rewindExpires = now() + 300L;
            }
            Exit.sync(level, party, destination);
            if (destination == Stage.STOP_HOUSE) {
                Cast.repairExit(level, party);
            }
            if (destination == Stage.END_ISLAND) {
                Island.sync(level, party);
            }
            Journey.get(server).m_77762_();
            // On reaching the hub the lobby is rebuilt. Hub dialogue and story gifts start only
            // while the doorman is not captured.
            if (destination == Stage.HUB) {
                updateLobby(party);
                if (!party.doormanCaptured) {
                    Dialogue.startIfUnheard(party, party.lastScene);
                    giveStoryItems(party);
                }
            }
        };
        // When ensureRoom reports the room ready, arrival happens within this call. Otherwise a
        // fresh token is stored, and arrival runs only if that token is still registered when
        // Doors reports the room ready.
        if (Doors.ensureRoom(party, destination)) {
            finish.run();
            return;
        }
        UUID token = UUID.randomUUID();
        TRANSITIONS.put(party.id, token);
        Doors.whenRoomReady(party, destination, () -> {
            if (TRANSITIONS.remove(party.id, token)) finish.run();
        });
    }

    private static void teleport(ServerPlayer player, Stage stage, Party party) {
        // Nothing happens if the stage's level is missing.
        ServerLevel level = server.m_129880_(stage.dimension());
        if (level == null) return;
        // Places the player on the party's cell origin, centred on the block, 0.05 above y 65 and
        // facing yaw 0. The hub shifts z by Lobby.entryOffset. Reaching the hub clears the
        // player's pending lobby return, and room items are handed out afterwards.
        player.m_8999_(level, party.cellX() + 0.5, 65.05,
                party.cellZ() + 0.5 + (stage == Stage.HUB ? Lobby.entryOffset(party) : 0.0), 0.0F, 0.0F);
        player.f_19789_ = 0.0F;
        if (stage == Stage.HUB) party.pendingLobbyReturns.remove(player.m_20148_());
        giveRoomItems(player, stage);
    }

    private static void giveRoomItems(ServerPlayer player, Stage stage) {
        // CORRIDOR, HIDE_ARENA and BLOOD_VILLAGE each give the room item through giveOnce, once
        // per party. Only non-spectators who do not already hold one get it. SCAN_WORLD instead
        // prepares the scanner for the player's party.
        if ((stage == Stage.CORRIDOR || stage == Stage.HIDE_ARENA
                || stage == Stage.BLOOD_VILLAGE)
                && !player.m_5833_()
                && !player.m_150109_().m_36063_(new ItemStack(Items.f_42000_))) {
            // If the player entered CORRIDOR with an empty main hand and the item landed in the
            // selected slot, it moves to the first other empty hotbar slot, 0 to 8, and the hand
            // is emptied again. With no free hotbar slot the item stays in hand.
            boolean emptyHand = stage == Stage.CORRIDOR && player.m_21205_().m_41619_();
            giveOnce(player, new ItemStack(Items.f_42000_), "carried_torch");
            if (emptyHand && player.m_21205_().m_150930_(Items.f_42000_)) {
                for (int slot = 0; slot < 9; slot++) {
                    if (slot != player.m_150109_().f_35977_
                            && player.m_150109_().m_8020_(slot).m_41619_()) {
                        player.m_150109_().m_6836_(slot, player.m_21205_().m_41777_());
                        player.m_150109_().m_6836_(player.m_150109_().f_35977_, ItemStack.f_41583_);
                        player.m_150109_().m_6596_();
                        break;
                    }
                }
            }
        }
        if (stage == Stage.SCAN_WORLD) {
            Party party = party(player);
            if (party != null) Scanner.prepare(player, party);
        }
    }

    private static void clearEncounter(ServerLevel level, Party party) {
        // In the hub the door leaf is restored first, so Leaf no longer holds a doorway before the
        // encounter is rebuilt.
        if (level.m_46472_().equals(Stage.HUB.dimension())) Leaf.restore(level, party);
        List<Entity> owned = new ArrayList<>();
        // The entity list is copied before any entity is discarded, so removal does not disturb
        // the level's iteration.
        level.m_8583_().forEach(owned::add);
        for (Entity entity : owned) {
            if (entity instanceof ServerPlayer) continue;
            // Removes non-player entities owned by this party, identified by the twodoors_party
            // tag or an Actor's party id. A Doorman survives when Prison retains it, or in
            // doorman-player mode in any level other than the hub and CHAIR_MAZE.
            if ((party.id.toString().equals(entity
                    .getPersistentData().m_128461_("twodoors_party"))
                    || entity instanceof Actor scene && party.id.equals(scene.getParty()))
                    && !(entity instanceof Doorman host
                    && (Prison.retains(party, host)
                    || party.doormanPlayer && !level.m_46472_().equals(Stage.HUB.dimension())
                    && !level.m_46472_().equals(Stage.CHAIR_MAZE.dimension())))) {
                entity.m_146870_();
            }
        }
    }

    private static void mark(Entity entity, Party party) {
        // The twodoors_party tag is the ownership marker that clearEncounter, selectScene, travel,
        // sceneDoorman and reconcileLobbyDoorman all match on. A Doorman also refreshes its scene
        // presence after being tagged.
        entity.getPersistentData().m_128359_("twodoors_party", party.id.toString());
        if (entity instanceof Doorman actor) actor.refreshScenePresence();
    }

    private static void spawnEncounter(ServerLevel level, Party party, Stage stage) {
        // Specialised handlers come first, and several return early: GIANTS, a GREEN_BABY whose
        // baby has departed, DESERT, stages that House or Darkness handle, and the hub.
        if (stage == Stage.GIANTS) {
            Arena.ensure(level, party);
            return;
        }
        if (stage == Stage.GREEN_BABY
                && party.heard.contains("green_departed")) {
            return;
        }
        if (stage == Stage.DESERT) {
            Desert.spawn(level, party);
            return;
        }
        if (House.handles(stage)) {
            House.spawn(level, party, stage);
            return;
        }
        if (Darkness.handles(stage)) {
            Darkness.spawn(level, party, stage);
            return;
        }
        // The hub doorman spawns only while the party is actually in the hub, Staging gives a
        // non-negative gesture, and no doorman of this party is found. Gesture 6 seats it on the
        // stool; other values set a standing pose. The scene helpers then configure it before it
        // is tagged and added.
        if (stage == Stage.HUB) {
            if (!party.stage.equals(Stage.HUB.id)) return;
            int gesture = Staging.gesture(party);
            if (gesture >= 0 && Presence.find(level, party) == null) {
                Doorman d = com.evtenia.twodoors.Doors.DOORMAN.get().m_20615_(level);
                if (d != null) {
                    Vec3 anchor = Staging.position(party);
                    d.m_7678_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 180.0F, 0.0F);
                    faceNorth(d);
                    if (gesture == 6) d.sitOnStool(Staging.stool(party), 180.0F);
                    else d.setGesture(gesture);
                    Portrait.prepare(party);
                    Return.prepare(party);
                    d.setStoryClip(Staging.animation(party));
                    Welcome.apply(party, d);
                    Reunion.apply(party, d);
                    Portrait.apply(party, d);
                    Return.apply(party, d);
                    Solitude.apply(party, d);
                    mark(d, party);
                    level.m_7967_(d);
                }
            }
            return;
        } else if (stage == Stage.CORRIDOR) {
            Corridor.spawn(level, party);
        } else if (!stage.entity.isEmpty() && stage != Stage.CHAIR_MAZE
                && stage != Stage.FLESH_TUNNEL
                && stage != Stage.EASTERN_TOWN
                && stage != Stage.LIVING_FOREST
                && stage != Stage.LIVING_TERRAIN
                && stage != Stage.INFINITE_HALL
                && stage != Stage.HEAD_COUNTDOWN
                && (stage != Stage.GREEN_BABY
                || !party.heard.contains("green_companion_departed"))) {
            int count = stage == Stage.DESERT ? 4 : 1;
            for (int i = 0; i < count; i++) {
                Actor e = com.evtenia.twodoors.Doors.SCENE_ENTITY.get().m_20615_(level);
                if (e == null) continue;
                float size = stage == Stage.GIANTS || stage == Stage.FINAL_VOID ? 5.0F
                        : stage == Stage.GREEN_BABY ? 0.65F
                        : stage == Stage.SUNSET_FIELD ? 2.0F : 1.0F;
                // Each actor is configured with the stage's entity id, its owning party, a render
                // size, a behaviour and a delay, with HIDE_ARENA using 80. With one actor, x is
                // cellX + 0.5 and z is cellZ + spawnZ: 5 for GREEN_BABY, 45 for CARNIVAL,
                // otherwise 18. The stage blocks below may override that position.
                e.configure(stage.entity, party.id, size, stage.behavior,
                        stage == Stage.HIDE_ARENA ? 80 : stage.delay);
                int spawnZ = stage == Stage.GREEN_BABY ? 5
                        : stage == Stage.CARNIVAL ? 45 : 18 + i * 3;
                e.m_7678_(party.cellX() + (i - count / 2) * 5 + 0.5, 65.0,
                        party.cellZ() + spawnZ, 180.0F, 0.0F);
                if (stage == Stage.HIDE_ARENA) {
                    e.m_7678_(party.cellX() + 0.41, 65.0, party.cellZ() + 8.18,
                            0.0F, 0.0F);
                }
                if (stage == Stage.CLOWN_CORRIDOR) {
                    e.m_7678_(party.cellX() + 0.5, 65.0, party.cellZ() + 8.5,
                            Clown.hallYaw(-1.0F), 0.0F);
                }
                if (stage == Stage.WATCHER_PASSAGE) {
                    e.m_7678_(party.cellX() + 0.5, 65.0, party.cellZ() + 3.5,
                            180.0F, 0.0F);
                    // This actor floats in place at its fixed spot with gravity switched off.
                    e.m_20242_(true);
                }
                if (stage == Stage.SHADOW_CORRIDOR) {
                    e.m_7678_(party.cellX() + 0.5, 65.0, party.cellZ() + 7.5,
                            180.0F, 0.0F);
                }
                if (stage == Stage.FLESH_TUNNEL) {
                    e.m_7678_(party.cellX() + 0.5, 65.0, party.cellZ() + 12.5,
                            180.0F, 0.0F);
                }
                if (stage == Stage.STOP_HOUSE) {
                    e.m_7678_(party.cellX() - 8.345203, 72.0, party.cellZ() + 27.328192,
                            180.0F, 0.0F);
                    // The STOP_HOUSE actor is placed on its fixed upper spot and set invisible.
                    e.m_6842_(true);
                }
                if (stage == Stage.SUNSET_FIELD) {
                    e.m_7678_(party.cellX() + 0.669522, 66.0, party.cellZ() - 6.580015,
                            180.0F, 0.0F);
                }
                if (stage == Stage.CHASE) {
                    e.m_7678_(party.cellX() - 4.598622, 65.0, party.cellZ() + 11.174304,
                            180.0F, 0.0F);
                }
                if (stage == Stage.BLOOD_VILLAGE) {
                    // The dog's entity id is stored on the party so that Dog and later scene code
                    // can find this exact actor.
                    party.dogActor = e.m_20148_();
                    Dog.initialize(e, party);
                }
                if (stage == Stage.GREEN_BABY) {
                    e.m_7678_(party.cellX() + 0.60883, 65.0, party.cellZ() + 1.625984,
                            180.0F, 0.0F);
                }
                if (stage == Stage.END_ISLAND) {
                    e.m_7678_(party.cellX() - 6.425074, 70.53125, party.cellZ() + 33.806605,
                            61.2074F, 0.0F);
                }
                if (stage == Stage.WHITE_MAZE) {
                    Vec3 anchor = Window.position(party);
                    e.m_7678_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 90.0F, 0.0F);
                    e.m_20242_(true);
                }
                if (stage == Stage.SCAN_WORLD) Scanner.placeThreat(e, party);
                if (stage == Stage.RED_FACE) Red.prepare(e, party);
                if (stage == Stage.SMILING_CHAMBER) Smile.tick(e);
                if (stage == Stage.FINAL_VOID) {
                    // A new Party with only the same id and cell is handed to Giant.apply, so the
                    // giant is set up from default state rather than the live party's progress.
                    Party preview = new Party(party.id, party.cell);
                    Giant.apply(preview, e, null);
                }
                // The chosen yaw is copied into the head and body rotation fields, current and
                // previous, so the spawned actor already faces that way on its first tick.
                float yaw = e.m_146908_();
                e.f_20886_ = yaw;
                e.f_20885_ = yaw;
                e.f_20884_ = yaw;
                e.f_20883_ = yaw;
                mark(e, party);
                level.m_7967_(e);
            }
        }
        // In doorman-player mode CHAIR_MAZE gets a captive doorman, unless Prison defers it,
        // Prison already has an actor, or a doorman of this party is present.
        if (stage == Stage.CHAIR_MAZE && party.doormanPlayer
                && !Prison.deferPreviewCaptive(party)
                && Prison.actor(party) == null
                && Presence.find(level, party) == null) {
            Doorman captive = com.evtenia.twodoors.Doors.DOORMAN.get().m_20615_(level);
            if (captive != null) {
                // The original map places the captive at a fixed spot at y 60 with its own facing.
                // Other maps put it 23 blocks into the cell, facing 180 like faceNorth.
                if (Rescue.originalMap(party)) {
                    captive.m_7678_(party.cellX() + 0.8703793, 60.0,
                            party.cellZ() - 41.3597642, 75.67675F, 0.0F);
                    captive.f_20886_ = 75.67675F;
                    captive.f_20885_ = 75.67675F;
                    captive.f_20884_ = 75.67675F;
                    captive.f_20883_ = 75.67675F;
                } else {
                    captive.m_7678_(party.cellX() + 0.5, 65.0,
                            party.cellZ() + 23, 180.0F, 0.0F);
                    faceNorth(captive);
                }
                captive.setGesture(0);
                mark(captive, party);
                level.m_7967_(captive);
            }
        }
        if (stage == Stage.LIVING_TERRAIN) {
            if (Terrain.originalMap(party)) {
                Terrain.spawn(level, party);
            } else {
                // The fallback terrain uses moving structures: an eye at z 25; four pieces
                // alternating x -19 and +19 at z 10, 19, 28 and 37 with phases 0, 70, 140 and 210;
                // and a stone giant at (28, 38).
                moving(level, party, "eye", 0, 25, 0);
                for (int i = 0; i < 4; i++) {
                    moving(level, party, "terrain", i % 2 == 0 ? -19 : 19,
                            10 + i * 9, i * 70);
                }
                moving(level, party, "stone_giant", 28, 38, 0);
            }
        }
        if (stage == Stage.LIVING_FOREST) Forest.spawn(level, party);
        if (stage == Stage.FLESH_TUNNEL) Flesh.spawn(level, party);
        // The GREEN_BABY doorman appears only while the party is in that room and no doorman of
        // the party is found.
        if (stage == Stage.GREEN_BABY && party.stage.equals(Stage.GREEN_BABY.id)
                && Presence.find(level, party) == null) {
            Doorman d = com.evtenia.twodoors.Doors.DOORMAN.get().m_20615_(level);
            if (d != null) {
                d.m_7678_(party.cellX() + 0.173769, 65.0, party.cellZ() + 5.327992, 180.0F, 0.0F);
                faceNorth(d);
                mark(d, party);
                level.m_7967_(d);
            }
        }
        if (stage == Stage.CARNIVAL) Mirrors.ensure(level, party);
        if (stage == Stage.STOP_HOUSE) Cast.ensure(level, party, List.of());
    }

    private static void moving(ServerLevel level, Party party, String kind, int x, int z, int phase) {
        // Spawns one moving structure at an offset from the cell origin at y 65. It is given its
        // kind and animation phase and tagged for the party; nothing happens if creation fails.
        Structure e = com.evtenia.twodoors.Doors.MOVING_STRUCTURE.get().m_20615_(level);
        if (e == null) return;
        e.m_7678_(party.cellX() + x, 65.0, party.cellZ() + z, 0.0F, 0.0F);
        e.setKind(kind, phase);
        mark(e, party);
        level.m_7967_(e);
    }

    private static void faceNorth(Doorman d) {
        // Sets head and body yaw, current and previous, to 180, matching the 180 yaw passed to
        // moveTo, so the doorman shows no turn from a stale rotation.
        d.f_20886_ = 180.0F;
        d.f_20885_ = 180.0F;
        d.f_20884_ = 180.0F;
        d.f_20883_ = 180.0F;
    }

    public static void reconcileLobbyDoorman(Party party) {
        // Keeps the hub doorman and stool in line with Staging while the party idles in the hub.
        // It does nothing while busy or elsewhere, and it expects a cached server.
        if (!party.stage.equals(Stage.HUB.id) || busy(party)) return;
        ServerLevel level = server.m_129880_(Stage.HUB.dimension());
        if (level == null) return;
        // While Staging says the doorman is in the hat, every doorman tagged for this party in any
        // loaded level is removed and the guide forgets the party.
        if (Staging.inHat(party)) {
            Guide.forget(party.id);
            ArrayList<Doorman> obsolete = new ArrayList<>();
            for (ServerLevel loaded : server.m_129785_()) {
                for (Entity entity : loaded.m_8583_()) {
                    if (entity instanceof Doorman actor
                            && actor.getPersistentData().m_128461_("twodoors_party").equals(party.id.toString())) {
                        obsolete.add(actor);
                    }
                }
            }
            obsolete.forEach(Entity::m_146870_);
            return;
        }
        // In doorman-player mode the doorman is only respawned in the hub when it is not captured,
        // no prison scene is active and no guide is leading it. It must also not be present in the
        // next story room already, and the chunk at its staging position must be loaded.
        if (party.doormanPlayer) {
            if (party.doormanCaptured || Prison.active(party)
                    || Guide.guidedActor(party.id) != null) return;
            ServerLevel destination = server.m_129880_(nextStory(party).dimension());
            if (destination != null && Presence.find(destination, party) != null) return;
            if (level.m_46805_(BlockPos.m_274446_(Staging.position(party)))
                    && Presence.find(level, party) == null) {
                spawnEncounter(level, party, Stage.HUB);
            }
            return;
        }
        int expected = Staging.gesture(party);
        Doorman actor = Presence.find(level, party);
        BlockPos stool = Staging.stool(party);
        // Stools at the fixed offsets z+7 and z+8 are cleared on every call. If Staging.stool is
        // one of those positions, the gesture-6 code below places it again.
        for (int oldZ : new int[]{7, 8}) {
            BlockPos legacyStool = new BlockPos(party.cellX(), 65, party.cellZ() + oldZ);
            if (level.m_8055_(legacyStool).m_60713_(com.evtenia.twodoors.Doors.STOOL.get())) {
                level.m_7731_(legacyStool, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
            }
        }
        // A negative gesture means there is no lobby doorman, so the actor and any stool at the
        // staging position are removed.
        if (expected < 0) {
            if (actor != null) actor.m_146870_();
            if (level.m_8055_(stool).m_60713_(com.evtenia.twodoors.Doors.STOOL.get())) {
                level.m_7731_(stool, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
            }
            return;
        }
        // Gesture 6 needs the stool block in place, and the seat's block entity is refreshed
        // before the doorman is checked.
        if (expected == 6 && !level.m_8055_(stool).m_60713_(com.evtenia.twodoors.Doors.STOOL.get())) {
            level.m_7731_(stool, com.evtenia.twodoors.Doors.STOOL.get().m_49966_(), 3);
        }
        if (expected == 6) ensureDoormanSeat(level, stool);
        if (actor == null) {
            spawnEncounter(level, party, Stage.HUB);
            return;
        }
        // While Solitude is active it alone poses the doorman, so none of the seating or anchoring
        // below applies.
        if (Solitude.active(party)) {
            Solitude.apply(party, actor);
            return;
        }
        if (expected == 6) {
            // The seated doorman is re-seated when its gesture differs, it lost its seat anchor,
            // or its seat origin is more than about 0.03 blocks (squared 0.001) from the stool's
            // centre at y 65.
            if (actor.getGesture() != 6 || !actor.isSeatAnchored()
                    || actor.getSeatOrigin().m_82557_(
                    new Vec3(stool.m_123341_() + 0.5, 65.0, stool.m_123343_() + 0.5)) > 0.001) {
                actor.sitOnStool(stool, 180.0F);
            }
        } else if (Doorman.isSeatedGesture(actor.getGesture()) && actor.getGesture() != expected) {
            actor.setGesture(expected);
            if (level.m_8055_(stool).m_60713_(com.evtenia.twodoors.Doors.STOOL.get())) {
                level.m_7731_(stool, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
            }
        }
        Vec3 anchor = Staging.position(party);
        // A standing doorman that has finished navigating and is not being guided is moved back
        // when more than 0.2 blocks (squared 0.04) from its anchor. Gesture 5 then sits it on the
        // ground there.
        if (expected != 6 && Guide.guidedActor(party.id) == null
                && actor.m_21573_().m_26571_()
                && actor.m_20238_(anchor) > 0.04) {
            actor.m_7678_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 180.0F, 0.0F);
            faceNorth(actor);
            if (expected == 5) actor.sitOnGround(anchor, 180.0F);
        }
        actor.setStoryClip(Staging.animation(party));
    }

    private static void ensureDoormanSeat(ServerLevel level, BlockPos stool) {
        // Works only on a chunk the chunk source already has and only when the stool block is
        // there. If that chunk holds a live block entity at the stool, nothing else happens.
        LevelChunk chunk = level.m_7726_().m_7131_(stool.m_123341_() >> 4, stool.m_123343_() >> 4);
        if (chunk == null || !chunk.m_8055_(stool).m_60713_(com.evtenia.twodoors.Doors.STOOL.get())) return;
        BlockEntity existing = chunk.m_62954_().get(stool);
        if (existing != null && !existing.m_58901_()) return;
        // Otherwise the level's block entity at the stool, if it is a Cushion, is marked changed,
        // and a block update with flag 2 resends it to clients.
        if (level.m_7702_(stool) instanceof Cushion seat) {
            seat.m_6596_();
            BlockState state = seat.m_58900_();
            level.m_7260_(stool, state, state, 2);
        }
    }

    private static void updateLobby(Party party) {
        ServerLevel l = server.m_129880_(Stage.HUB.dimension());
        if (l == null) return;
        // Outdoors only the doors are placed, so the indoor walls, stool and closed doorways are
        // left untouched.
        if (Outdoors.active(party)) {
            lobbyDoors(party).forEach((x, door) -> placeLobbyDoor(l, party, x, door));
            return;
        }
        // Indoors the shell of the room box is retiled, with x from -width to width, z from -2 to
        // 10 and y from 65 to the ceiling row. Width is 4 and the ceiling 68 normally, or 10 and
        // 69 for the wide indoor lobby.
        int width = Outdoors.wideIndoor(party) ? 10 : 4;
        int ceiling = Outdoors.wideIndoor(party) ? 69 : 68;
        for (int x = -width; x <= width; x++) {
            for (int z = -2; z <= 10; z++) {
                for (int y = 65; y <= ceiling; y++) {
                    // Only shell positions are touched: the ceiling row, the side walls at |x| =
                    // width and the end walls at z -2 and z 10. Olive tile becomes a fixed block,
                    // and any of three wall materials becomes the current lobby wall.
                    if (y >= ceiling || Math.abs(x) == width || z == -2 || z == 10) {
                        BlockPos pos = new BlockPos(party.cellX() + x, y, party.cellZ() + z);
                        BlockState material = l.m_8055_(pos);
                        if (material.m_60713_(com.evtenia.twodoors.Doors.OLIVE_TILE.get())) {
                            l.m_7731_(pos, net.minecraft.world.level.block.Blocks.f_50503_.m_49966_(), 2);
                        } else if (material.m_60713_(com.evtenia.twodoors.Doors.WALL_TILE.get())
                                || material.m_60713_(net.minecraft.world.level.block.Blocks.f_50222_)
                                || material.m_60713_(net.minecraft.world.level.block.Blocks.f_50387_)) {
                            l.m_7731_(pos, lobbyWall(party).m_49966_(), 2);
                        }
                    }
                }
            }
        }
        BlockPos stool = Staging.stool(party);
        // The stool is placed for gesture 6 and otherwise removed if present, with flag 3 so
        // neighbours are updated too.
        if (Staging.gesture(party) == 6) {
            l.m_7731_(stool, com.evtenia.twodoors.Doors.STOOL.get().m_49966_(), 3);
        } else if (l.m_8055_(stool).m_60713_(com.evtenia.twodoors.Doors.STOOL.get())) {
            l.m_7731_(stool, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
        }
        Map<Integer, Block> doors = lobbyDoors(party);
        // Doorway slots at x -3 to 3, except 0, that have no door in the current layout are walled
        // up, and then each door of the layout is placed. Slots outside that range are never
        // closed here.
        for (int x : new int[]{-3, -2, -1, 1, 2, 3}) {
            if (!doors.containsKey(x)) closeLobbyDoor(l, party, x);
        }
        doors.forEach((x, door) -> placeLobbyDoor(l, party, x, door));
        Wrong.ensure(l, party);
    }

    private static Map<Integer, Block> lobbyDoors(Party party) {
        // The door layout is keyed by x offset on the z+10 wall. Wide outdoors uses four doors at
        // ±6 and ±2, and doorman-player mode uses four at ±3 and ±1.
        if (Outdoors.wide(party)) {
            return Map.of(6, com.evtenia.twodoors.Doors.SLATTED_DOOR.get(), 2, com.evtenia.twodoors.Doors.TEAL_DOOR.get(),
                    -2, com.evtenia.twodoors.Doors.RED_DOOR.get(), -6, com.evtenia.twodoors.Doors.BROWN_DOOR.get());
        }
        if (party.doormanPlayer) {
            return Map.of(3, com.evtenia.twodoors.Doors.SLATTED_DOOR.get(), 1, com.evtenia.twodoors.Doors.TEAL_DOOR.get(),
                    -1, com.evtenia.twodoors.Doors.RED_DOOR.get(), -3, com.evtenia.twodoors.Doors.BROWN_DOOR.get());
        }
        // The two-door layout pairs the primary door with teal opposite it. A teal primary is
        // replaced by red, and red is also used whenever an explicit red target exists, so the two
        // keys never hold the same door twice.
        Block primary = primaryBlock(party);
        if (party.doorTargets.containsKey("red_door")
                || primary == com.evtenia.twodoors.Doors.TEAL_DOOR.get()) {
            primary = com.evtenia.twodoors.Doors.RED_DOOR.get();
        }
        // With END_ISLAND next and no explicit targets only one door stands, at x -2.
        if (nextStory(party) == Stage.END_ISLAND && party.doorTargets.isEmpty()) {
            return Map.of(-2, primary);
        }
        // Example: with no targets and reverseDoorSides true, the primary goes to +2 and teal to
        // -2. Once targets are set, red is always at -2 and teal at +2, matching setDoorChoices.
        int side = party.doorTargets.isEmpty() && reverseDoorSides(party) ? 2 : -2;
        return Map.of(side, primary, -side, com.evtenia.twodoors.Doors.TEAL_DOOR.get());
    }

    private static Block lobbyWall(Party party) {
        // The wall block switches to the alternative material after SHADOW_CORRIDOR is cleared and
        // switches back once FLESH_TUNNEL is cleared too.
        return party.cleared.contains(Stage.SHADOW_CORRIDOR.id)
                && !party.cleared.contains(Stage.FLESH_TUNNEL.id)
                ? net.minecraft.world.level.block.Blocks.f_50222_ : net.minecraft.world.level.block.Blocks.f_50387_;
    }

    private static void closeLobbyDoor(ServerLevel level, Party party, int x) {
        // Walls up a doorway slot. The lower block at y 65 depends on whether Lobby is active, and
        // the upper at y 66 takes the current wall block. Flag 2 updates clients without neighbour
        // updates.
        level.m_7731_(new BlockPos(party.cellX() + x, 65, party.cellZ() + 10),
                (Lobby.active(party) ? net.minecraft.world.level.block.Blocks.f_50300_
                        : net.minecraft.world.level.block.Blocks.f_50503_).m_49966_(), 2);
        level.m_7731_(new BlockPos(party.cellX() + x, 66, party.cellZ() + 10),
                lobbyWall(party).m_49966_(), 2);
    }

    private static void placeLobbyDoor(ServerLevel level, Party party, int x, Block door) {
        // A slot whose leaf Leaf currently owns is left alone, so the leaf scene keeps control of
        // it.
        if (Leaf.owns(party, new BlockPos(party.cellX() + x, 65, party.cellZ() + 10))) {
            return;
        }
        // A door the rewind passage points at is walled up while the passage is unavailable,
        // instead of being placed.
        if (door instanceof Door kind
                && Passage.pointsTo(party, kind)
                && !Passage.available(party)) {
            closeLobbyDoor(level, party, x);
            return;
        }
        BlockPos lower = new BlockPos(party.cellX() + x, 65, party.cellZ() + 10);
        setLobbyDoorPair(level, lower, lobbyDoorState(party, door));
    }

    private static BlockState lobbyDoorState(Party party, Block door) {
        // The lobby door is a vanilla door facing south. Outdoors it faces north, with a left
        // hinge for teal and a right hinge for every other door.
        BlockState base = Doors.vanilla(door).m_49966_()
                .m_61124_(DoorBlock.f_52726_, Direction.SOUTH);
        if (Outdoors.active(party)) {
            base = base.m_61124_(DoorBlock.f_52726_, Direction.NORTH)
                    .m_61124_(DoorBlock.f_52728_, door == com.evtenia.twodoors.Doors.TEAL_DOOR.get()
                            ? DoorHingeSide.LEFT : DoorHingeSide.RIGHT);
        }
        return base;
    }

    private static void setLobbyDoorPair(ServerLevel level, BlockPos lower, BlockState base) {
        // Writes the lower half, then the upper, with flags 18. These send the change to clients
        // and suppress neighbour shape updates, so neither half reacts to the other being absent
        // between the two writes.
        level.m_7731_(lower, base.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER), 18);
        level.m_7731_(lower.m_7494_(), base.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 18);
    }

    public static void repairLobbyDoors(Party party) {
        // Repairs only a party at rest in the hub with a loaded hub level.
        if (server == null || !party.stage.equals(Stage.HUB.id) || transitioning(party)) return;
        ServerLevel level = server.m_129880_(Stage.HUB.dimension());
        if (level == null) return;
        // With no explicit targets and no rewind in progress, a hub selection that is not the
        // primary door is dropped. This keeps the stored choice in step with the doors lobbyDoors
        // lays out.
        if (party.doorTargets.isEmpty() && !party.rewindPending
                && party.rewindExpires == 0L) {
            String selected = party.doorChoices.get(Stage.HUB.id);
            String expected = Choice.id((Door) primaryBlock(party));
            if (selected != null && !selected.equals(expected)) {
                party.doorChoices.remove(Stage.HUB.id);
                dirty();
            }
        }
        // Each doorway of the current layout is checked and rebuilt only if needed.
        for (int x : lobbyDoors(party).keySet()) {
            repairLobbyDoor(level, party, new BlockPos(party.cellX() + x, 65, party.cellZ() + 10));
        }
    }

    public static boolean repairLobbyDoor(ServerLevel level, Party party, BlockPos lower) {
        // Only positions on the lobby door row count: the hub dimension, y 65 and z at cell z +
        // 10. The result is true only when this call changed blocks.
        if (!level.m_46472_().equals(Stage.HUB.dimension())
                || lower.m_123342_() != 65 || lower.m_123343_() != party.cellZ() + 10) return false;
        if (Leaf.owns(party, lower)) {
            return false;
        }
        // The expected door comes from the layout by x offset from the cell. A slot without a door
        // in the layout, or one owned by Leaf, is not repaired.
        Block expected = lobbyDoors(party).get(lower.m_123341_() - party.cellX());
        if (expected == null) return false;
        if (expected instanceof Door kind
                && (Passage.pointsTo(party, kind)
                && !Passage.available(party))) {
            // A passage door that must stay shut is walled up only if some door half is still
            // standing there; a slot already walled up is left as it is.
            if (!(level.m_8055_(lower).m_60734_() instanceof DoorBlock)
                    && !(level.m_8055_(lower.m_7494_()).m_60734_() instanceof DoorBlock)) {
                return false;
            }
            closeLobbyDoor(level, party, lower.m_123341_() - party.cellX());
            return true;
        }
        BlockState low = level.m_8055_(lower);
        BlockState high = level.m_8055_(lower.m_7494_());
        boolean hasLow = low.m_60734_() instanceof DoorBlock
                && low.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER;
        boolean hasHigh = high.m_60734_() instanceof DoorBlock
                && high.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER;
        // An intact door has lower and upper halves whose states are identical apart from the half
        // property, so facing, hinge and open state agree. Such a pair is left alone.
        if (hasLow && hasHigh
                && high.equals(low.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER))) {
            return false;
        }
        // A broken pair is rebuilt from whichever half survived, converted through
        // Doors.vanillaState, so its orientation and open state carry over. If neither half
        // survived, the layout's default state is used.
        BlockState base = hasLow ? Doors.vanillaState(low)
                : hasHigh ? Doors.vanillaState(high) : lobbyDoorState(party, expected);
        setLobbyDoorPair(level, lower, base);
        return true;
    }

    private static Doorman doorman(Party party) {
        // Finds this party's doorman in the hub level only; null when the hub level is missing or
        // no doorman is present.
        ServerLevel l = server.m_129880_(Stage.HUB.dimension());
        return l == null ? null : Presence.find(l, party);
    }

    private static Doorman sceneDoorman(Party party, Stage stage) {
        ServerLevel level = server.m_129880_(stage.dimension());
        if (level == null) return null;
        // Searches a box around the cell, from -90 to +90 in x, 0 to 256 in y and -20 to +190 in
        // z, for a doorman tagged with this party. The first match is used.
        return level.m_6443_(Doorman.class,
                        new AABB(party.cellX() - 90, 0, party.cellZ() - 20,
                                party.cellX() + 90, 256, party.cellZ() + 190),
                        d -> d.getPersistentData().m_128461_("twodoors_party")
                                .equals(party.id.toString()))
                .stream().findFirst().orElse(null);
    }

    private static Doorman spawnDoorman(ServerLevel level,
                                        Party party, double x, double y,
                                        double z) {
        // An existing doorman of the party is reused rather than duplicated; null comes back only
        // when creation fails.
        Doorman existing = Presence.find(level, party);
        if (existing != null) return existing;
        Doorman d = com.evtenia.twodoors.Doors.DOORMAN.get().m_20615_(level);
        if (d == null) return null;
        d.m_7678_(x, y, z, 180.0F, 0.0F);
        faceNorth(d);
        mark(d, party);
        level.m_7967_(d);
        return d;
    }

    private static void tickClosingScenes(Party party, Stage stage,
                                          List<ServerPlayer> online) {
        // Only members standing in the stage's dimension count as present for the scene checks
        // below.
        List<ServerPlayer> present = online.stream()
                .filter(player -> player.m_9236_().m_46472_().equals(stage.dimension()))
                .toList();
        // House rooms respawn their pieces every 20 ticks while someone is present.
        if (House.handles(stage) && party.elapsed % 20L == 0L && !present.isEmpty()) {
            House.spawn(server.m_129880_(stage.dimension()), party, stage);
        }
        if (stage == Stage.INFINITE_HALL) Hallway.tick(party, present);
        if (stage == Stage.FINAL_VOID) {
            if (party.outroStarted > 0L) escapeFinalGroup(party);
            // The final-scene doorman appears once the party has spent 1542 ticks in FINAL_VOID,
            // the outro has not started, someone is present and no party doorman is in the box. It
            // is placed at (cell x + 2.5, 65, cell z + 18).
            if (party.outroStarted == 0L && party.elapsed >= 1542L
                    && sceneDoorman(party, stage) == null && !present.isEmpty()) {
                spawnDoorman(server.m_129880_(stage.dimension()), party,
                        party.cellX() + 2.5, 65.0, party.cellZ() + 18);
            }
            // Once the outro has started, each tick first sends any remaining eligible or waiting
            // members out, and then advances the outro for those outside.
            if (party.outroStarted > 0L) tickOutro(party, online);
        }
    }

    @SubscribeEvent
    public static void finalPearl(EntityTeleportEvent.EnderPearl event) {
        // Only ender pearls thrown inside FINAL_VOID by a party member at that stage who is not
        // previewing are handled; before Giant.phase reaches 2, pearls work normally.
        ServerPlayer player = event.getPlayer();
        if (!player.m_9236_().m_46472_().equals(Stage.FINAL_VOID.dimension())) return;
        server = player.f_8924_;
        Party party = party(player);
        if (party == null
                || !party.stage.equals(Stage.FINAL_VOID.id)
                || isPreviewing(player.m_20148_())) {
            return;
        }
        if (Giant.phase(party.elapsed) < 2) return;
        // From phase 2 onward the pearl teleport is cancelled. From 1704 elapsed ticks on, the
        // pearl instead clears its owner link and sends the group out.
        event.setCanceled(true);
        if (party.elapsed < 1704L) return;
        ((Pearl) event.getPearlEntity()).twodoorsClearConsumedOwner();
        escapeFinalGroup(party);
    }

    public static void escapeFinalGroup(Party party) {
        // Sends the party's eligible members from FINAL_VOID to the overworld. The first call
        // fixes the outro point, and later calls reuse it so stragglers land in the same place.
        if (server == null || !party.stage.equals(Stage.FINAL_VOID.id)) return;
        // && binds tighter than ||, so a member that Approach calls eligible passes outright.
        // Otherwise the member must be waiting in the lobby, alive, not a spectator, in the hub
        // dimension and not previewing.
        List<ServerPlayer> players = members(party).stream()
                .filter(player -> Approach.eligible(party, player)
                        || party.waitingInLobby.contains(player.m_20148_())
                            && player.m_6084_()
                            && !player.m_5833_()
                        && player.m_9236_().m_46472_().equals(Stage.HUB.dimension())
                        && !isPreviewing(player.m_20148_()))
                .toList();
        if (players.isEmpty()) return;
        ServerLevel exterior = server.m_129783_();
        Vec3 destination;
        // The landing point is the recorded outro point when the outro has started. Otherwise it
        // is the first escaping player's return point, used only when that point is in the
        // overworld, or else the world spawn one block up and centred.
        if (party.outroStarted > 0L) {
            destination = new Vec3(party.outroX, party.outroY, party.outroZ);
        } else {
            CompoundTag returnPoint = Journey.get(server).returns.get(players.get(0).m_20148_());
            if (returnPoint != null && returnPoint.m_128461_("Dimension")
                    .equals(Level.f_46428_.m_135782_().toString())) {
                destination = new Vec3(returnPoint.m_128459_("X"),
                        returnPoint.m_128459_("Y"), returnPoint.m_128459_("Z"));
            } else {
                BlockPos spawn = exterior.m_220360_();
                destination = new Vec3(spawn.m_123341_() + 0.5, spawn.m_123342_() + 1,
                        spawn.m_123343_() + 0.5);
            }
        }
        // Threshold.safePoint may shift the point, and a null result cancels the whole escape with
        // nobody moved.
        destination = Threshold.safePoint(exterior, destination);
        if (destination == null) return;
        // Each escaping player is released from Approach and moved out. Their lobby and rewind
        // state is dropped, their motion and fall distance are zeroed, and their new position is
        // saved.
        for (ServerPlayer player : players) {
            Approach.release(player);
            com.evtenia.twodoors.engine.core.api.Portal.teleportEntity(player, exterior, destination);
            party.waitingInLobby.remove(player.m_20148_());
            party.pendingLobbyReturns.remove(player.m_20148_());
            Journey.get(server).rewinds.remove(player.m_20148_());
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;
            rememberPosition(player);
        }
        // Only the first escape records the start time and landing point, so later escapes and the
        // outro timeline keep the original values.
        if (party.outroStarted == 0L) {
            party.outroStarted = now();
            party.outroX = destination.f_82479_;
            party.outroY = destination.f_82480_;
            party.outroZ = destination.f_82481_;
        }
        dirty();
    }

    private static void tickOutro(Party party, List<ServerPlayer> online) {
        // The outro clock is the overworld game time minus the recorded start.
        tickOutroAt(party, online, now() - party.outroStarted);
    }

    public static void tickOutroAt(Party party, List<ServerPlayer> online, long elapsed) {
        // Drives the outro from elapsed ticks for members standing in the overworld. tick passes
        // now() minus outroStarted, and the method is public so it can take any elapsed value.
        // heard.add returns true only the first time, so each one-shot effect below fires once.
        if (server == null || party.outroStarted <= 0L
                || !party.stage.equals(Stage.FINAL_VOID.id)) return;
        ServerLevel exterior = server.m_129783_();
        List<ServerPlayer> outside = online.stream()
                .filter(player -> party.members.contains(player.m_20148_())
                        && player.m_9236_() == exterior)
                .toList();
        if (outside.isEmpty()) return;
        Farewell.tick(party, outside, elapsed);
        // The outro box spans 20 blocks each way horizontally, 8 below and 16 above the landing
        // point. The doorman and the giant are looked up inside it.
        AABB area = new AABB(party.outroX - 20.0, party.outroY - 8.0, party.outroZ - 20.0,
                party.outroX + 20.0, party.outroY + 16.0, party.outroZ + 20.0);
        Doorman d = exterior.m_6443_(Doorman.class, area,
                entity -> entity.getPersistentData().m_128461_("twodoors_party")
                        .equals(party.id.toString())).stream().findFirst().orElse(null);
        // The doorman is kept present from 520 to 1666 ticks while the party is unfinished, and
        // respawned if it goes missing in that window.
        if (!party.finished && elapsed >= 520L && elapsed < 1666L && d == null) {
            Vec3 at = Escape.world(party, Escape.host(elapsed).position());
            d = spawnDoorman(exterior, party, at.f_82479_, at.f_82480_, at.f_82481_);
            if (d != null) {
                Presence.reconcile(server, party);
                // The arrival particle burst shows only when the doorman first appears within 522
                // ticks, so a doorman first spawned later appears without it.
                if (party.heard.add("outro:doorman_appeared") && elapsed <= 522L) {
                    Vec3 effect = Escape.hostEffect(party);
                    exterior.m_8767_(ParticleTypes.f_123759_, effect.f_82479_,
                            effect.f_82480_, effect.f_82481_, 1000, 1.0, 1.0, 1.0, 0.3);
                }
                dirty();
            }
        }
        // The freedom speech starts once, at the time Outro.speechStart gives, and Dialogue is
        // ticked every outro tick afterwards.
        if (elapsed >= Outro.speechStart() && party.heard.add("scene:freedom")) {
            Dialogue.start(party, "final_void");
        }
        Dialogue.tick(party, outside, d);
        Actor giant = exterior.m_6443_(Actor.class, area, entity -> entity.getSlot()
                .equals("white_giant") && party.id.equals(entity.getParty())).stream().findFirst().orElse(null);
        // At 1590 ticks a single double particle burst marks the keeper's arrival point.
        if (elapsed >= 1590L && party.heard.add("outro:keeper_arrival_effect")) {
            Vec3 effect = Escape.keeperEffect(party);
            exterior.m_8767_(ParticleTypes.f_123756_, effect.f_82479_, effect.f_82480_, effect.f_82481_,
                    1000, 1.0, 1.0, 1.0, 1.0);
            exterior.m_8767_(ParticleTypes.f_123744_, effect.f_82479_, effect.f_82480_, effect.f_82481_,
                    1000, 1.0, 1.0, 1.0, 0.6);
            dirty();
        }
        // The white giant is kept present from 1600 to 1740 ticks. It is counted as spawned in
        // heard only when the level actually accepted the entity.
        if (!party.finished && elapsed >= 1600L && elapsed < 1740L && giant == null) {
            giant = com.evtenia.twodoors.Doors.SCENE_ENTITY.get().m_20615_(exterior);
            if (giant != null) {
                giant.configure("white_giant", party.id, 5.0F, 0, 0);
                Outro.apply(party, null, giant, elapsed);
                mark(giant, party);
                if (exterior.m_7967_(giant)) {
                    party.heard.add("outro:white_giant");
                    dirty();
                }
            }
        }
        Outro.apply(party, d, giant, elapsed);
        // Outro.apply has already received both actors. These cut-offs only affect the swing just
        // below, which can happen only while elapsed is below 1740.
        if (elapsed >= 1666L) d = null;
        if (elapsed >= 1740L) giant = null;
        // At 1666 ticks the impact fires once: the giant swings if still present, and a
        // block-particle burst appears at the impact point.
        if (elapsed >= 1666L && party.heard.add("outro:impact")) {
            if (giant != null) giant.m_21011_(InteractionHand.MAIN_HAND, true);
            Vec3 effect = Escape.impactEffect(party);
            exterior.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                    net.minecraft.world.level.block.Blocks.f_50504_.m_49966_()), effect.f_82479_, effect.f_82480_,
                    effect.f_82481_, 1000, 1.0, 1.5, 1.0, 0.1);
            dirty();
        }
        // Between 1680 and 1740 ticks, every fourth tick, 24 points at angle steps of pi/12 trace
        // a full ellipse 1.4 wide and 2.2 tall in the x-y plane, centred 1.6 below the effect
        // point.
        if (elapsed >= 1680L && elapsed < 1740L) {
            Vec3 effect = Escape.keeperEffect(party);
            if (party.heard.add("outro:keeper_return_portal")) {
                exterior.m_5594_(null, BlockPos.m_274446_(effect),
                        com.evtenia.twodoors.Doors.sound("keeper.arrival"), SoundSource.HOSTILE, 1.0F, 1.0F);
                dirty();
            }
            if (elapsed % 4L == 0L) {
                for (int i = 0; i < 24; i++) {
                    double angle = i * Math.PI / 12.0;
                    exterior.m_8767_(ParticleTypes.f_123744_,
                            effect.f_82479_ + Math.cos(angle) * 1.4,
                            effect.f_82480_ - 1.6 + Math.sin(angle) * 2.2,
                            effect.f_82481_, 2, 0.06, 0.06, 0.06, 0.01);
                }
            }
        }
        // From 1750 ticks, once the impact has happened and no dialogue is playing, FINAL_VOID is
        // credited, the party is finished and cleaned up, and each member outside is released from
        // it.
        if (elapsed >= 1750L && party.heard.contains("outro:impact")
                && !Dialogue.isPlaying(party.id)) {
            completeRoom(party, Stage.FINAL_VOID);
            party.finished = true;
            Cleanup.clear(server, party);
            for (ServerPlayer player : outside) finishExteriorMember(party, player);
            dirty();
        }
    }

    public static void finishExteriorMember(Party party,
                                            ServerPlayer player) {
        // Releases one member standing in the overworld from a party. A finished party also marks
        // the player finished with Cleanup. Other players, or non-members, are ignored.
        if (server == null || player.m_9236_() != server.m_129783_()
                || !party.members.contains(player.m_20148_())) {
            return;
        }
        if (party.finished) Cleanup.markFinished(player);
        Journey data = Journey.get(server);
        Preview preview = PREVIEWS.remove(player.m_20148_());
        CompoundTag stored = data.previews.remove(player.m_20148_());
        // A preview's invulnerability flag is restored from memory, or else from the saved record,
        // before both are dropped.
        if (preview != null) player.m_20331_(preview.invulnerable);
        else if (stored != null) player.m_20331_(stored.m_128471_("Invulnerable"));
        data.returns.remove(player.m_20148_());
        data.rewinds.remove(player.m_20148_());
        party.members.remove(player.m_20148_());
        data.memberPositions.remove(player.m_20148_());
        // When the last member leaves, the pending travel and the dialogue are dropped; the party
        // record itself remains.
        if (party.members.isEmpty()) {
            TRANSITIONS.remove(party.id);
            Dialogue.stop(party.id);
        }
        data.m_77762_();
    }

    public static void talk(ServerPlayer player, Doorman d) {
        Party party = party(player);
        // Talking counts only for a non-previewing member in the same level as the doorman, in the
        // party's current room dimension, with the doorman tagged for that party. Presence must
        // also allow the doorman to appear, and no prison scene may be active.
        if (party == null || isPreviewing(player.m_20148_())
                || d.m_9236_() != player.m_9236_()
                || !player.m_9236_().m_46472_().equals(Stage.byId(party.stage).dimension())
                || !d.getPersistentData().m_128461_("twodoors_party")
                .equals(party.id.toString()))
            return;
        if (!Presence.shouldAppear(d, party)) return;
        if (Prison.active(party)) return;
        // In the captured CHAIR_MAZE, talking attempts the rescue and nothing else.
        if (party.stage.equals("chair_maze") && party.doormanCaptured) {
            if (Rescue.canRescue(party, d, player)) Rescue.rescue(party, d);
            return;
        }
        if (!party.stage.equals("hub")) return;
        // In the hub a pending gift takes priority. A running dialogue blocks anything further. On
        // the doorman's turn, talking makes it choose a door; otherwise the unheard dialogue for
        // the last scene starts.
        if (Gifts.take(party, d, player, members(party))) return;
        if (Dialogue.isPlaying(party.id)) return;
        if (party.doormanPlayer && party.npcTurn) {
            chooseNpcDoor(party, d);
            return;
        }
        Dialogue.startIfUnheard(party, party.lastScene);
    }

    private static void chooseNpcDoor(Party party, Doorman d) {
        // Nothing happens until Gate is ready, the doorman has no offer clip pending, and no
        // choice was already made or blocked by capture. Marking npcChoiceReady opens the primary
        // door on the doorman's turn.
        if (!Gate.ready(party, members(party))) return;
        if (d != null && !d.getOfferClip().isEmpty()) return;
        if (party.npcChoiceReady || party.doormanCaptured) return;
        party.npcChoiceReady = true;
        Block primary = primaryBlock(party);
        // The target x comes from Outdoors.choiceX in doorman-player mode, otherwise +2 for teal
        // and -2 for any other door.
        int x = party.doormanPlayer ? Outdoors.choiceX(party, primary)
                : primary == com.evtenia.twodoors.Doors.TEAL_DOOR.get() ? 2 : -2;
        // Unless Gate requires otherwise, the doorman gestures 1 toward a negative-x door or 2
        // otherwise, and walks to 8 blocks into the cell in front of that doorway.
        if (d != null && !Gate.required(party)) {
            d.setGesture(x < 0 ? 1 : 2);
            d.m_21573_().m_26519_(party.cellX() + x, 65.0, party.cellZ() + 8, 1.0);
        }
        dirty();
    }

    public static void dialogueGift(Party party, String line) {
        // A dialogue line handing out a gift refreshes story items only when Gifts recognises it
        // as a cue.
        if (Gifts.cue(party, line)) {
            giveStoryItems(party);
            dirty();
        }
    }

    private static void giveStoryItems(Party party) {
        List<ServerPlayer> players = members(party);
        // Recovers a lost rewind device first, then refreshes gifts using the hub doorman, which
        // may be null.
        Gifts.recoverRewind(party, players);
        Gifts.refresh(party, doorman(party), players);
    }

    private static void giveOnce(ServerPlayer player, ItemStack stack, String key) {
        // Gives one stack at most once per party. The claim key is scoped as partyId:key in the
        // player's persistent twodoors_given tag. The flag is set only when the inventory accepted
        // the stack, so a full inventory retries on a later call.
        Party party = party(player);
        if (party == null) return;
        String scoped = party.id + ":" + key;
        CompoundTag n = player.getPersistentData().m_128469_("twodoors_given");
        if (n.m_128471_(scoped)) return;
        if (player.m_150109_().m_36054_(stack)) {
            n.m_128379_(scoped, true);
            player.getPersistentData().m_128365_("twodoors_given", n);
        }
    }

    public static boolean scan(ServerPlayer player) {
        return Scanner.scan(player);
    }

    public static boolean tool(ServerPlayer player, Tool.Kind kind) {
        Party party = party(player);
        // Tools work only for a party member standing in the party's current room dimension, who
        // is not previewing, while no travel or preview is pending. The result says whether the
        // tool acted.
        if (party == null || !protectedLevel(player.m_9236_())
                || !player.m_9236_().m_46472_().equals(Stage.byId(party.stage).dimension())
                || isPreviewing(player.m_20148_()) || transitioning(party)
                || hasPreview(party)) return false;
        return switch (kind) {
            case PEEPHOLE -> {
                // The peephole works only in the hub, when the party allows this player to travel
                // now, at a non-return door being looked at, with no dialogue playing.
                if (!party.stage.equals("hub") || !party.canTravel(player.m_20148_(), now())) yield false;
                DoorTarget target = lookingDoor(player);
                if (target == null || target.block.role == com.evtenia.twodoors.Doors.DoorRole.RETURN) yield false;
                if (Dialogue.isPlaying(party.id)) yield false;
                yield beginPreview(player, party, target);
            }
            case REWIND -> {
                // A rewind arms on the non-return door being looked at; armRewind performs its own
                // checks.
                DoorTarget target = lookingDoor(player);
                yield target != null
                        && target.block.role != com.evtenia.twodoors.Doors.DoorRole.RETURN
                        && armRewind(player, target.block);
            }
            case TOTEM -> false;
            case SHOTGUN -> {
                // The shotgun always fires effects: particles one block ahead of the eyes and a
                // sound at the player. It reports success even when nothing is hit.
                Vec3 start = player.m_146892_();
                Vec3 look = player.m_20154_();
                Actor best = Shotgun.target(player, party);
                player.m_284548_().m_8767_(ParticleTypes.f_123762_,
                        start.f_82479_ + look.f_82479_, start.f_82480_ + look.f_82480_, start.f_82481_ + look.f_82481_,
                        12, 0.12, 0.12, 0.12, 0.08);
                player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(),
                        player.m_20189_(), com.evtenia.twodoors.Doors.sound("shotgun.fire"),
                        SoundSource.PLAYERS, 0.9F, 1.0F);
                // A target that Monster.shotgun does not handle itself is pushed along the look
                // direction at twice its length and stops attacking for 100 ticks.
                if (best != null && !Monster.shotgun(best, party, player)) {
                    best.m_20256_(look.m_82490_(2.0));
                    best.pauseAttack(100);
                }
                yield true;
            }
            default -> false;
        };
    }

    public static boolean rewindAvailable(Party party) {
        // Rewinds exist only before doorman-player mode and before progress reaches
        // BACKROOM_VILLAGE's story index.
        return !party.doormanPlayer
                && party.completed < Stage.storyIndex(Stage.BACKROOM_VILLAGE);
    }

    public static boolean armRewind(ServerPlayer player, Door door) {
        server = player.f_8924_;
        Party party = party(player);
        // The GREEN_BABY teal door may also be rewound; it always returns the party to the hub
        // entrance rather than to where the players stand.
        boolean baby = party != null && party.stage.equals(Stage.GREEN_BABY.id)
                && door == com.evtenia.twodoors.Doors.TEAL_DOOR.get();
        // Arming needs: rewinds available, hub or that baby door, player in the room's dimension,
        // nothing busy, no rewind already running or pending, this player allowed to travel now, a
        // non-return door, the device carried, and the player among that door's travelers with
        // arming on.
        if (party == null || !rewindAvailable(party)
                || !(party.stage.equals(Stage.HUB.id) || baby)
                || !player.m_9236_().m_46472_().equals(Stage.byId(party.stage).dimension())
                || isPreviewing(player.m_20148_())
                || transitioning(party) || hasPreview(party)
                || party.rewindExpires > 0L
                || party.rewindPending || !party.canTravel(player.m_20148_(), now())
                || door.role == com.evtenia.twodoors.Doors.DoorRole.RETURN
                || !Passage.carriesDevice(player)
                || !portalTravelers(party, door, party.stage, true)
                .contains(player.m_20148_())) return false;
        // The state to return to is saved now, and finishRewind puts it back or credits the
        // skipped room.
        party.rewindReturnStage = baby ? Stage.HUB.id : party.stage;
        party.rewindReturnLastScene = party.lastScene;
        party.rewindReturnCompleted = party.completed;
        party.rewindReturnSideTrip = party.sideTrip;
        party.rewindPending = true;
        // The rewind can fail only for the baby door or for doors the passage does not point at.
        // rewindFails accepts rolls 0 to 2 of nextInt(10), a 3 in 10 chance.
        party.rewindWillFail = (baby
                || !Passage.pointsTo(party, door))
                && rewindFails(player.m_217043_().m_188503_(10));
        party.rewindDoor = Choice.id(door);
        // Each online member's rewind point is their current position, or the hub entrance for the
        // baby door. The acting player's point is written again afterwards, so it is set even if
        // the player list did not return them.
        for (ServerPlayer member : members(party)) {
            Journey.get(server).rewinds.put(member.m_20148_(), savePoint(baby
                    ? new Checkpoint(Stage.HUB.dimension(), party.cellX() + 0.5,
                    65.05, party.cellZ() + 0.5 + Lobby.entryOffset(party), 0.0F, 0.0F, 0L)
                    : checkpoint(member)));
        }
        Journey.get(server).rewinds.put(player.m_20148_(), savePoint(baby
                ? new Checkpoint(Stage.HUB.dimension(), party.cellX() + 0.5,
                65.05, party.cellZ() + 0.5 + Lobby.entryOffset(party), 0.0F, 0.0F, 0L)
                : checkpoint(player)));
        Hud.rewindFlash(player, 8);
        dirty();
        return true;
    }

    private static DoorTarget lookingDoor(ServerPlayer player) {
        // Picks the block hit within 6 blocks of the view, ignoring fluids. Only blocks Doors maps
        // to a semantic door count; anything else gives null.
        HitResult hit = player.m_19907_(6.0, 0.0F, false);
        if (hit instanceof BlockHitResult block) {
            Door door = Doors.semantic(player.m_9236_().m_8055_(block.m_82425_()).m_60734_());
            return door == null ? null : new DoorTarget(door, block.m_82425_());
        }
        return null;
    }

    private static boolean beginPreview(ServerPlayer player, Party party, DoorTarget target) {
        // Doors.previewDoor must accept the preview, which lasts 80 ticks. Nothing is recorded
        // when it refuses.
        if (!Doors.previewDoor(player, target.pos, 80)) return false;
        Checkpoint origin = checkpoint(player);
        boolean invulnerable = player.m_20147_();
        // The origin and invulnerability flag are written to Journey.previews as well, so
        // endPreview can restore them after a restart. The player is then made invulnerable for
        // the preview.
        CompoundTag saved = savePoint(origin);
        saved.m_128379_("Invulnerable", invulnerable);
        Journey.get(server).previews.put(player.m_20148_(), saved);
        PREVIEWS.put(player.m_20148_(), new Preview(origin, origin, now() + 80L,
                invulnerable, party.id));
        player.m_20331_(true);
        dirty();
        player.m_6330_(com.evtenia.twodoors.Doors.sound("peephole.use"), SoundSource.PLAYERS, 1.0F, 1.0F);
        return true;
    }

    private static CompoundTag savePoint(Checkpoint point) {
        // Stores everything except the tick; readPoint reads these same keys back.
        CompoundTag n = new CompoundTag();
        n.m_128359_("Dimension", point.dimension.m_135782_().toString());
        n.m_128347_("X", point.x);
        n.m_128347_("Y", point.y);
        n.m_128347_("Z", point.z);
        n.m_128350_("Yaw", point.yaw);
        n.m_128350_("Pitch", point.pitch);
        return n;
    }

    private static Checkpoint readPoint(CompoundTag n) {
        // The tick is not stored, so a checkpoint read back always has tick 0.
        return new Checkpoint(ResourceKey.m_135785_(Registries.f_256858_,
                new ResourceLocation(n.m_128461_("Dimension"))),
                n.m_128459_("X"), n.m_128459_("Y"), n.m_128459_("Z"),
                n.m_128457_("Yaw"), n.m_128457_("Pitch"), 0L);
    }

    private static void endPreview(ServerPlayer player) {
        // Both records are removed and Doors.endPreview runs even when the player had no preview,
        // so a stale preview view is always closed.
        if (server == null) return;
        Preview preview = PREVIEWS.remove(player.m_20148_());
        CompoundTag saved = Journey.get(server).previews.remove(player.m_20148_());
        Doors.endPreview(player);
        if (preview == null && saved == null) return;
        Checkpoint origin = preview != null ? preview.back : readPoint(saved);
        // The player is moved back only when in another dimension or more than 0.05 blocks
        // (squared 0.0025) from the origin. Invulnerability comes from whichever record existed.
        if (!player.m_9236_().m_46472_().equals(origin.dimension)
                || player.m_20275_(origin.x, origin.y, origin.z) > 0.0025) {
            restore(player, origin);
        }
        player.m_20331_(preview != null ? preview.invulnerable : saved.m_128471_("Invulnerable"));
        player.m_20256_(Vec3.f_82478_);
        dirty();
        // Dialogue is told the peephole closed, with the player's party, which may be null for a
        // non-member.
        Dialogue.onPeepholeClosed(party(player));
    }

    public static void closePreview(ServerPlayer player) {
        // Refreshes the cached server first, because endPreview does nothing without it.
        server = player.f_8924_;
        endPreview(player);
    }

    private static void tickPreviews() {
        // Iterates a copy because endPreview removes entries. Offline players are skipped and keep
        // their preview until they log in again.
        for (Map.Entry<UUID, Preview> entry : new ArrayList<>(PREVIEWS.entrySet())) {
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            if (player == null) continue;
            Preview preview = entry.getValue();
            // An expired preview ends. Otherwise the player is pinned to the viewpoint, again
            // within 0.05 blocks, keeping their current look direction, with motion and fall
            // distance cleared.
            if (now() >= preview.expires) {
                endPreview(player);
                continue;
            }
            Checkpoint view = preview.viewpoint;
            if (!player.m_9236_().m_46472_().equals(view.dimension)
                    || player.m_20275_(view.x, view.y, view.z) > 0.0025) {
                ServerLevel level = server.m_129880_(view.dimension);
                if (level != null) {
                    player.m_8999_(level, view.x, view.y, view.z, player.m_146908_(),
                            player.m_146909_());
                }
            }
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;
        }
    }

    public static boolean rewindFails(int roll) {
        // Only rolls 0, 1 and 2 fail, so any negative roll or roll of 3 or more succeeds.
        return roll >= 0 && roll < 3;
    }

    private static void cancelRewind(Party party) {
        // Stops the rewind effects and resets every rewind field. Each member's saved rewind point
        // is removed; the return-state fields armRewind saved are left as they are.
        Rewind.stop(party);
        party.rewindPending = false;
        party.rewindExpires = 0L;
        party.rewindReturnAt = 0L;
        party.rewindWillFail = false;
        party.rewindDoor = "";
        for (UUID id : party.members) Journey.get(server).rewinds.remove(id);
        dirty();
    }

    private static void finishRewind(Party party) {
        // A rewind finishes in steps called from tick. A failing rewind, except in HEAD_COUNTDOWN,
        // is cancelled with a 0 SECONDS cue. The first successful call schedules the return 106
        // ticks later, and later calls wait until then.
        if (party.rewindExpires == 0L && !party.rewindPending) return;
        // Once rewinds are no longer available, for example after doorman-player mode began, a
        // running rewind is simply cancelled.
        if (!rewindAvailable(party)) {
            cancelRewind(party);
            return;
        }
        boolean freakity = party.stage.equals(Stage.HEAD_COUNTDOWN.id);
        if (party.rewindWillFail && !freakity) {
            Rewind.finish(party);
            cancelRewind(party);
            for (ServerPlayer member : members(party)) {
                Hud.cue(member, "0 SECONDS", "", -53200, 40);
            }
            return;
        }
        if (party.rewindReturnAt == 0L) {
            Rewind.finish(party);
            party.rewindReturnAt = now() + 106L;
            dirty();
            return;
        }
        if (now() < party.rewindReturnAt) return;
        // Any pending transition is dropped so the return travel below is not refused.
        TRANSITIONS.remove(party.id);
        party.rewindPending = false;
        party.rewindExpires = 0L;
        party.rewindReturnAt = 0L;
        party.rewindWillFail = false;
        party.rewindDoor = "";
        Stage skipped = Stage.byId(party.stage);
        // If the party was in its main story room, that room is credited as cleared, with the
        // capture flag reset so CHAIR_MAZE can count. Otherwise progress goes back to what was
        // saved at arming.
        if (!party.sideTrip && skipped == nextStory(party)
                && skipped != Stage.HUB && skipped != Stage.ARRIVAL) {
            party.doormanCaptured = false;
            completeRoom(party, skipped);
        } else {
            party.completed = party.rewindReturnCompleted;
            party.lastScene = party.rewindReturnLastScene;
        }
        party.sideTrip = party.rewindReturnSideTrip;
        party.doormanCaptured = false;
        // The party travels back to the saved stage, and each member's rewind point is applied
        // right away, with a rewind flash shown.
        Stage target = Stage.byId(party.rewindReturnStage);
        travel(party, target, false);
        for (ServerPlayer member : members(party)) {
            CompoundTag point = Journey.get(server).rewinds.remove(member.m_20148_());
            if (point != null) restore(member, readPoint(point));
            Hud.rewindFlash(member, 14);
        }
        dirty();
    }

    private static Checkpoint checkpoint(ServerPlayer p) {
        // The tick is the overworld game time, so it shares the clock of the other timers here.
        return new Checkpoint(p.m_9236_().m_46472_(), p.m_20185_(), p.m_20186_(), p.m_20189_(),
                p.m_146908_(), p.m_146909_(), p.f_8924_.m_129783_().m_46467_());
    }

    private static void restore(ServerPlayer p, Checkpoint c) {
        // Restores only when the checkpoint's dimension still exists; otherwise the player stays
        // where they are.
        ServerLevel l = p.f_8924_.m_129880_(c.dimension);
        if (l != null) {
            p.m_8999_(l, c.x, c.y, c.z, c.yaw, c.pitch);
            p.f_19789_ = 0.0F;
        }
    }

    private static boolean connectedGroupMember(ServerPlayer player,
                                                Party party) {
        // The player must belong to the same server instance, be the exact player object currently
        // online under that id (a stale object after respawn or relog fails), and still be in this
        // party.
        return server != null && player.f_8924_ == server
                && server.m_6846_().m_11259_(player.m_20148_()) == player
                && party(player) == party;
    }

    private static boolean preserveExteriorReturn(ServerPlayer player,
                                                  Party party,
                                                  boolean totem) {
        // Applies only to a player already in the overworld while the party is finished or
        // Recovery reports an exterior ending. The player then stays outside: lobby and rewind
        // state are dropped, and a totem heals to at least 6 and puts out fire.
        if (player.m_284548_() != server.m_129783_()
                || !party.finished && !Recovery.exteriorEnding(party)) {
            return false;
        }
        party.pendingLobbyReturns.remove(player.m_20148_());
        party.waitingInLobby.remove(player.m_20148_());
        Journey.get(server).rewinds.remove(player.m_20148_());
        if (totem) {
            player.m_20095_();
            player.m_21153_(Math.max(6.0F, player.m_21223_()));
        }
        // A finished party releases the member entirely; otherwise only the position is saved.
        if (party.finished) finishExteriorMember(party, player);
        else rememberPosition(player);
        dirty();
        return true;
    }

    private static void restoreGroupReturn(ServerPlayer player,
                                           Party party,
                                           Checkpoint point,
                                           boolean totem) {
        if (!connectedGroupMember(player, party)
                || preserveExteriorReturn(player, party, totem)) {
            return;
        }
        // The destination is the hub for a member waiting in the lobby, otherwise the party's
        // current stage. It is checked again once the room is ready.
        Stage destination = party.waitingInLobby.contains(player.m_20148_())
                ? Stage.HUB : Stage.byId(party.stage);
        Doors.whenRoomReady(party, destination, () -> {
            if (!connectedGroupMember(player, party)
                    || preserveExteriorReturn(player, party, totem)) {
                return;
            }
            Stage current = party.waitingInLobby.contains(player.m_20148_())
                    ? Stage.HUB : Stage.byId(party.stage);
            if (current != destination) {
                // The room changed while waiting; wait again for the current one.
                restoreGroupReturn(player, party, point, totem);
                return;
            }
            // A saved point in the destination dimension is used as is. Otherwise the player joins
            // a living companion already there, or goes to the room entrance, which the hub always
            // uses.
            if (point != null && point.dimension.equals(destination.dimension())) {
                restore(player, point);
            } else {
                ServerPlayer companion = members(party).stream()
                        .filter(member -> member != player && member.m_6084_()
                                && !member.m_5833_()
                                && !party.waitingInLobby.contains(member.m_20148_())
                                && !isPreviewing(member.m_20148_())
                                && member.m_9236_().m_46472_().equals(destination.dimension()))
                        .findFirst().orElse(null);
                if (destination == Stage.HUB || companion == null) {
                    teleport(player, destination, party);
                } else {
                    restore(player, checkpoint(companion));
                }
            }
            // The rewind point is consumed once used. A totem return also clears the pending lobby
            // flag and heals to at least 6 health.
            if (point != null) Journey.get(server).rewinds.remove(player.m_20148_());
            if (totem) {
                party.pendingLobbyReturns.remove(player.m_20148_());
                player.m_20095_();
                player.m_21153_(Math.max(6.0F, player.m_21223_()));
            }
            rememberPosition(player);
            dirty();
        });
    }

    public static boolean consumeReturnTotem(ServerPlayer player) {
        // Takes one item from the first inventory stack that holds a return totem. The result says
        // whether one was found.
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_150930_(com.evtenia.twodoors.Doors.RETURN_TOTEM.get())) {
                stack.m_41774_(1);
                player.m_150109_().m_6596_();
                return true;
            }
        }
        return false;
    }

    public static boolean handleDeath(ServerPlayer player) {
        // A previewing player is kept alive at 1 health or more and treated as handled, with
        // nothing else changed.
        if (isPreviewing(player.m_20148_())) {
            player.m_21153_(Math.max(1.0F, player.m_21223_()));
            return true;
        }
        Party party = party(player);
        // Death handling covers only party members inside a room dimension. Otherwise the method
        // returns false and does nothing.
        if (party == null || !protectedLevel(player.m_9236_())) return false;
        if (recoverFinalMember(player, party)) return true;
        // While a rewind return is scheduled, a dying player is healed to at least 6 and put out,
        // and nothing else happens.
        if (party.rewindReturnAt > 0L) {
            player.m_21153_(Math.max(6.0F, player.m_21223_()));
            player.m_20095_();
            return true;
        }
        boolean mainRoom = !party.sideTrip && player.m_9236_().m_46472_()
                .equals(Stage.byId(party.stage).dimension());
        // A carried totem is consumed before deciding. The player is healed to at least 6 health,
        // with fire and fall distance cleared.
        boolean totem = consumeReturnTotem(player);
        player.m_21153_(Math.max(6.0F, player.m_21223_()));
        player.m_20095_();
        player.f_19789_ = 0.0F;
        // Without a totem, a player whose teammates survive in the room waits in the lobby
        // instead, and the failed attempt is not charged.
        if (!totem && waitForSurvivors(player, party, members(party))) return true;
        // A failed room resets the party: the arena attempt fails unless a totem was used, and the
        // prison scene, pending travel, rewind, side trip, capture and doorman choice are all
        // cleared before travel to the hub.
        if (!totem) Arena.failedAttempt(party);
        Prison.abandonInterrupted(party);
        TRANSITIONS.remove(party.id);
        cancelRewind(party);
        party.failures++;
        party.sideTrip = false;
        party.doormanCaptured = false;
        party.npcChoiceReady = false;
        if (totem) {
            // A totem used in the main GIANTS room counts it as cleared and sets progress to
            // SHADOW_CORRIDOR's story index.
            if (mainRoom && party.stage.equals("giants")) {
                party.cleared.add("giants");
                party.completed = Stage.storyIndex(Stage.SHADOW_CORRIDOR);
            }
            party.tutorialRestart = false;
            // Every member is marked for a lobby return, which teleport clears on arrival in the
            // hub. Online members are healed and shown the totem cue.
            party.pendingLobbyReturns.addAll(party.members);
            for (ServerPlayer member : members(party)) {
                member.m_21153_(Math.max(6.0F, member.m_21223_()));
                member.m_20095_();
                member.f_19789_ = 0.0F;
                Hud.returnTotem(member);
            }
            travel(party, Stage.HUB, false);
        } else {
            travel(party, Stage.HUB, false);
        }
        dirty();
        return true;
    }

    public static boolean waitForSurvivors(ServerPlayer player, Party party,
                                           List<ServerPlayer> online) {
        // Waiting applies only in real rooms, not in the hub or ARRIVAL.
        if (party.stage.equals(Stage.HUB.id) || party.stage.equals(Stage.ARRIVAL.id)) {
            return false;
        }
        // A survivor is another member who is online, not waiting, alive, not a spectator and in
        // the party's current room dimension.
        boolean survivors = online.stream().anyMatch(other -> !other.m_20148_()
                .equals(player.m_20148_()) && party.members.contains(other.m_20148_())
                && !party.waitingInLobby.contains(other.m_20148_())
                && other.m_6084_() && !other.m_5833_()
                && other.m_9236_().m_46472_().equals(Stage.byId(party.stage).dimension()));
        if (!survivors) return false;
        // Set.add is true only the first time, so repeated deaths while waiting count one failure.
        // STOP_HOUSE audio is stopped for this player only.
        if (party.waitingInLobby.add(player.m_20148_())) party.failures++;
        if (party.stage.equals(Stage.STOP_HOUSE.id)) Stop.stopAudio(player);
        // The player is taken to the hub once it is ready, but only if still marked as waiting by
        // then.
        Doors.whenRoomReady(party, Stage.HUB, () -> {
            if (party.waitingInLobby.contains(player.m_20148_())) {
                teleport(player, Stage.HUB, party);
                player.m_20256_(Vec3.f_82478_);
                rememberPosition(player);
                dirty();
            }
        });
        dirty();
        return true;
    }

    private static boolean recoverFinalMember(ServerPlayer player,
                                              Party party) {
        // During an exterior ending, a dying member is healed, cleared of fire, fall distance and
        // motion, and sent back to the FINAL_VOID room. Each such recovery counts as a failure.
        if (!Recovery.exteriorEnding(party)) return false;
        player.m_21153_(Math.max(6.0F, player.m_21223_()));
        player.m_20095_();
        player.f_19789_ = 0.0F;
        player.m_20256_(Vec3.f_82478_);
        teleport(player, Stage.FINAL_VOID, party);
        party.failures++;
        rememberPosition(player);
        dirty();
        return true;
    }

    public static void rescue(ServerPlayer player) {
        // A rescue runs the same path as a death, including totem use and the lobby return.
        handleDeath(player);
    }

    public static ServerPlayer closestMember(Actor entity, UUID partyId, double range) {
        // Finds the nearest party member to the entity within range. Candidates must be online,
        // alive, not waiting, in the entity's level, not previewing, not a spectator and not in
        // creative mode. Squared distances are compared, so range 4 admits members under 16.
        if (server == null) return null;
        Party party = Journey.get(server).parties.get(partyId);
        if (party == null) return null;
        return members(party).stream().filter(x -> x.m_6084_()
                        && !party.waitingInLobby.contains(x.m_20148_()) && x.m_9236_() == entity.m_9236_()
                        && !isPreviewing(x.m_20148_())
                && !x.m_5833_() && !x.m_7500_()
                        && x.m_20280_(entity) < range * range)
                .min(Comparator.comparingDouble(entity::m_20280_)).orElse(null);
    }
    public static boolean outsideRoom(Party party, Stage stage, double x, double y, double z) {
        // A point is outside the room when it lies more than 6 blocks beyond the room bounds in x
        // or z, measured from the cell origin, or more than 12 below the bottom. There is no upper
        // limit.
        AABB bounds = Builder.bounds(stage, party);
        return (x - party.cellX() < bounds.f_82288_ - 6.0
                || x - party.cellX() > bounds.f_82291_ + 6.0
                || z - party.cellZ() < bounds.f_82290_ - 6.0
                || z - party.cellZ() > bounds.f_82293_ + 6.0
                || y < bounds.f_82289_ - 12.0);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, at the end phase, only while a server is cached.
        if (event.phase != TickEvent.Phase.END || server == null) return;
        // Every online player is released from Approach unless their party is in FINAL_VOID and
        // Approach still counts them eligible.
        for (ServerPlayer principal : server.m_6846_().m_11314_()) {
            Party active = party(principal);
            if (active != null && active.stage.equals(Stage.FINAL_VOID.id)
                    && Approach.eligible(active, principal)) {
                continue;
            }
            Approach.release(principal);
        }
        tickPreviews();
        Journey data = Journey.get(server);
        for (Party party : data.parties.values()) {
            // A door leaf still hidden by the portrait scene is restored once that scene is no
            // longer active.
            if (party.hiddenExits.containsKey("portrait:door_leaf") && !Portrait.active(party)) {
                ServerLevel hub = server.m_129880_(Stage.HUB.dimension());
                if (hub != null) Leaf.restore(hub, party);
            }
            List<ServerPlayer> online = members(party);
            // Parties with nobody online, or with a travel pending, do not advance at all; their
            // elapsed time stops.
            if (online.isEmpty() || transitioning(party)) continue;
            // An expired rewind takes over the whole tick, and each later tick calls finishRewind
            // again until the return has happened.
            if (party.rewindExpires > 0L && now() >= party.rewindExpires) {
                finishRewind(party);
                continue;
            }
            Rewind.tick(party, now());
            Stage stage = Stage.byId(party.stage);
            // elapsed counts one per tick for each active party, and every scene timing in this
            // class is measured in it.
            party.elapsed++;
            for (ServerPlayer player : online) {
                if (stage != Stage.FINAL_VOID
                        || !player.m_9236_().m_46472_().equals(Stage.FINAL_VOID.dimension())) {
                    Approach.release(player);
                }
                if (isPreviewing(player.m_20148_())
                        || !player.m_9236_().m_46472_().equals(stage.dimension())) continue;
                // A player who strays outside the room is moved back to its entrance (cell x +
                // 0.5, 65, cell z + 1.5) in their current level, with motion and fall distance
                // cleared.
                if (outsideRoom(party, stage, player.m_20185_(), player.m_20186_(), player.m_20189_())) {
                    player.m_8999_(player.m_284548_(), party.cellX() + 0.5, 65.0,
                            party.cellZ() + 1.5, 0.0F, 0.0F);
                    player.m_20334_(0.0, 0.0, 0.0);
                    player.f_19789_ = 0.0F;
                    continue;
                }
                giveRoomItems(player, stage);
                Pickups.prepare(player, party);
                Torch.extinguish(party, player);
            }
            // An earlier step may have started a travel or changed the stage; in that case the
            // rest of this party's tick is skipped.
            if (transitioning(party) || !party.stage.equals(stage.id)) continue;
            // Every 10 ticks each online member gets the HUD: a clock (the sky clock, the hide
            // clock or elapsed), the scan count, whether they are in the room and whether the exit
            // is unlocked.
            if (party.elapsed % 10 == 0)
                for (ServerPlayer player : online)
                    Hud.send(player, party.stage,
                            stage == Stage.SKY_CITY ? Stairway.skyClock(party)
                                    : stage == Stage.HIDE_ARENA ? Hide.clock(party)
                                    : party.elapsed, party.scans,
                            !isPreviewing(player.m_20148_())
                                    && player.m_9236_().m_46472_().equals(stage.dimension()),
                            party.exitUnlocked);
            // While a rewind is active, the countdown cue rounds the remaining ticks up to whole
            // seconds: 21 ticks left shows 2 SECONDS, 20 shows 1.
            if (party.rewindExpires > now() && party.elapsed % 10 == 0)
                for (ServerPlayer player : online)
                    if (player.m_9236_().m_46472_().equals(stage.dimension()))
                        Hud.cue(player, Math.max(0L, (party.rewindExpires - now() + 19L) / 20L)
                                        + " SECONDS", "", 0xFFFFFFFF, 12);
            Prison.tick(party);
            if (stage == Stage.HUB) {
                // Hub ticks refresh gifts every 20 ticks, keep the doorman's story clip in step
                // with Staging unless a prison or exile clip plays, and run dialogue and each
                // lobby scene for members present and not previewing.
                if (party.elapsed % 20L == 0L) giveStoryItems(party);
                Doorman speaker = doorman(party);
                Portrait.prepare(party);
                Return.prepare(party);
                if (speaker != null && party.doormanPlayer
                        && !Prison.performing(speaker)
                        && !speaker.getStoryClip().equals("story_exile_dialogue")) {
                    speaker.setStoryClip(Staging.animation(party));
                }
                if ((speaker != null || Staging.inHat(party))
                        && !party.finished) {
                    Dialogue.startIfUnheard(party, party.lastScene);
                }
                if (speaker != null && !party.finished && !hasPreview(party)) {
                    Dialogue.tickPeepholeReply(party);
                }
                Dialogue.tick(party, online.stream()
                        .filter(player -> !isPreviewing(player.m_20148_())
                                && player.m_9236_().m_46472_().equals(Stage.HUB.dimension()))
                        .toList(), speaker);
                Tutorial.apply(party, speaker);
                Introduction.apply(party, speaker);
                Departure.tickLobby(party, speaker, online);
                Exile.tick(party, speaker);
                Welcome.tick(party, speaker, online.stream()
                        .filter(player -> player.m_9236_().m_46472_().equals(Stage.HUB.dimension()))
                        .filter(player -> !isPreviewing(player.m_20148_()))
                        .toList());
                Reunion.tick(party, speaker, online.stream()
                        .filter(player -> player.m_9236_().m_46472_().equals(Stage.HUB.dimension()))
                        .filter(player -> !isPreviewing(player.m_20148_()))
                        .toList());
                Portrait.tick(party, speaker, online.stream()
                        .filter(player -> player.m_9236_().m_46472_().equals(Stage.HUB.dimension()))
                        .filter(player -> !isPreviewing(player.m_20148_()))
                        .toList());
                Return.tick(party, speaker, online.stream()
                        .filter(player -> player.m_9236_().m_46472_().equals(Stage.HUB.dimension()))
                        .filter(player -> !isPreviewing(player.m_20148_()))
                        .toList());
                // Once the party is finished and the dialogue is over, every online member is
                // released.
                if (party.finished && !Dialogue.isPlaying(party.id)) {
                    for (ServerPlayer player : online) finishExteriorMember(party, player);
                    continue;
                }
                // On the doorman's turn it chooses a door by itself after 100 ticks in the hub,
                // when no dialogue is playing.
                if (party.doormanPlayer
                        && party.npcTurn && !party.npcChoiceReady
                        && party.elapsed >= 100L && !Dialogue.isPlaying(party.id))
                    chooseNpcDoor(party, doorman(party));
                continue;
            }
            // ARRIVAL runs no scene logic. Every other room runs its closing scenes and rescue or
            // baby logic, recomputes the exit every tick and plays ambience every 400 ticks,
            // except in themed rooms and SUNSET_FIELD.
            if (stage == Stage.ARRIVAL) continue;
            tickClosingScenes(party, stage, online);
            if (stage == Stage.CHAIR_MAZE) Rescue.tick(party, online);
            if (stage == Stage.GREEN_BABY) {
                Baby.dialogue(party, online);
                Baby.tickScene(party);
            }
            party.exitUnlocked = Exit.ready(party, stage);
            Exit.sync(server.m_129880_(stage.dimension()), party, stage);
            if (stage != Stage.SUNSET_FIELD
                    && !Landscape.hasTheme(stage)
                    && party.elapsed % 400 == 0)
                for (ServerPlayer player : online)
                    if (!isPreviewing(player.m_20148_()) && player.m_9236_().m_46472_().equals(stage.dimension()))
                        player.m_6330_(com.evtenia.twodoors.Doors.sound("ambience"), SoundSource.AMBIENT, 0.45F, 0.85F);
        }
        // Every 100 overworld ticks, all online players' positions are saved and the data marked
        // changed.
        if (server.m_129783_().m_46467_() % 100L == 0L) {
            for (ServerPlayer player : server.m_6846_().m_11314_()) rememberPosition(player);
            data.m_77762_();
        }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        server = p.f_8924_;
        // restored starts true when a preview had to be undone, because endPreview has already put
        // the player back.
        boolean restored = isPreviewing(p.m_20148_());
        endPreview(p);
        Party s = party(p);
        Journey data = Journey.get(server);
        // A member who logs in while waiting in the lobby is sent to the hub once it is ready.
        if (s != null && s.waitingInLobby.contains(p.m_20148_())) {
            Doors.whenRoomReady(s, Stage.HUB, () -> {
                if (s.waitingInLobby.contains(p.m_20148_())) {
                    teleport(p, Stage.HUB, s);
                    rememberPosition(p);
                }
            });
            restored = true;
        }
        // A pending totem return is completed through restoreGroupReturn with no saved point.
        if (s != null && s.pendingLobbyReturns.contains(p.m_20148_())) {
            restoreGroupReturn(p, s, null, true);
            restored = true;
        }
        // A rewind whose deadline passed while the member was offline continues finishing now.
        if (s != null && s.rewindExpires > 0L && now() >= s.rewindExpires) {
            finishRewind(s);
            restored = true;
        }
        // A rewind point left over outside any running rewind is applied directly for a player
        // with no party, or through the group return for a member.
        if (s == null || (!s.rewindPending && s.rewindExpires == 0L)) {
            CompoundTag rewind = data.rewinds.get(p.m_20148_());
            if (rewind != null) {
                if (s == null) {
                    restore(p, readPoint(rewind));
                    data.rewinds.remove(p.m_20148_());
                } else {
                    restoreGroupReturn(p, s, readPoint(rewind), false);
                }
                restored = true;
            }
        }
        // A member who logs back in outside the party's current room is brought to it
        // once the room is ready, next to a companion if one is there.
        if (s != null && !restored && !s.finished
                && !s.waitingInLobby.contains(p.m_20148_())
                && protectedLevel(p.m_9236_())
                && !p.m_9236_().m_46472_().equals(Stage.byId(s.stage).dimension())) {
            // The stage is captured now and checked again in the callback, so a stage change in
            // the meantime cancels the move.
            Stage destination = Stage.byId(s.stage);
            Doors.whenRoomReady(s, destination, () -> {
                if (!s.stage.equals(destination.id)
                        || s.waitingInLobby.contains(p.m_20148_())) return;
                ServerPlayer companion = members(s).stream()
                        .filter(member -> member != p && member.m_6084_()
                                && !s.waitingInLobby.contains(member.m_20148_())
                                && !isPreviewing(member.m_20148_())
                                && member.m_9236_().m_46472_().equals(destination.dimension()))
                        .findFirst().orElse(null);
                if (companion == null) teleport(p, destination, s);
                else restore(p, checkpoint(companion));
                rememberPosition(p);
                dirty();
            });
        }
        // A member in the hub gets story items. A player with no party found in a room dimension
        // is sent out through leave.
        if (s != null && protectedLevel(p.m_9236_())) {
            if (s.stage.equals(Stage.HUB.id)
                    && p.m_9236_().m_46472_().equals(Stage.HUB.dimension())) giveStoryItems(s);
        } else if (s == null && protectedLevel(p.m_9236_()))
            leave(p);
        rememberPosition(p);
        dirty();
    }

    @SubscribeEvent
    public static void clonePlayer(PlayerEvent.Clone event) {
        // Recovery keeps what it needs from the old player object when the game copies player data
        // after a death.
        Recovery.capture(event);
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        // Recovery.consume gives the party for a respawning member. That member is recovered into
        // FINAL_VOID, waits for survivors, or the whole party is reset and sent to the hub.
        Party s = Recovery.consume(event);
        if (s != null && event.getEntity() instanceof ServerPlayer player) {
            if (recoverFinalMember(player, s)) return;
            if (!waitForSurvivors(player, s, members(s))) {
                Arena.failedAttempt(s);
                Prison.abandonInterrupted(s);
                s.sideTrip = false;
                s.doormanCaptured = false;
                cancelRewind(s);
                travel(s, Stage.HUB, false);
            }
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // The preview ends before the position is saved, so the stored position is the
            // player's origin rather than the viewpoint.
            endPreview(p);
            rememberPosition(p);
            dirty();
        }
    }
}
