/*
 * Loads a prerecorded ending scene from a bundled JSON resource during class initialisation and
 * answers where two figures stand at a given elapsed time. The timeline table turns elapsed time
 * into a fractional frame number. host and keeper sample their pose tracks at that frame, blending
 * neighbouring frames, and world shifts scene-local points by the party's outro coordinates. An
 * IOException from loading or validation becomes an IllegalStateException, so the class fails to
 * initialise on a missing or inconsistent resource.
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

public final class Escape {
    private static final int TRACK_FRAMES = 1199;
    private static final int KEEPER_FRAMES = 79;
    /**
     * Keeper track rows are numbered from this frame, so a keeper frame is the timeline frame
     * minus 1120.
     */
    private static final int KEEPER_START = 1120;
    private static final Pose[] HOST = new Pose[TRACK_FRAMES];
    private static final Pose[] GUARDIAN = new Pose[KEEPER_FRAMES];
    /**
     * Rows of [elapsed, frame], both strictly increasing, as checked while loading.
     */
    private static final float[][] CLOCK;
    private static final Vec3 HOST_EFFECT, KEEPER_EFFECT, IMPACT_EFFECT;
    /**
     * RETURN_START and RETURN_END bound the keeper's return in keeperFrame.
     */
    public static final int APPEAR = 520, KEEPER = 1600, IMPACT = 1666, END = 1668,
            RETURN_START = 1680, RETURN_END = 1740, FINISHED = 1750;
    public static final float HOST_SCALE, KEEPER_SCALE, HOST_FLOOR, KEEPER_FLOOR;

    static {
        try (InputStream input = Escape.class.getResourceAsStream("/data/twodoors/scenes/outro_native.json")) {
            if (input == null) throw new IOException("Missing received ending motion");
            JsonObject root = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject host = root.getAsJsonObject("host"), keeper = root.getAsJsonObject("keeper");
            read(host, HOST, 0);
            read(keeper, GUARDIAN, KEEPER_START);
            HOST_SCALE = host.get("visualScale").getAsFloat(); KEEPER_SCALE = keeper.get("visualScale").getAsFloat();
            HOST_FLOOR = host.get("floorOffset").getAsFloat(); KEEPER_FLOOR = keeper.get("floorOffset").getAsFloat();
            JsonArray timeline = root.getAsJsonArray("timeline");
            CLOCK = new float[timeline.size()][2];
            for (int i = 0; i < CLOCK.length; i++) {
                JsonArray row = timeline.get(i).getAsJsonArray();
                CLOCK[i][0] = row.get(0).getAsFloat(); CLOCK[i][1] = row.get(1).getAsFloat();
                if (i > 0 && (CLOCK[i][0] <= CLOCK[i - 1][0] || CLOCK[i][1] <= CLOCK[i - 1][1])) throw new IOException("Unordered ending clock");
            }
            JsonObject effects = root.getAsJsonObject("effects");
            HOST_EFFECT = vector(effects.getAsJsonArray("hostArrival"));
            KEEPER_EFFECT = vector(effects.getAsJsonArray("keeperArrival"));
            IMPACT_EFFECT = vector(effects.getAsJsonArray("impact"));
        } catch (IOException failure) {
            throw new IllegalStateException(failure);
        }
    }

    private static Vec3 vector(JsonArray row) throws IOException {
        Vec3 result = new Vec3(row.get(0).getAsDouble(), row.get(1).getAsDouble(), row.get(2).getAsDouble());
        // Summing the components lets one test catch a NaN or infinity in any of them.
        if (!Double.isFinite(result.f_82479_ + result.f_82480_ + result.f_82481_)) throw new IOException("Nonfinite ending position");
        return result;
    }

    private static void read(JsonObject take, Pose[] output, int start) throws IOException {
        JsonArray track = take.getAsJsonArray("track");
        // Each track must have exactly as many rows as its array, with column 0 counting up from
        // start; columns 1 to 3 hold the position and column 4 the yaw.
        if (track.size() != output.length) throw new IOException("Invalid ending track length");
        for (int i = 0; i < output.length; i++) {
            JsonArray row = track.get(i).getAsJsonArray();
            if (row.get(0).getAsInt() != start + i) throw new IOException("Missing ending frame");
            float yaw = row.get(4).getAsFloat();
            JsonArray xyz = new JsonArray(); xyz.add(row.get(1)); xyz.add(row.get(2)); xyz.add(row.get(3));
            output[i] = new Pose(vector(xyz), yaw);
            if (!Float.isFinite(yaw)) throw new IOException("Invalid ending yaw");
        }
    }

    public record Pose(Vec3 position, float yaw) {}

    /**
     * Before the first row or after the last, the frame is clamped to that row; between rows, the
     * time gap fraction places it, so rows (0,0) and (10,40) at elapsed 5 give fraction 0.5 and
     * frame 20.
     */
    public static float frame(float elapsed) {
        if (elapsed <= CLOCK[0][0]) return CLOCK[0][1];
        for (int i = 1; i < CLOCK.length; i++) {
            if (elapsed <= CLOCK[i][0])
                return Mth.m_14179_((elapsed - CLOCK[i - 1][0]) / (CLOCK[i][0] - CLOCK[i - 1][0]), CLOCK[i - 1][1], CLOCK[i][1]);
        }
        return CLOCK[CLOCK.length - 1][1];
    }

    /**
     * Frame 10.25 blends poses 10 and 11 by 0.25; negative frames give pose 0, and the last frame
     * blends with itself.
     */
    private static Pose sample(Pose[] track, float frame) {
        float t = Mth.m_14036_(frame, 0F, track.length - 1);
        int i = (int) t;
        Pose a = track[i], b = track[Math.min(i + 1, track.length - 1)];
        return new Pose(a.position.m_165921_(b.position, t - i), Mth.m_14189_(t - i, a.yaw, b.yaw));
    }

    public static Pose host(float elapsed) { return sample(HOST, frame(elapsed)); }

    public static float keeperFrame(float elapsed) {
        // Up to RETURN_START the keeper follows the timeline shifted by KEEPER_START, capped at
        // frame 76; negative results are clamped to frame 0 by sample.
        if (elapsed < RETURN_START) return Math.min(KEEPER_FRAMES - 3, frame(elapsed) - KEEPER_START);
        // Smoothstep back towards frame 42 during the return window
        float progress = Mth.m_14036_((elapsed - RETURN_START) / (RETURN_END - RETURN_START), 0F, 1F);
        // Elapsed 1710 gives progress 0.5, smoothstep 0.5 and frame 21; from RETURN_END on, the
        // frame stays 0.
        return 42F * (1F - progress * progress * (3F - 2F * progress));
    }

    public static Pose keeper(float elapsed) { return sample(GUARDIAN, keeperFrame(elapsed)); }
    /**
     * Scene positions are stored relative to the party's outro coordinates.
     */
    public static Vec3 world(Party party, Vec3 local) { return local.m_82520_(party.outroX, party.outroY, party.outroZ); }
    public static Vec3 hostEffect(Party p) { return world(p, HOST_EFFECT); }
    public static Vec3 keeperEffect(Party p) { return world(p, KEEPER_EFFECT); }
    public static Vec3 impactEffect(Party p) { return world(p, IMPACT_EFFECT); }

    private Escape() {}
}
