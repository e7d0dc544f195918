/*
 * Loads a 264-frame body track, a 264-frame hat track, a scale, a floor offset and an arrival
 * point from a bundled JSON resource when the class initializes, and drives the doorman actor
 * through them once the party is back in the hub right after the black house. Each tick, prepare
 * first decides once whether the scene plays (STARTED) or is skipped (LEGACY). Then, while the
 * scene is active, tick removes one hat from an eligible member, sets HAT_READY at the last frame
 * and poses the actor from the party's elapsed ticks relative to its cell. One-shot steps run only
 * when p.heard.add(key) returns true for their key.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonParser;
import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.entity.Doorman;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.phys.Vec3;

/** The black-house return animation and its delayed hat release. */
public final class Return {
    /**
     * Position is an offset on x and z from the party cell (apply adds cellX and cellZ) and is
     * used as-is on y.
     */
    public record Pose(Vec3 position, float yaw) {}

    public static final String CLIP = "story_black_house_return";
    /**
     * LEGACY makes active false for the rest of the visit, so the scene never plays, while STARTED
     * lets it run.
     */
    public static final String STARTED = "black_house:return_started";
    public static final String LEGACY = "black_house:return_passed";
    public static final String HAT_RELEASED = "black_house:hat_released";
    public static final String HAT_READY = "black_house:hat_ready";
    public static final String APPEARED = "black_house:host_poof";
    public static final String DEPARTED = "black_house:hat_poof";
    /**
     * Each track must hold exactly this many rows, so HAT (263) is the last valid index.
     */
    public static final int FRAMES = 264;
    /**
     * Earliest elapsed tick at which releaseHat may take a hat.
     */
    public static final int RELEASE = 17;
    public static final int HAT_START = 21;
    /**
     * Frames below this pose from the hat track, and the arrival burst fires at APPEAR - 1 = 38.
     */
    public static final int APPEAR = 39;
    /**
     * In prepare, the scene is marked passed when elapsed has reached this tick and dialogue has
     * already moved on.
     */
    public static final int SPEECH = 158;
    /**
     * Last frame: pose and apply stop here, HAT_READY is set here, and the departure burst fires
     * five ticks earlier, at 258.
     */
    public static final int HAT = 263;
    private static final Pose[] BODY = new Pose[FRAMES];
    private static final Pose[] HATS = new Pose[FRAMES];
    /**
     * Read from "visualScale", and apply divides it by the reference 1.5750449 before passing it
     * to the actor.
     */
    public static final float VISUAL_SCALE;
    public static final float FLOOR_OFFSET;
    /**
     * Arrival point from effects.arrival, kept relative to the party cell and offset by cellX and
     * cellZ in poof.
     */
    private static final Vec3 POOF;

