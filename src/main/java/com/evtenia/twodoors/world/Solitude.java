/*
 * Drives the doorman's scripted leave-taking in the hub after the chase stage. A static
 * initializer loads a fixed 235-frame pose track from a bundled JSON file. pose blends
 * neighbouring frames, and frame picks the current frame from dialogue source time, elapsed ticks
 * or a scheduled departure; apply then pins the actor to that pose. tick schedules the departure
 * once and hands off to Departure when the party reaches it. State is shared through the Party
 * fields heard, elapsed and singleDoorDepartureAt, where a negative value means nothing is
 * scheduled yet.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evtenia.twodoors.entity.Doorman;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class Solitude {
    public static final String CLIP = "story_single_door_native";
    public static final int FRAMES = 235;
    public static final int DEPART = 235;
    /**
     * Frames the speech part covers when no dialogue source time exists; tick also treats scene
     * ticks above this as past the speech.
     */
    public static final int SPEECH = 15;
    /**
     * Dialogue source second that lines up with frame 0, with 20 frames per second after it.
     */
    public static final double MOVIE_ZERO = 1750.50;

    public record Pose(Vec3 position, float yaw) {}

    private static final Pose[] BODY = new Pose[FRAMES];
    public static final float VISUAL_SCALE;
    public static final float FLOOR_OFFSET;

    static {
        try (InputStream stream = Solitude.class.getResourceAsStream(
                "/data/twodoors/scenes/single_door_native.json")) {
            if (stream == null) throw new IOException("Missing single-door performance");
            JsonObject root = JsonParser.parseReader(new InputStreamReader(
                    stream, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray rows = root.getAsJsonArray("body");
            // The track must hold exactly FRAMES rows; any other count, like a missing resource,
            // fails class initialization through the IllegalStateException below.
            if (rows.size() != FRAMES) throw new IOException("Invalid single-door frame count");
            for (int i = 0; i < FRAMES; i++) {
                JsonArray row = rows.get(i).getAsJsonArray();
                Vec3 at = new Vec3(row.get(0).getAsDouble(), row.get(1).getAsDouble(), row.get(2).getAsDouble());
                float yaw = row.get(3).getAsFloat();
                // The sum is non-finite whenever any coordinate is NaN or infinite, so one check
                // covers all three.
                if (!Double.isFinite(at.f_82479_ + at.f_82480_ + at.f_82481_) || !Float.isFinite(yaw))
                    throw new IOException("Invalid single-door pose");
                BODY[i] = new Pose(at, yaw);
            }
            VISUAL_SCALE = root.get("visualScale").getAsFloat();
            FLOOR_OFFSET = root.get("floorOffset").getAsFloat();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean context(Party p) {
        return p.stage.equals(Stage.HUB.id) && !p.doormanPlayer && !p.doormanCaptured
                && Staging.previous(p) == Stage.CHASE;
    }

    public static boolean active(Party p) {
        return context(p) && !p.heard.contains("depart:single_door");
    }

    /**
     * The whole part of the frame picks i and the fraction blends toward frame i + 1, so 10.25
     * lands a quarter of the way from BODY[10] to BODY[11]; Math.min pairs the last frame with
     * itself.
     */
    public static Pose pose(float frame) {
        var tick = Mth.m_14036_(frame, 0f, FRAMES - 1f);
        var i = (int) tick;
        var a = BODY[i];
        var b = BODY[Math.min(i + 1, FRAMES - 1)];
        return new Pose(a.position.m_165921_(b.position, tick - i),
                Mth.m_14189_(tick - i, a.yaw, b.yaw));
    }

    public static int frame(Party p) {
        // After the chase line, with dialogue stopped, this gives 227 until a departure is
        // scheduled, then counts up toward the end: departure at 500 and elapsed 480 give 235 - 20
        // = 215, bounded by 0 and 234.
        if (p.heard.contains(Stage.CHASE.id) && !Dialogue.isPlaying(p.id)) {
            return p.singleDoorDepartureAt < 0 ? FRAMES - 8
                    : Mth.m_14045_((int) (FRAMES - (p.singleDoorDepartureAt - p.elapsed)), 0, FRAMES - 1);
        }
        // Otherwise dialogue source time drives the frame, so 1752.0 gives (1752.0 - 1750.5) * 20
        // = 30; without a finite time, elapsed ticks held between 0 and SPEECH are used.
        var source = Dialogue.sourceSeconds(p.id);
        return Double.isFinite(source)
                ? Mth.m_14045_((int) Math.round((source - MOVIE_ZERO) * 20.0), 0, FRAMES - 1)
                : (int) Math.min(SPEECH, Math.max(0, p.elapsed));
    }

    public static void apply(Party p, Doorman actor) {
        // Each call overwrites clip, scene ticks, origin, scale, position and facing from the
        // party and the track, so the actor cannot drift from the shared frame.
        if (!active(p) || actor == null) return;
        var clock = frame(p);
        var mark = pose(clock);
        actor.setGesture(0);
        actor.m_21557_(true);
        actor.m_20242_(true);
        actor.m_21573_().m_26573_();
        actor.m_20256_(Vec3.f_82478_);
        actor.setStoryClip(CLIP);
        actor.setSceneTicks(clock);
        actor.setSceneOrigin(new BlockPos(p.cellX(), 0, p.cellZ()));
        actor.setSceneScale(VISUAL_SCALE / 1.5750449F);
        actor.setHatForm(false);
        actor.m_6842_(false);
        // Track positions are relative to the party cell, so the cell's x and z are added and y is
        // kept as stored.
        actor.m_146884_(mark.position.m_82520_(p.cellX(), 0, p.cellZ()));
        actor.m_146922_(mark.yaw);
        actor.f_20883_ = mark.yaw;
        actor.f_20885_ = mark.yaw;
        actor.m_146926_(0);
        actor.f_19789_ = 0;
    }

    public static void tick(Party p, Doorman actor, List<ServerPlayer> listeners) {
        if (!context(p)) return;
        // Once the single-door departure has been heard, the actor is dealt with and nothing else
        // runs.
        if (p.heard.contains("depart:single_door")) {
            if (actor != null) actor.m_146870_();
            return;
        }
        if (actor == null || actor.m_213877_()) return;
        // Schedules the departure once: an actor already on CLIP past SPEECH gets the rest of the
        // clip but never under 8 ticks, so scene tick 200 leaves 35 and 230 leaves 8; any other
        // case waits 8.
        if (p.heard.contains(Stage.CHASE.id) && !Dialogue.isPlaying(p.id)
                && p.singleDoorDepartureAt < 0) {
            var remaining = actor.getStoryClip().equals(CLIP) && actor.getSceneTicks() > SPEECH
                    ? Math.max(8, FRAMES - actor.getSceneTicks()) : 8;
            p.singleDoorDepartureAt = p.elapsed + remaining;
            Journey.get(actor.m_20194_()).m_77762_();
        }
        // Runs after scheduling so frame already counts toward the new departure tick.
        apply(p, actor);
        // Departure waits for both the scheduled tick and any playing dialogue to finish.
        if (p.singleDoorDepartureAt >= 0 && p.elapsed >= p.singleDoorDepartureAt
                && !Dialogue.isPlaying(p.id))
            Departure.depart((ServerLevel) actor.m_9236_(), p, actor, "depart:single_door", listeners);
    }

    private Solitude() {}
}
