/*
 * Drives the final scene on every server tick. For each party on the final-void stage with a
 * member in that level, it looks up the party's white-giant Actor and Doorman inside a box around
 * the party cell and passes them to apply. apply clamps the party's elapsed ticks, anchors both
 * actors to an origin stored once in the giant's persistent data, and places them at Finale poses
 * scaled from the giant's visual scale. The elapsed ticks also select a phase, which sets the
 * Doorman's gesture and gates a single end voice line.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Actor;
import com.evtenia.twodoors.entity.Doorman;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Positions the White Giant and the Doorman through the final scene. */
@Mod.EventBusSubscriber(modid = "twodoors")
public final class Giant {

    /**
     * These are elapsed-tick boundaries for phase. Below APPEAR_TICK is phase 0, from it up to
     * GRAB_TICK is phase 1, and from GRAB_TICK on is phase 2; GRAB_TICK also gates the end voice
     * line in apply.
     */
    public static final long APPEAR_TICK = 1_542L;
    public static final long GRAB_TICK = 1_586L;

    /**
     * The same length is passed to Audio.playVoiceOnce and to the Doorman's speakVoice, so both
     * agree on how long the end line runs.
     */
    public static final int END_SOUND_TICKS = 118;
    public static final float HOLD_ARM_ANGLE = 1.9507964f;

    private Giant() {}

    /**
     * For example, 1500 gives 0, 1560 gives 1 and 1600 gives 2; negative values fall in phase 0.
     */
    public static int phase(long elapsed) {
        return elapsed < APPEAR_TICK ? 0 : elapsed < GRAB_TICK ? 1 : 2;
    }

    /** The screen content shown at the given tick. */
    public static int screen(float clock) {
        // The clock is used as given, without the 0 to 1709 clamp that apply performs.
        return Timeline.sample(clock).content();
    }

    /** Whether the door is held: from 432t to 512t, and again from 763t to 843t. */
    public static boolean holdingDoor(float clock) {
        return clock >= 432f && clock < 512f || clock >= 763f && clock < 843f;
    }

    public static boolean doorInWorld(float clock) {
        return doorsPlaced(clock) > 0;
    }

    /**
     * Returns 0 before 512, 1 from 512 up to 843, and 2 from 843 on. These are the ends of the two
     * hold windows in holdingDoor, so a door counts once its hold ends.
     */
    public static int doorsPlaced(float clock) {
        return clock < 512f ? 0 : clock < 843f ? 1 : 2;
    }

