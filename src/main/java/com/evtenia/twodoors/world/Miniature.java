/*
 * Loads a 1000-frame recorded head and crouch performance from a bundled JSON resource when the
 * class initializes, validating every frame, and samples it at fractional ticks. sample blends the
 * two frames around a tick: yaw goes the shorter way around the circle, while pitch and crouch
 * blend linearly. Any read or validation failure, including a runtime error from the JSON parser
 * or a missing field, becomes an IllegalStateException during class initialization, so the first
 * use of the class fails.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Miniature {
    public static final int FRAME_COUNT = 1000;
    public static final int LAST_RECORDED_FRAME = 293;

    private record Frame(float headYaw, float pitch, double sneaking) {}

    public record Pose(float headYaw, float pitch, boolean crouching) {}

    private static final Frame[] FRAMES = read();

    /**
     * Non-finite ticks map to 0, and other ticks are clamped to 0..999; at 999 both frames are the
     * last one and progress is 0. Yaw example: going from 170 to -170 has a wrapped difference of
     * 20, so at progress 0.5 the result is wrap(180) = -180. Any non-zero blended crouch value
     * counts as crouching, so a step from 0 to 1 already reads true at progress 0.1.
     */
    public static Pose sample(float tick) {
        float clamped = Float.isFinite(tick) ? Math.max(0, Math.min(999, tick)) : 0;
        int frame = (int) clamped;
        Frame first = FRAMES[frame];
        Frame second = FRAMES[Math.min(frame + 1, 999)];
        float progress = clamped - (float) frame;
        float yaw = wrap(first.headYaw + progress * wrap(second.headYaw - first.headYaw));
        float pitch = first.pitch + progress * (second.pitch - first.pitch);
        double crouching = first.sneaking + progress * (second.sneaking - first.sneaking);
        return new Pose(yaw, pitch, crouching != 0);
    }

    /**
     * Java's % keeps the sign of the dividend, so the two corrections bring the result into [-180,
     * 180). For example, -190 becomes 170 and 540 becomes -180.
     */
    private static float wrap(float value) {
        float mod = value % 360;
        if (mod >= 180) mod -= 360;
        if (mod < -180) mod += 360;
        return mod;
    }

    private static Frame[] read() {
        try (InputStream stream = Miniature.class.getResourceAsStream("/data/twodoors/scenes/final_miniature_actor.json")) {
            if (stream == null) throw new IOException("Missing final miniature performance");
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray source = root.getAsJsonArray("frames");
            if (root.get("fps").getAsInt() != 20 || source.size() != FRAME_COUNT
                    || root.get("lastRecordedFrame").getAsInt() != LAST_RECORDED_FRAME) {
                throw new IOException("Invalid final miniature duration");
            }
            Frame[] values = new Frame[FRAME_COUNT];
            for (int i = 0; i < values.length; ++i) {
                JsonArray frame = source.get(i).getAsJsonArray();
                if (frame.size() != 3) throw new IOException("Invalid final miniature pose");
                float yaw = frame.get(0).getAsFloat();
                float pitch = frame.get(1).getAsFloat();
                double crouching = frame.get(2).getAsDouble();
                // Frames must have yaw in [-180, 180), pitch in [-90, 90] and crouch in [0, 1].
                // Because of these ranges, sample's linear pitch and crouch blends stay in range
                // too.
                if (!Float.isFinite(yaw) || !Float.isFinite(pitch) || yaw < -180 || yaw >= 180 || pitch < -90
                        || pitch > 90 || !Double.isFinite(crouching) || crouching < 0 || crouching > 1) {
                    throw new IOException("Invalid final miniature pose");
                }
                values[i] = new Frame(yaw, pitch, crouching);
                // Every frame after the recording ends must repeat its final pose
                if (i > LAST_RECORDED_FRAME && !values[i].equals(values[LAST_RECORDED_FRAME])) {
                    throw new IOException("Final miniature must hold its last recorded pose");
                }
            }
            return values;
        } catch (IOException | RuntimeException error) {
            throw new IllegalStateException("Cannot read final miniature performance", error);
        }
    }

    private Miniature() {}
}
