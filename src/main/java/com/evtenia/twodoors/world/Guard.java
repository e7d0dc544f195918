/*
 * Loads fixed-length pose tracks for an ice scene from one JSON resource at class initialisation:
 * three guard tracks, an approach, three chase tracks, a companion walk and a departure. Every row
 * count and value is checked while loading. Public accessors pick a track and return a Pose for a
 * fractional time, blended between neighbouring frames.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class Guard {
    public record Pose(Vec3 position, float yaw) {}

    /**
     * These lengths are enforced against the JSON, because read rejects any track whose row count
     * differs from its array.
     */
    public static final int GUARD_FRAMES = 188, APPROACH_FRAMES = 600;
    public static final int CHASE_FRAMES = 400, COMPANION_FRAMES = 281;
    private static final Pose[][] GUARDS = new Pose[3][GUARD_FRAMES];
    private static final Pose[] APPROACH = new Pose[APPROACH_FRAMES];
    private static final Pose[][] CHASE = new Pose[3][CHASE_FRAMES];
    private static final Pose[] COMPANION = new Pose[COMPANION_FRAMES];
    /**
     * The departure track has a fixed 44 frames and no public constant.
     */
    private static final Pose[] DEPARTURE = new Pose[44];

    static {
        try (InputStream stream = Guard.class.getResourceAsStream(
                "/data/twodoors/scenes/ice_guards.json")) {
            if (stream == null) throw new IOException("Missing ice guard motion");
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream,
                    StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray rows = root.getAsJsonArray("guards");
            // Exactly three guard tracks and three chase tracks are required, matching the first
            // dimension of GUARDS and CHASE.
            if (rows.size() != 3) throw new IOException("Invalid ice guard count");
            for (int i = 0; i < 3; i++) read(rows.get(i).getAsJsonArray(), GUARDS[i]);
            read(root.getAsJsonArray("approach"), APPROACH);
            rows = root.getAsJsonArray("chase");
            if (rows == null || rows.size() != 3) throw new IOException("Invalid ice chase count");
            for (int i = 0; i < 3; i++) read(rows.get(i).getAsJsonArray(), CHASE[i]);
            read(root.getAsJsonArray("companion"), COMPANION);
            read(root.getAsJsonArray("departure"), DEPARTURE);
        } catch (IOException exception) {
            // Load errors become IllegalStateException, so the class fails to initialise rather
            // than leaving null frames behind.
            throw new IllegalStateException(exception);
        }
    }

    public static Pose sample(int guard, float time) {
        // The guard index passes through Mth.m_14045_ with bounds 0 and 2 before it selects one of
        // the three tracks.
        return sample(GUARDS[Mth.m_14045_(guard, 0, 2)], time);
    }

    public static Pose approach(float time) {
        return sample(APPROACH, time);
    }

    public static Pose chase(int guard, float time) {
        return sample(CHASE[Mth.m_14045_(guard, 0, 2)], time);
    }

    public static Pose companion(float time) {
        return sample(COMPANION, time);
    }

    public static Pose departure(float time) {
        return sample(DEPARTURE, time);
    }

    private static Pose sample(Pose[] frames, float time) {
        float clamped = Mth.m_14036_(time, 0, frames.length - 1);
        int index = (int) clamped;
        Pose a = frames[index];
        Pose b = frames[Math.min(frames.length - 1, index + 1)];
        // When the time falls exactly on a frame, the stored Pose is returned unchanged. Otherwise
        // position and yaw are blended by the fractional part, so a time of 5.5 mixes frames 5 and
        // 6 at 0.5.
        return clamped == index ? a : new Pose(a.position.m_165921_(b.position,
                clamped - index), Mth.m_14189_(clamped - index, a.yaw, b.yaw));
    }

    private static void read(JsonArray rows, Pose[] result) throws IOException {
        if (rows == null || rows.size() != result.length) throw new IOException("Invalid ice motion length");
        for (int i = 0; i < result.length; i++) {
            JsonArray row = rows.get(i).getAsJsonArray();
            double x = row.get(0).getAsDouble(), y = row.get(1).getAsDouble(), z = row.get(2).getAsDouble();
            float yaw = row.get(3).getAsFloat();
            // Summing x, y and z lets one check catch a NaN or infinity in any coordinate. A sum
            // of very large finite values that overflows is rejected too.
            if (!Double.isFinite(x + y + z) || !Float.isFinite(yaw))
                throw new IOException("Non-finite ice motion");
            result[i] = new Pose(new Vec3(x, y, z), yaw);
        }
    }

    private Guard() {}
}
