/*
 * Runs the chair-maze rescue for a party: the doorman held captive in the maze, the ice cone
 * guards posed around him, the first cone's scripted approach, and the doorman following a member
 * once freed. tick drives the captive phase: ensureCaptive finds or spawns the doorman,
 * restoreGuards refills missing guards, chairRescueFrame advances once a member is close and in
 * sight, and rescue fires when that frame reaches 143. Shared state lives in Party fields
 * (doormanCaptured, chairRescueFrame, chairRescueElapsed, appearances, heard) and in each entity's
 * persistent tag, which holds per-cone clocks and recorded start poses between ticks. tickCone,
 * tickFirst and tickCutout return true when they have handled an entity for the tick, and
 * openReturnDoor works on the hub side.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.entity.Actor;
import com.evtenia.twodoors.entity.Doorman;
import com.evtenia.twodoors.network.Hud;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

public final class Rescue {
    public static final String FIRST_ID = "chair_maze.first_cone";
    /**
     * Tag key for the first cone's age: -1 or absent until it starts, then counting up to 600.
     */
    public static final String FIRST_CLOCK = "twodoors_first_cone_age";
    /**
     * Tag key for a guard's release blend age; the release also records the cone's start position
     * and yaw under the keys beside it.
     */
    public static final String RELEASE_CLOCK = "twodoors_cone_release_age";
    public static final String FIRST_AUDIO = "twodoors_first_cone_audio";
    /**
     * Age of the first cone at which its sound is due; the sound plays only if that exact age is
     * reached with a member present.
     */
    public static final int FIRST_AUDIO_TICK = 53;
    /**
     * Guard index reserved for the first cone; the three real guards use 0 to 2.
     */
    public static final int FIRST_CONE = 3;
    /**
     * Number of release ticks before a guard is handed over to behaviour 3.
     */
    public static final int RELEASE_FRAMES = 44;

    public static final String STAY_BACK = "doorman.retreat";
    /**
     * Length in ticks of the captive's warning voice line, passed both to the one-shot audio check
     * and to the spoken clip.
     */
    public static final int STAY_BACK_TICKS = 56;

    /**
     * A cone counts as the first one by its guard index or by its appearance tag; tickFirst writes
     * the index, so a cone that has ticked once stays identified through that index alone.
     */
    public static boolean firstCone(Actor cone) {
        return cone.getSlot().equals("cono_helado") && (cone.getIceGuard() == FIRST_CONE
            || FIRST_ID.equals(cone.getPersistentData().m_128461_("twodoors_appearance")));
    }

    /**
     * True only while no rescue timer is running, no captive frame has advanced and the rescue has
     * never been recorded; after rescue the appearances entry keeps this false.
     */
    public static boolean firstVisit(Party party) {
        return party.chairRescueElapsed < 0 && party.chairRescueFrame < 0
            && !party.appearances.contains("chair_maze.rescued");
    }

    /**
     * True if the maze was never built for this party, or its recorded revision matches the
     * current builder revision or one of the two listed revision strings; the scripted captive and
     * cone behaviour runs only then.
     */
    public static boolean originalMap(Party party) {
        String revision = party.mapRevisions.getOrDefault(Stage.CHAIR_MAZE.id, "");
        return !party.built.contains(Stage.CHAIR_MAZE.id) || Builder.revision(Stage.CHAIR_MAZE).equals(revision)
            || revision.equals("map-r53b-supplied-ice-maze:chair_maze")
            || revision.equals("map-r53-supplied-ice-maze:chair_maze");
    }

    /**
     * The rescue is pending while the party plays the doorman, he is captured, no side trip is
     * active and the next story stage is the chair maze.
     */
    public static boolean pending(Party party) {
        return party.doormanPlayer && party.doormanCaptured && !party.sideTrip
            && Sessions.nextStory(party) == Stage.CHAIR_MAZE;
    }

    /**
     * Rebuilds the hub's return door if needed and opens it once, cueing members in the hub.
     */
    public static void openReturnDoor(ServerLevel level, Party party) {
        // Acts only in the hub, with a rescue pending and its timer started, meaning
        // chairRescueElapsed is zero or more.
        if (!party.stage.equals(Stage.HUB.id) || !pending(party) || party.chairRescueElapsed < 0) {
            return;
        }
        // The door sits at height 65 on the cell's x; its z offset is 2 in lobby mode, otherwise
        // the hub's exit z.
        BlockPos door = new BlockPos(party.cellX(), 65,
            party.cellZ() + (Lobby.active(party) ? 2 : Builder.exitZ(Stage.HUB)));
        // Nothing is read or placed unless the level reports the door position as loaded.
        if (!level.m_46805_(door)) {
            return;
        }
        BlockState lower = level.m_8055_(door);
        BlockState upper = level.m_8055_(door.m_7494_());
        // The door is rebuilt, facing north, when either half is the wrong block or the halves are
        // swapped; the lower state is read again so the open call below gets the placed door.
        if (!lower.m_60713_(Blocks.f_50485_) || lower.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.LOWER
            || !upper.m_60713_(Blocks.f_50485_) || upper.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.UPPER) {
            BlockState replacement = Blocks.f_50485_.m_49966_().m_61124_(DoorBlock.f_52726_, Direction.NORTH);
            level.m_7731_(door, replacement.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER), 18);
            level.m_7731_(door.m_7494_(), replacement.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 18);
            lower = level.m_8055_(door);
        }
        // heard.add returns false for an entry already present, so the door opens, members are
        // cued and the data is saved once per party.
        if (party.heard.add("ice:rescue_return_ready")) {
            ((DoorBlock) lower.m_60734_()).m_153165_(null, level, lower, door, true);
            for (ServerPlayer player : Sessions.members(party)) {
                // Members in another level or previewing get no cue.
                if (player.m_9236_() == level && !Sessions.isPreviewing(player.m_20148_())) {
                    Hud.cue(player, "RESCUE YOUR COMPANION", "Return through the white door", -1, 100);
                }
            }
            // Marks the journey data changed so the new heard entry is saved.
            Journey.get(level.m_7654_()).m_77762_();
        }
    }

    public static void rescue(Party party, Doorman actor) {
        // Leaves everything unchanged while the prison is active, the doorman is free, it is still
        // the first visit, or the party or actor is outside the maze; on the original map the
        // captive animation must also have reached frame 143.
        if (Prison.active(party) || !party.doormanCaptured || firstVisit(party)
            || !party.stage.equals(Stage.CHAIR_MAZE.id)
            || !actor.m_9236_().m_46472_().equals(Stage.CHAIR_MAZE.dimension())
            || originalMap(party) && party.chairRescueFrame < 143) {
            return;
        }
        // Clearing the capture state and adding the rescued appearance makes firstVisit false and
        // sends later ticks to the companion and release branches.
        party.iceCaptureActor = null;
        party.doormanCaptured = false;
        party.chairRescueElapsed = -1L;
        party.chairRescueAppearances.clear();
        party.appearances.add("chair_maze.rescued");
        // Undoes the captive clip and scale, and turns off the three movement flags that
        // holdCaptive sets.
        actor.setGesture(0);
        actor.setStoryClip("");
        actor.setSceneScale(1f);
        actor.m_21557_(false);
        actor.m_20242_(false);
        actor.f_19794_ = false;
        // tick's companion branch acts only on a doorman carrying this tag.
        actor.getPersistentData().m_128379_("twodoors_chair_rescued", true);
        if (originalMap(party)) {
            Companion.begin(actor);
        }

        // Matching cones are gathered first and changed afterwards, so none is removed while the
        // level's entities are being walked.
        ArrayList<Actor> cones = new ArrayList<>();
        for (Entity entity : ((ServerLevel) actor.m_9236_()).m_8583_()) {
            if (entity instanceof Actor cone && party.id.equals(cone.getParty()) && cone.getSlot().equals("cono_helado")) {
                cones.add(cone);
            }
        }
        for (Actor cone : cones) {
            // The first cone is removed outright; every other cone begins the blended release.
            if (firstCone(cone)) {
                cone.m_146870_();
            } else {
                beginRelease(cone, party);
            }
        }
        Journey.get(actor.m_20194_()).m_77762_();
    }

    private static void releaseCone(Actor cone, Party party) {
        // Behaviour 3 marks a released cone, which tickCone then hands to Ice.tick each tick.
        cone.configure(cone.getSlot(), party.id,
            cone.getVisualScale(), 3, 0);
        cone.m_21557_(false);
        cone.m_20242_(false);
        cone.f_19794_ = false;
    }

    /**
     * Uses the stored guard index or, when it is negative, parses the appearance tag, so
     * "chair_maze.cono_helado.2" gives 1; only indexes 0 to 2 are stored back, and an unknown tag
     * leaves the result negative.
     */
    private static int guardIndex(Actor cone) {
        int guard = cone.getIceGuard();
        if (guard < 0) {
            String id = cone.getPersistentData().m_128461_("twodoors_appearance");
            for (int i = 0; i < 3; i++) {
                if (id.equals("chair_maze.cono_helado." + (i + 1))) guard = i;
            }
        }
        if (guard >= 0 && guard < 3) cone.setIceGuard(guard);
        return guard;
    }

    private static void beginRelease(Actor cone, Party party) {
        // A cone with no guard index has no pose track to blend into, so it is released at once.
        if (guardIndex(cone) < 0) {
            releaseCone(cone, party);
            return;
        }
        CompoundTag tag = cone.getPersistentData();
        // The start pose and a zero clock are recorded only once, because tickCone calls this
        // every tick during the release and must not reset the blend.
        if (!tag.m_128441_(RELEASE_CLOCK)) {
            tag.m_128405_(RELEASE_CLOCK, 0);
            tag.m_128347_("twodoors_cone_release_x", cone.m_20185_());
            tag.m_128347_("twodoors_cone_release_y", cone.m_20186_());
            tag.m_128347_("twodoors_cone_release_z", cone.m_20189_());
            tag.m_128350_("twodoors_cone_release_yaw", cone.m_146908_());
        }
        // Behaviour 0 while the blend runs; the cone is frozen with no path and no motion.
        cone.configure(cone.getSlot(), party.id,
            cone.getVisualScale(), 0, 0);
        cone.m_21557_(true);
        cone.m_20242_(true);
        cone.f_19794_ = true;
        cone.m_21573_().m_26573_();
        cone.m_20256_(Vec3.f_82478_);
    }

    /**
     * Freezes the cone and moves it to a pose given relative to the party cell; the yaw is also
     * written to five more rotation fields so the cone is not left turning toward an old angle.
     */
    private static void place(Actor cone, Guard.Pose pose, Party party) {
        cone.m_21557_(true);
        cone.m_20242_(true);
        cone.f_19794_ = true;
        cone.m_21573_().m_26573_();
        cone.m_20256_(Vec3.f_82478_);
        cone.m_146884_(pose.position().m_82520_(party.cellX(), 0, party.cellZ()));
        cone.m_146922_(pose.yaw());
        cone.f_20886_ = cone.f_20885_ = cone.f_20884_ = cone.f_20883_ = cone.f_19859_ = pose.yaw();
    }

    /**
     * A member can start the first cone only if alive, not creative, not spectating, not
     * previewing, in the same level, in sight and under 12 blocks away, since 144 is compared to a
     * squared distance.
     */
    public static boolean canStartFirst(Actor cone, Party party, ServerPlayer player) {
        return player != null && party.stage.equals(Stage.CHAIR_MAZE.id)
            && party.members.contains(player.m_20148_()) && player.m_9236_() == cone.m_9236_()
            && player.m_6084_() && !player.m_7500_() && !player.m_5833_()
            && !Sessions.isPreviewing(player.m_20148_())
            && cone.m_20280_(player) < 144 && cone.m_142582_(player);
    }

    public static boolean tickFirst(Actor cone, Party party, List<ServerPlayer> members) {
        // Returns false for a cone of another party or dimension, and after release, so other
        // ticking can take over.
        if (party == null || !party.id.equals(cone.getParty())
            || !cone.m_9236_().m_46472_().equals(Stage.CHAIR_MAZE.dimension())) return false;
        cone.setIceGuard(FIRST_CONE);
        // Outside the first visit the first cone is removed and still reported as handled.
        if (!firstVisit(party)) {
            cone.m_146870_();
            return true;
        }
        CompoundTag tag = cone.getPersistentData();
        int age = tag.m_128441_(FIRST_CLOCK) ? tag.m_128451_(FIRST_CLOCK) : -1;
        // While the age is -1 the cone waits at pose 0; the first tick with a qualifying member
        // sets age 0, and it then climbs by one per tick up to 600.
        if (age < 0) {
            place(cone, Guard.approach(0.0F), party);
            if (members.stream().anyMatch(player -> canStartFirst(cone, party, player))) age = 0;
        } else if (age < 600) age++;
        tag.m_128405_(FIRST_CLOCK, age);
        cone.setSkyTicks(age);
        if (age >= 600) {
            // At 600 the cone is released once, and the behaviour check keeps it from being
            // reconfigured on later ticks.
            if (cone.getBehavior() != 3) releaseCone(cone, party);
            return false;
        }
        // The age is at least 0 here after starting; a cone still waiting at -1 is placed at pose
        // 0.
        place(cone, Guard.approach(Math.max(0, age)), party);
        // The flag is set as soon as age reaches 53, but the sound plays only when age is exactly
        // 53 and a member is present, so a cone first seen at age 60 stays silent for good.
        if (age >= FIRST_AUDIO_TICK && !tag.m_128471_(FIRST_AUDIO)) {
            tag.m_128379_(FIRST_AUDIO, true);
            if (age == FIRST_AUDIO_TICK && members.stream().anyMatch(player ->
                party.members.contains(player.m_20148_()) && player.m_9236_() == cone.m_9236_()
                    && player.m_6084_() && !player.m_7500_() && !player.m_5833_()
                    && !Sessions.isPreviewing(player.m_20148_()))) {
                cone.m_9236_().m_6263_(null, cone.m_20185_(), cone.m_20186_(), cone.m_20189_(),
                    Doors.sound("ice.cone"), SoundSource.HOSTILE, 1f, 1f);
            }
        }
        // Every 30 ticks, hurt the closest member within reach that the cone can see.
        if (age >= 0 && cone.f_19797_ % 30 == 0) {
            ServerPlayer player = Sessions.closestMember(cone, party.id, 2.0);
            if (player != null && player.m_6084_() && cone.m_142582_(player)) {
                player.m_6469_(cone.m_269291_().m_269333_(cone), 4f);
            }
        }
        return true;
    }

    /**
     * Drives the maze's ice cones: the first cone on its own clock, the guards in the shared
     * captive pose while the doorman is held, and a blended release once he is rescued.
     */
    public static boolean tickCone(Actor cone, Party party) {
        // Only cone-slot actors on the original map inside the maze dimension are handled; the
        // first cone has its own clock.
        if (!cone.getSlot().equals("cono_helado") || party == null
            || !originalMap(party) || !cone.m_9236_().m_46472_().equals(Stage.CHAIR_MAZE.dimension())) return false;
        if (firstCone(cone)) return tickFirst(cone, party, Sessions.members(party));

        int guard = guardIndex(cone);
        if (!party.doormanCaptured) {
            // With the doorman free but no recorded rescue, guards are left to other code.
            if (!party.appearances.contains("chair_maze.rescued")) return false;
            // Cones already released run the ice behaviour instead of the blend.
            if (cone.getBehavior() == 3) return Ice.tick(cone, party);
            beginRelease(cone, party);
            if (guard < 0) return false;
            CompoundTag tag = cone.getPersistentData();
            int age = tag.m_128451_(RELEASE_CLOCK);
            // After 44 ticks the blend ends and the cone is released to behaviour 3.
            if (age >= RELEASE_FRAMES) {
                releaseCone(cone, party);
                return false;
            }

            // The release continues the guard's recorded track from frame 144, just past the last
            // captive frame 143.
            Guard.Pose recorded = Guard.sample(guard, 144 + age);
            // Smoothstep over the first 8 ticks: age 2 gives 0.25, then 0.25 × 0.25 × 2.5 =
            // 0.15625; age 4 gives 0.5; from age 8 on the cone follows the track exactly.
            float u = Mth.m_14036_(age / 8.0F, 0f, 1f);
            u = u * u * (3f - 2f * u);
            // The recorded world position is made cell-relative to match the track, since place
            // adds the cell offset back.
            Vec3 start = new Vec3(tag.m_128459_("twodoors_cone_release_x") - party.cellX(),
                tag.m_128459_("twodoors_cone_release_y"), tag.m_128459_("twodoors_cone_release_z") - party.cellZ());
            place(cone, new Guard.Pose(start.m_165921_(recorded.position(), u),
                Mth.m_14189_(u, tag.m_128457_("twodoors_cone_release_yaw"), recorded.yaw())), party);
            cone.setSkyTicks(144 + age);
            tag.m_128405_(RELEASE_CLOCK, age + 1);
            return true;
        }

        if (guard < 0) return false;
        cone.setIceGuard(guard);
        // While captured, guards follow the shared captive frame, held at 0 on the first visit and
        // clamped to 143 when posing.
        int clock = firstVisit(party) ? 0 : Math.max(0, party.chairRescueFrame);
        cone.setSkyTicks(clock);
        place(cone, Guard.sample(guard, Math.min(143, clock)), party);
        return true;
    }

    /**
     * Pins a cardboard cutout to the position and yaw it had the first time it ticked, recorded
     * once in its tag and restored on every call.
     */
    public static boolean tickCutout(Actor actor, Party party) {
        if (!actor.getSlot().equals("recortes_carton")) return false;
        CompoundTag tag = actor.getPersistentData();
        if (!tag.m_128441_("twodoors_cardboard_x")) {
            tag.m_128347_("twodoors_cardboard_x", actor.m_20185_());
            tag.m_128347_("twodoors_cardboard_y", actor.m_20186_());
            tag.m_128347_("twodoors_cardboard_z", actor.m_20189_());
            tag.m_128350_("twodoors_cardboard_yaw", actor.m_146908_());
        }
        actor.m_21557_(true);
        actor.m_20242_(true);
        actor.f_19794_ = true;
        actor.m_21573_().m_26573_();
        actor.m_20334_(0, 0, 0);
        actor.m_6034_(tag.m_128459_("twodoors_cardboard_x"),
            tag.m_128459_("twodoors_cardboard_y"), tag.m_128459_("twodoors_cardboard_z"));
        float yaw = tag.m_128457_("twodoors_cardboard_yaw");
        actor.m_146922_(yaw);
        actor.f_20886_ = actor.f_20885_ = actor.f_20884_ = actor.f_20883_ = actor.f_19859_ = yaw;
        return true;
    }

    public static void tick(Party party, List<ServerPlayer> members) {
        if (Prison.active(party)) return;
        ServerLevel level = Sessions.getServer().m_129880_(Stage.CHAIR_MAZE.dimension());
        if (level == null) return;
        // On the original map a captured doorman is kept in his captive pose; every 20 party ticks
        // the three guards are checked.
        if (party.doormanCaptured && originalMap(party)) {
            Doorman captive = ensureCaptive(level, party);
            if (captive == null) return;
            if (party.elapsed % 20 == 0) restoreGuards(level, party);
            boolean approaching = members.stream().anyMatch(player -> canRescue(party, captive, player));
            // The warning voice can only be triggered before the frame starts, and speaks only if
            // the one-shot audio check accepts it.
            if (party.chairRescueFrame < 0 && approaching
                && Audio.playVoiceOnce(party, Stage.CHAIR_MAZE, STAY_BACK, STAY_BACK_TICKS)) {
                captive.speakVoice(STAY_BACK_TICKS, 0, "twodoors:" + STAY_BACK);
            }
            // The first approach moves the frame from -1 to 0; after that it advances every tick
            // even if members leave, capping at 143 after 144 ticks.
            if (party.chairRescueFrame >= 0 || approaching) {
                party.chairRescueFrame = Math.min(143, party.chairRescueFrame + 1);
            }
            holdCaptive(captive, party, members);
            // Rescue needs the full frame and a member approaching at that moment.
            if (party.chairRescueFrame >= 143 && approaching) rescue(party, captive);
            return;
        }
        // A captured doorman on a changed map is not handled here.
        if (party.doormanCaptured) return;

        Doorman actor = Presence.find(level, party);
        if (actor == null || !actor.getPersistentData().m_128471_("twodoors_chair_rescued")) return;
        // The companion is the nearest live, non-spectating, non-previewing member in the maze
        // level who is not waiting in the lobby.
        ServerPlayer companion = members.stream()
            .filter(player -> party.members.contains(player.m_20148_()) && !party.waitingInLobby.contains(player.m_20148_())
                && player.m_6084_() && !player.m_5833_() && player.m_9236_() == level
                && !Sessions.isPreviewing(player.m_20148_()))
            .min(Comparator.comparingDouble(actor::m_20280_)).orElse(null);
        if (Companion.tick(actor, party, companion)) return;
        // The fallback follow runs only on every tenth party tick.
        if (party.elapsed % 10 != 0) return;
        if (companion == null) {
            actor.m_21573_().m_26573_();
            return;
        }
        actor.m_21563_().m_24960_(companion, 30f, 30f);
        // 6.25 is a squared distance, so he paths at speed 1.35 when farther than 2.5 blocks and
        // stops otherwise.
        if (actor.m_20280_(companion) > 6.25) actor.m_21573_().m_5624_(companion, 1.35);
        else actor.m_21573_().m_26573_();
    }

    /**
     * Same reach test as canStartFirst, but it also needs the doorman captured and the party in
     * the maze, excludes lobby waiters and does not check creative mode.
     */
    public static boolean canRescue(Party party, Doorman actor, ServerPlayer player) {
        return party.doormanCaptured && party.stage.equals(Stage.CHAIR_MAZE.id)
            && party.members.contains(player.m_20148_())
            && !party.waitingInLobby.contains(player.m_20148_()) && player.m_6084_()
            && !player.m_5833_() && !Sessions.isPreviewing(player.m_20148_())
            && player.m_9236_() == actor.m_9236_() && actor.m_20280_(player) < 144
            && actor.m_142582_(player);
    }

    /**
     * Freezes the captive at a fixed point relative to the party cell with a fixed yaw, and drives
     * the captive clip from the shared frame, held at 0 on the first visit.
     */
    public static void holdCaptive(Doorman captive, Party party, List<ServerPlayer> members) {
        captive.m_6842_(false);
        captive.setHatForm(false);
        captive.setOfferClip("");
        captive.setSceneOrigin(BlockPos.f_121853_);
        captive.m_21557_(true);
        captive.m_20242_(true);
        captive.f_19794_ = true;
        captive.m_21573_().m_26573_();
        captive.m_20334_(0, 0, 0);
        captive.m_6034_(party.cellX() + 0.8703793, 60, party.cellZ() - 41.3597642);
        captive.setSceneScale(1.25f);
        captive.setStoryClip("story_ice_captive");
        captive.setSceneTicks(firstVisit(party) ? 0 : Math.max(0, party.chairRescueFrame));
        captive.m_146922_(75.67675F);
        captive.f_20886_ = captive.f_20885_ = captive.f_20884_ = captive.f_20883_ = captive.f_19859_ = 75.67675F;
    }

    public static Doorman ensureCaptive(ServerLevel level, Party party) {
        // Returns null while the doorman is free, during the prison, outside the maze level, when
        // the anchor is not loaded, or when creating or adding the entity fails.
        if (!party.doormanCaptured || Prison.active(party)
            || !level.m_46472_().equals(Stage.CHAIR_MAZE.dimension())) return null;
        BlockPos anchor = BlockPos.m_274561_(party.cellX() + 0.8703793,
            60, party.cellZ() - 41.3597642);
        if (!level.m_46805_(anchor)) return null;
        Doorman captive = Presence.find(level, party);
        if (captive == null) {
            captive = Doors.DOORMAN.get().m_20615_(level);
            if (captive == null) return null;
            // The new doorman is tagged with the party and posed before being added to the level,
            // so it appears already in place.
            captive.getPersistentData().m_128359_("twodoors_party", party.id.toString());
            holdCaptive(captive, party, List.of());
            if (!level.m_7967_(captive)) return null;
        }
        // The party record follows whichever doorman was found or spawned, and is saved only when
        // it changes.
        if (!captive.m_20148_().equals(party.iceCaptureActor)) {
            party.iceCaptureActor = captive.m_20148_();
            Journey.get(level.m_7654_()).m_77762_();
        }
        return captive;
    }

    private static void restoreGuards(ServerLevel level, Party party) {
        // Both points around the guard area must be loaded, so cones in unloaded chunks are not
        // taken as missing.
        if (!level.m_46805_(new BlockPos(party.cellX() - 3, 60, party.cellZ() - 44))
            || !level.m_46805_(new BlockPos(party.cellX() + 2, 60, party.cellZ() - 39))) return;
        HashSet<String> present = new HashSet<>();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof Actor cone && !cone.m_213877_() && party.id.equals(cone.getParty())) {
                present.add(cone.getPersistentData().m_128461_("twodoors_appearance"));
            }
        }
        boolean missing = false;
        for (int i = 1; i <= 3; i++) {
            String id = "chair_maze.cono_helado." + i;
            // Removing a missing guard's id from appearances marks it as not yet appeared before
            // Encounters.spawnDue runs.
            if (!present.contains(id)) {
                party.appearances.remove(id);
                missing = true;
            }
        }
        if (missing) Encounters.spawnDue(level, party);
    }

    private Rescue() {}
}
