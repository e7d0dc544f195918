/*
 * Steers a party's Doorman NPC through its exit door on the server. Every fifth server tick it
 * finds the party's Doorman, checks that a matching portal is open and valid, and walks the NPC
 * toward it, recording the NPC's UUID per party in GUIDED. When a tracked NPC turns up in the
 * destination dimension after leaving the infinite hall, finishHallCrossing walks it to a landing
 * spot and marks it as landed. Entries whose party is gone or no longer ready are dropped and
 * their NPC stopped. The whole map is cleared when the server stops.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Door;
import com.evtenia.twodoors.entity.Doorman;
import com.evtenia.twodoors.entity.Portal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "twodoors")
public final class Guide {
    private static final String PARTY_TAG = "twodoors_party";
    /**
     * Maps a party id to the UUID of the Doorman being guided. It lives only in memory and is not
     * saved with the world.
     */
    private static final Map<UUID, UUID> GUIDED = new HashMap<>();

    public static UUID guidedActor(UUID party) {
        return GUIDED.get(party);
    }

    public static void forget(UUID party) {
        GUIDED.remove(party);
    }

    /**
     * Guiding happens in just two cases. In the hub, it needs the NPC's turn, a ready choice and
     * no required gate. In the infinite hall, it needs an unlocked and ready exit. A finished,
     * captured, busy, in-dialogue or in-hat party is always refused.
     */
    private static boolean ready(Party party) {
        if (party.finished || party.doormanCaptured || Staging.inHat(party)
                || Sessions.busy(party) || Dialogue.isPlaying(party.id)) return false;
        if (party.stage.equals(Stage.HUB.id)) return party.doormanPlayer && party.npcTurn
                && party.npcChoiceReady && !Gate.required(party);
        return party.stage.equals(Stage.INFINITE_HALL.id)
                && party.exitUnlocked && Hallway.exitReady(party);
    }

    private static Stage destination(Party party) {
        // The hall always leads to FINAL_VOID, and every other stage asks Sessions for the next
        // story stage.
        return party.stage.equals(Stage.INFINITE_HALL.id)
                ? Stage.FINAL_VOID : Sessions.nextStory(party);
    }

    private static boolean owns(Doorman entity, Party party) {
        // An entity belongs to a party only when m_6084_ holds and its twodoors_party tag equals
        // the party id text.
        return entity.m_6084_() && entity.getPersistentData()
                .m_128461_(PARTY_TAG).equals(party.id.toString());
    }

    public static boolean allowed(Portal portal, Doorman entity) {
        // Lets the NPC use a portal only if it leads exactly where the story expects. Both must be
        // in the same server level, and the portal must be visible and teleportable. The party
        // must be ready and on the portal's source stage, with matching target stage and
        // dimension. The stored destination must come within 0.01 by m_82557_ of the point Doors
        // computes.
        if (!(portal.m_9236_() instanceof ServerLevel level)) return false;
        if (entity.m_9236_() != level || portal.partyId == null
                || !portal.isVisible() || !portal.isTeleportable()) return false;
        Party party = Journey.get(level.m_7654_()).parties.get(portal.partyId);
        if (party == null || !owns(entity, party) || !ready(party)
                || !party.stage.equals(portal.sourceStage)) return false;
        Stage source = Stage.byId(party.stage), target = destination(party);
        if (!level.m_46472_().equals(source.dimension())
                || !portal.targetStage.equals(target.id)
                || !target.dimension().equals(portal.getDestDim())) return false;
        Vec3 expected = Doors.destinationPosition(portal, party);
        if (portal.getDestPos() == null || portal.getDestPos()
                .m_82557_(expected) > 0.01) return false;
        // In the hall, the portal must sit on the hallway exit. Hub doors are checked by the steps
        // below instead.
        if (source == Stage.INFINITE_HALL) {
            BlockPos exit = Hallway.exit(party);
            return portal.doorPos.equals(exit);
        }
        // Hub doors stand at height 65, 10 blocks along z from the cell origin, and cell is the
        // door's x offset checked by Outdoors.doorX. A door at cellX + 4 gives cell 4.
        int cell = portal.doorPos.m_123341_() - party.cellX();
        if (portal.doorPos.m_123342_() != 65
                || portal.doorPos.m_123343_() != party.cellZ() + 10
                || !Outdoors.doorX(party, cell)) return false;
        // Both halves must be the same door block, with the lower and upper halves in their places
        // and f_52727_ true on each.
        BlockState lower = level.m_8055_(portal.doorPos);
        BlockState upper = level.m_8055_(portal.doorPos.m_7494_());
        if (!(lower.m_60734_() instanceof DoorBlock)
                || lower.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.LOWER
                || !lower.m_61143_(DoorBlock.f_52727_)
                || upper.m_60734_() != lower.m_60734_()
                || upper.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.UPPER
                || !upper.m_61143_(DoorBlock.f_52727_)) return false;
        // Last, the door's meaning must lead to the same stage that destination picks. A
        // well-formed portal on the wrong door is therefore refused.
        Door semantic = Doors.semantic(lower.m_60734_());
        return semantic != null && Sessions.destinationFor(party, semantic) == target;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Work runs at the END phase, and only on ticks where m_129921_ is a multiple of 5.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || server.m_129921_() % 5 != 0) return;
        Map<UUID, Party> parties = Journey.get(server).parties;
        // Iterates over a copy because entries are removed inside the loop. An entry is dropped
        // and its NPC's navigation stopped once its party vanishes, stops being ready or has no
        // members.
        for (Map.Entry<UUID, UUID> entry : new ArrayList<>(GUIDED.entrySet())) {
            Party party = parties.get(entry.getKey());
            if (party == null || !ready(party) || Sessions.members(party).isEmpty()) {
                stop(server, entry.getValue());
                GUIDED.remove(entry.getKey());
            }
        }
        for (Party party : parties.values()) {
            // Since && binds tighter than ||, the capture skip needs both a set iceCaptureActor
            // and CHAIR_MAZE as the next story. Parties in prison or not ready are skipped as
            // well.
            if (Prison.active(party) || party.iceCaptureActor != null
                    && Sessions.nextStory(party) == Stage.CHAIR_MAZE || !ready(party)) continue;
            Stage source = Stage.byId(party.stage);
            ServerLevel level = server.m_129880_(source.dimension());
            // At least one member must be in the source level with m_5833_ false before any
            // guiding happens.
            if (level == null || Sessions.members(party).stream()
                    .noneMatch(player -> player.m_9236_() == level && !player.m_5833_())) continue;
            UUID tracked = GUIDED.get(party.id);
            Doorman npc = null;
            // A tracked UUID not found as an owned Doorman here is looked for in the destination
            // level. If it is there, the NPC has crossed: a hall crossing is finished, and the
            // party is skipped this tick either way.
            if (tracked != null) {
                Entity current = level.m_8791_(tracked);
                if (current instanceof Doorman doorman && owns(doorman, party)) npc = doorman;
                else {
                    ServerLevel target = server.m_129880_(destination(party).dimension());
                    if (target != null && target.m_8791_(tracked) instanceof Doorman arrived
                            && owns(arrived, party)) {
                        if (source == Stage.INFINITE_HALL)
                            finishHallCrossing(party, arrived);
                        continue;
                    }
                }
            }
            // With nothing tracked in the hall, a Doorman already present in the final void is
            // adopted into GUIDED and finished, rather than searched for in the hall.
            if (npc == null && source == Stage.INFINITE_HALL) {
                ServerLevel target = server.m_129880_(Stage.FINAL_VOID.dimension());
                Doorman arrived = target == null ? null : Presence.find(target, party);
                if (arrived != null) {
                    GUIDED.put(party.id, arrived.m_20148_());
                    finishHallCrossing(party, arrived);
                    continue;
                }
            }
            // Among owned Doormen in a box around the cell, the lowest m_19879_ is picked, so the
            // choice is stable when several exist. The box runs x −7 to +8, y 63 to 74, and z −2
            // to +14 in the hub or +159 in the hall.
            if (npc == null) npc = level.m_6443_(Doorman.class,
                            new AABB(party.cellX() - 7, 63,
                                    party.cellZ() - 2, party.cellX() + 8,
                                    74, party.cellZ() + (source == Stage.HUB ? 14 : 159)),
                            doorman -> owns(doorman, party)).stream()
                    .min(Comparator.comparingInt(Entity::m_19879_)).orElse(null);
            // An NPC for which m_21525_ holds is left alone.
            if (npc == null || npc.m_21525_()) continue;
            // Hub portals come from Doors.openForDoorman. In the hall, the search looks for this
            // party's portal to FINAL_VOID in a box grown by 6 around the exit block.
            Portal portal = source == Stage.HUB ? Doors.openForDoorman(party, npc)
                    : level.m_6443_(Portal.class, new AABB(Hallway.exit(party))
                            .m_82400_(6), item -> party.id.equals(item.partyId)
                            && item.sourceStage.equals(source.id)
                            && item.targetStage.equals(Stage.FINAL_VOID.id)).stream()
                    .findFirst().orElse(null);
            // With no usable portal, navigation is stopped so the NPC does not keep heading for a
            // door it may not use. GUIDED is left unchanged here.
            if (portal == null || !allowed(portal, npc)) {
                npc.m_21573_().m_26573_();
                continue;
            }
            // Recording the UUID lets later ticks recognise the same NPC after it passes through
            // the portal.
            GUIDED.put(party.id, npc.m_20148_());
            npc.setGesture(0);
            if (npc.m_21573_() instanceof GroundPathNavigation navigation)
                navigation.m_26477_(true);
            // In the hub, the walk target is the door's x centre at door height, 1.5 blocks
            // further along z than the door block. The hall uses Hallway.beyond.
            Vec3 walk = source == Stage.INFINITE_HALL
                    ? Hallway.beyond(party)
                    : new Vec3(portal.doorPos.m_123341_() + 0.5, portal.doorPos.m_123342_(),
                            portal.doorPos.m_123343_() + 1.5);
            double x = walk.f_82479_, y = walk.f_82480_, z = walk.f_82481_;
            npc.m_21563_().m_24950_(x, y + npc.m_20192_(), z, 35, 25);
            // Fallback for when m_26519_ returns false: if m_20275_ to the target is under 16, the
            // move control's m_6849_ is aimed at the same point.
            if (!npc.m_21573_().m_26519_(x, y, z, 1)
                    && npc.m_20275_(x, y, z) < 16) npc.m_21566_().m_6849_(x, y, z, 1);
        }
    }

    /**
     * Acts only while the party is still on the hall stage and the owned actor is already in the
     * FINAL_VOID dimension. It resets scene state and clears a leftover hall clip. It then walks
     * the actor to the cell origin plus 0.5 on x and 3 on z, at height 65. Within 0.25 by
     * m_20275_, the actor is stopped, m_21557_ is set true, and the twodoors_hall_landed flag is
     * saved so later calls return early.
     */
    public static void finishHallCrossing(Party party, Doorman actor) {
        if (!party.stage.equals(Stage.INFINITE_HALL.id)
                || !actor.m_9236_().m_46472_().equals(Stage.FINAL_VOID.dimension())
                || !owns(actor, party)) return;
        prepareFinalActor(actor);
        if ((actor.getStoryClip().equals("story_hall_native")
                || actor.getStoryClip().equals("story_hall"))) {
            actor.setStoryClip("");
            actor.setSceneTicks(-1);
            actor.setSceneOrigin(BlockPos.f_121853_);
        }
        if (actor.getPersistentData().m_128471_("twodoors_hall_landed")) return;
        double x = party.cellX() + 0.5, y = 65, z = party.cellZ() + 3;
        if (actor.m_20275_(x, y, z) < 0.25) {
            actor.m_21573_().m_26573_();
            actor.m_20256_(Vec3.f_82478_);
            actor.m_21557_(true);
            actor.getPersistentData().m_128379_("twodoors_hall_landed", true);
            return;
        }
        // Until landing, both flags are set false on every call. The actor is steered with the
        // same path-then-move fallback as tick, but with a wider limit of 25.
        actor.m_21557_(false);
        actor.m_20242_(false);
        actor.m_21563_().m_24950_(x, y + actor.m_20192_(), z, 35, 25);
        if (!actor.m_21573_().m_26519_(x, y, z, 1)
                && actor.m_20275_(x, y, z) < 25) actor.m_21566_().m_6849_(x, y, z, 1);
    }

    /**
     * Clears the story clip and scene state and resets scale, hat form and gesture, so the actor
     * enters the final stage neutral. It is called on every finishHallCrossing pass, landed or
     * not.
     */
    public static void prepareFinalActor(Doorman actor) {
        actor.setStoryClip("");
        actor.setSceneTicks(-1);
        actor.setSceneOrigin(BlockPos.f_121853_);
        actor.setSceneScale(1);
        actor.setHatForm(false);
        actor.setGesture(0);
        actor.m_6842_(true);
    }

    private static void stop(MinecraftServer server, UUID id) {
        // Searches every level because the NPC may have crossed dimensions. Only the first
        // matching Doorman found has its navigation stopped.
        for (ServerLevel level : server.m_129785_())
            if (level.m_8791_(id) instanceof Doorman doorman) {
                doorman.m_21573_().m_26573_();
                break;
            }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // GUIDED is static, so clearing it here keeps UUIDs from one server run from carrying into
        // the next within the same process.
        GUIDED.clear();
    }

    private Guide() {}
}