    static {
        // Fail class initialization if the generated return track is
        // missing or does not have the expected length.
        try (var source = Return.class.getResourceAsStream("/data/twodoors/scenes/black_house_return.json")) {
            if (source == null) throw new IOException("Missing black-house return motion");
            var root = JsonParser.parseReader(new InputStreamReader(source, StandardCharsets.UTF_8)).getAsJsonObject();
            read(root.getAsJsonArray("body"), BODY);
            read(root.getAsJsonArray("hat"), HATS);
            VISUAL_SCALE = root.get("visualScale").getAsFloat();
            FLOOR_OFFSET = root.get("floorOffset").getAsFloat();
            POOF = vector(root.getAsJsonObject("effects").getAsJsonArray("arrival"));
        } catch (IOException exception) {
            // Rethrowing unchecked is what lets the static initializer fail, and the first use of
            // Return then raises ExceptionInInitializerError.
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Reads only elements 0 to 2 as x, y and z, so a pose row's fourth element, its yaw, is
     * ignored here.
     */
    private static Vec3 vector(com.google.gson.JsonArray row) {
        return new Vec3(row.get(0).getAsDouble(), row.get(1).getAsDouble(), row.get(2).getAsDouble());
    }

    /**
     * Rows are [x, y, z, yaw]. Summing the three coordinates rejects the row if any one is NaN or
     * infinite, and also if their sum overflows.
     */
    private static void read(com.google.gson.JsonArray rows, Pose[] out) throws IOException {
        if (rows.size() != out.length) throw new IOException("Invalid black-house return length");
        for (int i = 0; i < out.length; i++) {
            var row = rows.get(i).getAsJsonArray();
            var p = vector(row);
            float yaw = row.get(3).getAsFloat();
            if (!Double.isFinite(p.f_82479_ + p.f_82480_ + p.f_82481_) || !Float.isFinite(yaw)) {
                throw new IOException("Invalid return pose");
            }
            out[i] = new Pose(p, yaw);
        }
    }

    /**
     * Holds only for a doorman-player party, not captured, in the hub, whose previous stage was
     * the black house.
     */
    private static boolean context(Party p) {
        return p.doormanPlayer && !p.doormanCaptured
                && p.stage.equals(Stage.HUB.id)
                && Staging.previous(p) == Stage.BLACK_HOUSE;
    }

    /**
     * STARTED is not required here, so tick and apply call prepare first to settle the decision.
     */
    public static boolean active(Party p) {
        return context(p) && !p.heard.contains(LEGACY);
    }

    // Decides once whether the return plays or is marked as already passed.
    public static void prepare(Party p) {
        // Once either key is present this returns early, so the choice is made only once per
        // visit.
        if (!context(p) || p.heard.contains(STARTED) || p.heard.contains(LEGACY)) return;
        // Since && binds tighter than ||, the third test is elapsed >= 158 with dialogueIndex > 0.
        // For example, elapsed 200 with index 1 skips the scene.
        if (p.heard.contains(Stage.BLACK_HOUSE.id)
                || p.npcChoiceReady
                || p.elapsed >= SPEECH && p.dialogueIndex > 0) p.heard.add(LEGACY);
        else p.heard.add(STARTED);
    }

    /**
     * The integer part of the frame (bounded at HAT) picks a row, the next row is capped at HAT,
     * and the fraction is passed with both rows. For example, frame 10.25 uses rows 10 and 11 with
     * 0.25, while 263 uses row 263 twice with 0.
     */
    public static Pose pose(float frame, boolean hat) {
        var rows = hat ? HATS : BODY;
        float clamped = Mth.m_14036_(frame, 0f, HAT);
        int a = (int) clamped;
        var from = rows[a];
        var to = rows[Math.min(a + 1, HAT)];
        return new Pose(from.position.m_165921_(to.position, clamped - a),
                Mth.m_14189_(clamped - a, from.yaw, to.yaw));
    }

    /**
     * Y is always 0, and only x and z of this origin are added to poses.
     */
    public static BlockPos origin(Party p) {
        return new BlockPos(p.cellX(), 0, p.cellZ());
    }

    // Takes one HAT from the eligible players, preferring a worn one.
    private static void releaseHat(Party p, List<ServerPlayer> players) {
        // Eligible players are party members in the hub dimension who pass the other entity checks
        // and are not previewing.
        players = players.stream()
                .filter(member -> p.members.contains(member.m_20148_()) && member.m_6084_()
                        && !member.m_5833_()
                        && member.m_9236_().m_46472_().equals(Stage.HUB.dimension())
                        && !Sessions.isPreviewing(member.m_20148_()))
                .toList();
        // heard.add comes last, so the flag stays unset and the release is retried on later ticks
        // until elapsed reaches 17 and someone is eligible. Once set, it is never retried, even if
        // no hat is found.
        if (p.elapsed < RELEASE || players.isEmpty() || !p.heard.add(HAT_RELEASED)) return;
        var host = players.get(0);
        Journey.get(host.m_20194_()).m_77762_();
        // A worn hat is searched for across all members before any inventory slot, and each return
        // means at most one hat is taken.
        for (var member : players) {
            var worn = member.m_6844_(EquipmentSlot.HEAD);
            if (worn.m_150930_(Doors.HAT.get())) {
                worn.m_41774_(1);
                member.m_150109_().m_6596_();
                return;
            }
        }
        for (var member : players) {
            for (int slot = 0; slot < member.m_150109_().m_6643_(); slot++) {
                var stack = member.m_150109_().m_8020_(slot);
                if (stack.m_150930_(Doors.HAT.get())) {
                    stack.m_41774_(1);
                    member.m_150109_().m_6596_();
                    return;
                }
            }
        }
    }

    public static void tick(Party p, Doorman actor, List<ServerPlayer> players) {
        prepare(p);
        if (!active(p) || actor == null
                || !actor.m_9236_().m_46472_().equals(Stage.HUB.dimension())) return;
        releaseHat(p, players);
        // HAT_READY is set only once, but Gifts.refresh runs on every tick from frame 263 onward.
        if (p.elapsed >= HAT) {
            if (p.heard.add(HAT_READY)) Journey.get(actor.m_20194_()).m_77762_();
            Gifts.refresh(p, actor, players);
        }
        apply(p, actor);
        if (actor.m_9236_() instanceof ServerLevel level) {
            // If elapsed jumps past both thresholds, both bursts fire on the same tick.
            if (p.elapsed >= APPEAR - 1 && p.heard.add(APPEARED)) poof(level, p, 0.6, false);
            if (p.elapsed >= HAT - 5 && p.heard.add(DEPARTED)) poof(level, p, 1.5, true);
        }
    }

    /**
     * Spawns 1000 particles around the cell-relative arrival point, with yOffset as the vertical
     * spread, and plays the departure sound only for the second burst.
     */
    private static void poof(ServerLevel level, Party party, double yOffset, boolean departure) {
        Vec3 origin = POOF.m_82520_(party.cellX(), 0, party.cellZ());
        level.m_8767_(ParticleTypes.f_123759_, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                1000, 0.2, yOffset, 0.2, 0.1);
        if (departure) {
            level.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                    Doors.sound("doorman.departure"), SoundSource.NEUTRAL, 1f, 1f);
        }
        Journey.get(level.m_7654_()).m_77762_();
    }

    public static void apply(Party p, Doorman actor) {
        prepare(p);
        if (!active(p)) return;
        // Truncates elapsed to an integer frame from 0 to 263, so the actor never poses between
        // frames here.
        int frame = (int) Math.min(HAT, Math.max(0, p.elapsed));
        // The hat track is used for frames 0 to 38 and for frame 263, and the body track for 39 to
        // 262.
        boolean hat = frame < APPEAR || frame >= HAT;
        var pose = pose(frame, hat);
        var origin = origin(p);
        actor.setGesture(0);
        actor.m_21557_(true);
        actor.m_20242_(true);
        actor.m_21573_().m_26573_();
        actor.m_20256_(Vec3.f_82478_);
        actor.setStoryClip(CLIP);
        actor.setSceneTicks(frame);
        actor.setSceneOrigin(origin);
        // Scale the scene relative to the recorded reference scale.
        actor.setSceneScale(VISUAL_SCALE / 1.5750449f);
        actor.setHatForm(hat);
        // Hidden before the hat pickup, and after the cut unless holding the hat.
        actor.m_6842_(frame < HAT_START || frame >= HAT
                && !actor.m_21205_().m_150930_(Doors.HAT.get()));
        actor.m_146884_(pose.position.m_82520_(origin.m_123341_(), 0, origin.m_123343_()));
        actor.m_146922_(pose.yaw);
        actor.f_20883_ = actor.f_20885_ = pose.yaw;
        actor.m_146926_(0.0F);
        actor.f_19789_ = 0.0F;
    }

    private Return() {}
}