    public static void apply(Party party, Actor giant, Doorman doorman) {
        int phase = phase(party.elapsed);
        // The clamp keeps Finale poses and sky ticks inside the scene; for example, an elapsed of
        // 2000 yields 1709 and a negative one yields 0.
        int clock = (int) Math.min(1709L, Math.max(0L, party.elapsed));
        Chamber.update(party);

        // On the first call, the giant's current coordinates are saved under
        // twodoors_final_origin, so every later tick measures from the same base.
        CompoundTag data = giant.getPersistentData();
        // 10 is the compound tag type
        if (!data.m_128425_("twodoors_final_origin", 10)) {
            CompoundTag origin = new CompoundTag();
            origin.m_128347_("x", giant.m_20185_());
            origin.m_128347_("y", giant.m_20186_());
            origin.m_128347_("z", giant.m_20189_());
            data.m_128365_("twodoors_final_origin", origin);
        }
        CompoundTag origin = data.m_128469_("twodoors_final_origin");
        // The floor offset is subtracted only once, guarded by floor_aligned; without the flag,
        // each tick would lower the origin again.
        if (!origin.m_128471_("floor_aligned")) {
            origin.m_128347_("y", origin.m_128459_("y") - Finale.floorOffset(giant.getVisualScale()));
            origin.m_128379_("floor_aligned", true);
        }

        // Pose offsets are multiplied by units and added to the stored origin, so placement never
        // builds on the actor's current position and cannot drift.
        Vec3 base = new Vec3(origin.m_128459_("x"), origin.m_128459_("y"), origin.m_128459_("z"));
        double units = Finale.units(giant.getVisualScale());
        Finale.Pose keeper = Finale.keeper(clock);
        giant.m_146884_(base.m_82549_(keeper.position().m_82490_(units)));
        face(giant, keeper.yaw());
        giant.setFinalScenePhase(phase);
        giant.setSkyTicks(clock);
        giant.m_21557_(true);
        giant.m_20242_(true);
        giant.f_19794_ = true;
        giant.m_21573_().m_26573_();
        giant.m_20256_(Vec3.f_82478_);

        // Without a Doorman, only the giant is placed and the end voice is not attempted.
        if (doorman == null) return;
        doorman.getPersistentData().m_128379_("twodoors_final_actor", true);
        doorman.setSceneScale((float) (units * 3.898236059 / 1.98 / 1.575044870376587));
        doorman.m_21557_(true);
        doorman.m_20242_(true);
        doorman.f_19794_ = true;
        doorman.m_21573_().m_26573_();
        doorman.m_20256_(Vec3.f_82478_);
        doorman.m_6842_(phase == 0);
        Finale.Pose host = Finale.doorman(clock);
        // The gesture is 9 during phase 1, 8 from the grab on, and 0 before the giant appears.
        doorman.setGesture(phase == 2 ? 8
            : phase == 1 ? 9 : 0);
        doorman.setStoryClip("story_final_capture");
        // Scene ticks count from 1351 of the clamped clock and stay 0 before it; for example,
        // clock 1400 gives 49.
        doorman.setSceneTicks(Math.max(0, clock - 1351));
        doorman.m_146884_(base.m_82549_(host.position().m_82490_(units)));
        face(doorman, host.yaw());
        doorman.f_19812_ = true;
        // The line is skipped once appearances holds its key. Before 1704, the Doorman speaks only
        // if playVoiceOnce reports it played. From 1704 on, the line is consumed without playing.
        if (party.elapsed >= GRAB_TICK && !party.appearances.contains("audio:doorman.end")) {
            if (party.elapsed < 1704L && Audio.playVoiceOnce(
                party, Stage.FINAL_VOID, "doorman.end", END_SOUND_TICKS)) {
                doorman.speakVoice(END_SOUND_TICKS, 8, "twodoors:doorman.end");
            } else if (party.elapsed >= 1704L) {
                Audio.consumeOnce(party, Stage.FINAL_VOID, "doorman.end");
            }
        }
    }

    /**
     * The yaw goes through m_146922_ and is copied into four rotation fields, so every stored
     * angle agrees.
     */
    private static void face(LivingEntity actor, float yaw) {
        actor.m_146922_(yaw);
        actor.f_20884_ = yaw;
        actor.f_20883_ = yaw;
        actor.f_20886_ = yaw;
        actor.f_20885_ = yaw;
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void tick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so this work runs once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        ServerLevel level = server.m_129880_(Stage.FINAL_VOID.dimension());
        if (level == null) return;
        for (Party party : Journey.get(server).parties.values()) {
            if (!party.stage.equals(Stage.FINAL_VOID.id)) continue;
            // Parties with no member in the final-void level are skipped.
            if (Sessions.members(party).stream().noneMatch(player -> player.m_9236_() == level)) {
                continue;
            }
            // The box spans cellX−30 to cellX+35, cellZ−15 to cellZ+55, and y from 30 to 100;
            // actors outside it are not found.
            AABB area = new AABB(party.cellX() - 30, 30, party.cellZ() - 15,
                party.cellX() + 35, 100, party.cellZ() + 55);
            String owner = party.id.toString();
            // Both actors must carry this party's id in twodoors_party, and when several match,
            // the first one returned is used.
            var keeper = level.m_6443_(Actor.class, area,
                    actor -> actor.getSlot().equals("white_giant")
                        && owner.equals(actor.getPersistentData().m_128461_("twodoors_party")))
                .stream().findFirst().orElse(null);
            if (keeper == null) continue;
            var door = level.m_6443_(Doorman.class, area,
                    actor -> owner.equals(actor.getPersistentData().m_128461_("twodoors_party")))
                .stream().findFirst().orElse(null);
            apply(party, keeper, door);
            // Approach.tick runs after apply and only when a giant was found.
            Approach.tick(party, keeper);
        }
    }
}
