/*
 * Loads a 286-frame rescue track, a single hat pose and a poof point from JSON when the class
 * initializes, then poses the doorman in the hub after the chair maze. The frame is elapsed minus
 * rescueReturnDelay, bounded at HAT. While the chair-maze voice line is still running, frame holds
 * at FRAMES - 2 and tick moves the delay forward so playback resumes from there. At FRAMES - 1 one
 * burst and sound fire, and from HAT the hat flag is set and gifts are refreshed on every tick.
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
import net.minecraft.world.phys.Vec3;

/** The generated rescue departure and the return-hat presentation. */
public final class Reunion {
    public static final String CLIP = "story_rescue_return";
    public static final String HAT_READY = "rescue:hat_ready";
    public static final String POOF_DONE = "rescue:hat_poof";
    public static final int FRAMES = 286;
    /**
     * HAT is 288, so frames 286 and 287 fall past the track: pose keeps the last row there, but
     * apply hides the actor. From 288 on, HAT_POSE is used.
     */
    public static final int HAT = FRAMES + 2;
    public static final int SPEECH = 14;
    private static final Pose[] BODY = new Pose[FRAMES];
    private static final Pose HAT_POSE;
    private static final Vec3 POOF;

    public record Pose(Vec3 position, float yaw) {}

    static {
        // Missing or invalid generated data fails class initialization.
        try (var source = Reunion.class.getResourceAsStream("/data/twodoors/scenes/rescue_return.json")) {
            if (source == null) throw new IOException("Missing rescue return motion");
            var root = JsonParser.parseReader(new InputStreamReader(source, StandardCharsets.UTF_8)).getAsJsonObject();
            var frames = root.getAsJsonArray("frames");
            if (frames.size() != FRAMES) throw new IOException("Invalid rescue return length");
            for (int i = 0; i < FRAMES; i++) BODY[i] = read(frames.get(i).getAsJsonArray());
            HAT_POSE = read(root.getAsJsonArray("hat"));
            var poof = root.getAsJsonArray("poof");
            POOF = new Vec3(poof.get(0).getAsDouble(), poof.get(1).getAsDouble(), poof.get(2).getAsDouble());
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static Pose read(com.google.gson.JsonArray row) throws IOException {
        double x = row.get(0).getAsDouble(), y = row.get(1).getAsDouble(), z = row.get(2).getAsDouble();
        float yaw = row.get(3).getAsFloat();
        if (!Double.isFinite(x + y + z) || !Float.isFinite(yaw)) throw new IOException("Invalid rescue return pose");
        return new Pose(new Vec3(x, y, z), yaw);
    }

    /**
     * Has no one-shot key, so it stays true on every tick while these conditions hold.
     */
    public static boolean active(Party p) {
        return p.doormanPlayer && !p.doormanCaptured && p.stage.equals(Stage.HUB.id)
                && Staging.previous(p) == Stage.CHAIR_MAZE;
    }

    /**
     * True only before the chair-maze key or either hat key is heard, while the dialogue following
     * the chair maze is playing or has voice time left.
     */
    private static boolean waitingForVoice(Party p) {
        return !p.heard.contains(Stage.CHAIR_MAZE.id)
                && !p.heard.contains(POOF_DONE)
                && !p.heard.contains(HAT_READY)
                && p.dialogueAfter.equals(Stage.CHAIR_MAZE.id)
                && (Dialogue.isPlaying(p.id) || p.dialogueVoiceRemaining > 0);
    }

    /**
     * For example, elapsed 300 with delay 10 gives 290, which is capped to 288. While waiting, the
     * result is also capped at 284.
     */
    public static int frame(Party p) {
        int frame = (int) Math.min(HAT, Math.max(0,
                p.elapsed - p.rescueReturnDelay));
        return waitingForVoice(p) ? Math.min(FRAMES - 2, frame) : frame;
    }

    public static Pose pose(float frame) {
        if (frame >= HAT) return HAT_POSE;
        float clamped = Mth.m_14036_(frame, 0, FRAMES - 1);
        int a = (int) clamped;
        var from = BODY[a];
        var to = BODY[Math.min(a + 1, FRAMES - 1)];
        return new Pose(from.position.m_165921_(to.position, clamped - a),
                Mth.m_14189_(clamped - a, from.yaw, to.yaw));
    }

    public static void tick(Party p, Doorman actor, List<ServerPlayer> players) {
        if (!active(p) || actor == null || !actor.m_9236_().m_46472_().equals(Stage.HUB.dimension())) return;
        // When the raw frame has reached 285, moving the delay brings it back to 284. For example,
        // elapsed 400 sets the delay to 116. Once the voice ends, playback then continues from 284
        // instead of jumping ahead.
        if (waitingForVoice(p) && p.elapsed - p.rescueReturnDelay >= FRAMES - 1) {
            // Hold near the last frames until the voice line finishes.
            p.rescueReturnDelay = p.elapsed - (FRAMES - 2);
            Journey.get(actor.m_20194_()).m_77762_();
        }
        int posed = frame(p);
        if (posed >= HAT) {
            if (p.heard.add(HAT_READY)) Journey.get(actor.m_20194_()).m_77762_();
            Gifts.refresh(p, actor, players);
        }
        apply(p, actor);
        // Fires once at frame 285 with 500 particles. heard.add is evaluated before the level
        // check, so the key is set even when no burst is spawned.
        if (posed >= FRAMES - 1 && p.heard.add(POOF_DONE) && actor.m_9236_() instanceof ServerLevel level) {
            var at = POOF.m_82520_(p.cellX(), 0, p.cellZ());
            level.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_, at.f_82481_, 500, 0.1, 0.5, 0.1, 0.1);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    Doors.sound("doorman.departure"), SoundSource.NEUTRAL, 1f, 1f);
            Journey.get(level.m_7654_()).m_77762_();
        }
    }

    public static void apply(Party p, Doorman actor) {
        if (!active(p)) return;
        int posed = frame(p); var mark = pose(posed);
        // Hat form starts only at 288, so during frames 286 and 287 the actor is not in hat form
        // and is hidden.
        boolean hatForm = posed >= HAT;
        actor.setGesture(0);
        actor.m_21557_(true);
        actor.m_20242_(true);
        actor.m_21573_().m_26573_();
        actor.m_20256_(Vec3.f_82478_);
        actor.setStoryClip(CLIP);
        actor.setSceneTicks(posed);
        actor.setSceneOrigin(new BlockPos(p.cellX(), 0, p.cellZ()));
        actor.setHatForm(hatForm);
        // After the recorded return ends, stay hidden unless in hat form
        // and holding the hat.
        actor.m_6842_(posed >= FRAMES
                && (!hatForm || !actor.m_21205_()
                        .m_150930_(Doors.HAT.get())));
        // Offsets the pose by the cell on x and z, and leaves y as recorded.
        actor.m_146884_(mark.position.m_82520_(p.cellX(), 0, p.cellZ()));
        actor.m_146922_(mark.yaw);
        actor.f_20883_ = actor.f_20885_ = mark.yaw;
        actor.m_146926_(0.0F); actor.f_19789_ = 0.0F;
    }

    private Reunion() {}
}
