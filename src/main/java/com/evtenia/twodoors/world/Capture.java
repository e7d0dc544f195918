/*
 * Loads a fixed two-actor motion clip once, when the class initialises, from a bundled JSON
 * resource, then serves poses from it. Each actor entry provides a floorOffset and exactly 46
 * track rows. Every row holds a position (3 values), a quaternion (4), a scale (3) and a
 * visibility flag at index 10. A missing resource, wrong row count or non-finite number aborts
 * class initialisation with an IllegalStateException, so callers never see a partial track. Pose
 * blends between neighbouring rows for fractional frame numbers.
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

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Two-actor ice capture motion, loaded from a bundled JSON track of 46 frames per actor. */
public final class Capture {
    public static final int FRAMES = 46;
    public static final String CLIP = "story_ice_capture_white_man";
    public static final String HAND = "story_ice_capture_blue_man";
    /**
     * Indexed [actor][frame]; only actor indices 0 and 1 exist.
     */
    private static final Pose[][] TRACK = new Pose[2][FRAMES];
    private static final float[] FLOOR = new float[2];

    public record Pose(Vec3 position, Quaternionf rotation, Vector3f scale, boolean visible) {}

    static {
        // Try-with-resources closes the stream whether loading succeeds or fails.
        try (InputStream input = Capture.class.getResourceAsStream("/data/twodoors/scenes/ice_capture.json")) {
            if (input == null) {
                throw new IOException("Missing ice capture motion");
            }
            JsonArray actors = JsonParser.parseReader(
                    new InputStreamReader(input, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("actors");
            // Only the first two entries of "actors" are read; any further entries are ignored.
            for (int actorIndex = 0; actorIndex < 2; actorIndex++) {
                JsonObject actor = actors.get(actorIndex).getAsJsonObject();
                FLOOR[actorIndex] = actor.get("floorOffset").getAsFloat();
                JsonArray rows = actor.getAsJsonArray("track");
                if (rows.size() != FRAMES) {
                    throw new IOException("Invalid ice capture track");
                }
                for (int frame = 0; frame < FRAMES; frame++) {
                    JsonArray row = rows.get(frame).getAsJsonArray();
                    // Only the ten numeric components are checked for finiteness; index 10 is read
                    // as a boolean.
                    for (int component = 0; component < 10; component++) {
                        if (!Double.isFinite(row.get(component).getAsDouble())) {
                            throw new IOException("Invalid ice capture transform");
                        }
                    }
                    // Row values 3..6 become the quaternion's x, y, z and w, and it is normalised
                    // so that slerp in pose works on unit rotations.
                    TRACK[actorIndex][frame] = new Pose(
                            new Vec3(row.get(0).getAsDouble(), row.get(1).getAsDouble(), row.get(2).getAsDouble()),
                            new Quaternionf(row.get(3).getAsFloat(), row.get(4).getAsFloat(),
                                    row.get(5).getAsFloat(), row.get(6).getAsFloat()).normalize(),
                            new Vector3f(row.get(7).getAsFloat(), row.get(8).getAsFloat(), row.get(9).getAsFloat()),
                            row.get(10).getAsBoolean());
                }
            }
        } catch (IOException error) {
            throw new IllegalStateException(error);
        }
    }

    /** Pose of an actor at a fractional frame, interpolated between neighbouring frames and clamped to the clip. */
    public static Pose pose(int actor, float frame) {
        // Frames are clamped to 0..45. Frame 12.25 blends 25% of the way from row 12 to row 13,
        // while frame 45 or beyond pairs row 45 with itself. Rotation and scale are blended on
        // copies, so TRACK is never changed, and visibility is taken from the earlier row without
        // blending.
        float clamped = Mth.m_14036_(frame, 0, FRAMES - 1);
        int index = (int) clamped;
        Pose start = TRACK[actor][index];
        Pose end = TRACK[actor][Math.min(index + 1, FRAMES - 1)];
        float fraction = clamped - index;
        return new Pose(start.position.m_165921_(end.position, fraction),
                new Quaternionf(start.rotation).slerp(end.rotation, fraction),
                new Vector3f(start.scale).lerp(end.scale, fraction), start.visible);
    }

    /**
     * Per-actor floor offset read from the clip's floorOffset field.
     */
    public static float floor(int actor) { return FLOOR[actor]; }

    private Capture() {}
}
