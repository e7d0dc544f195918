/*
 * Loads the village creature's recorded poses from a bundled JSON resource once, during class
 * initialization, and serves them by tick. Before parsing any poses, the static block checks the
 * number of sighting rows and the two timing fields against the constants. Any I/O or validation
 * failure is rethrown as an IllegalStateException, so class initialization fails instead of
 * leaving the pose arrays unfilled.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.world.phys.Vec3;

/** Timing and poses of the village creature, loaded from a bundled recording. */
public final class Creature {
    public static final int SIGHTING_TICKS = 31;
    public static final int NOTICE_TICKS = 74;
    public static final int FALL_TICKS = 119;

    public record Pose(Vec3 position, float yaw) {}

    private static final Pose[] SIGHTING = new Pose[SIGHTING_TICKS];
    private static final Pose LAIR;

    static {
        try (InputStream in = Creature.class.getResourceAsStream("/data/twodoors/scenes/village_creature.json")) {
            if (in == null) throw new IOException("Missing village creature recording");
            JsonObject root = JsonParser.parseReader(
                            new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            JsonArray rows = root.getAsJsonArray("sighting");
            // The recording must agree with the compiled constants: 31 sighting rows, notice_ticks
            // of 74 and death_ticks of 119.
            if (rows.size() != SIGHTING_TICKS || root.get("notice_ticks").getAsInt() != NOTICE_TICKS
                    || root.get("death_ticks").getAsInt() != FALL_TICKS) {
                throw new IOException("Invalid village timing");
            }
            for (int i = 0; i < rows.size(); i++) SIGHTING[i] = read(rows.get(i).getAsJsonArray());
            LAIR = read(root.getAsJsonArray("lair"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Pose read(JsonArray row) throws IOException {
        Vec3 raw = new Vec3(row.get(0).getAsDouble(), row.get(1).getAsDouble(), row.get(2).getAsDouble());
        float yaw = row.get(3).getAsFloat();
        // Summing the three coordinates lets one finiteness check cover all of them, because a NaN
        // or infinity in any one makes the sum non-finite.
        if (!Double.isFinite(raw.f_82479_ + raw.f_82480_ + raw.f_82481_) || !Float.isFinite(yaw)) {
            throw new IOException("Non-finite village mark");
        }
        // The height is clamped to at least 65.
        return new Pose(new Vec3(raw.f_82479_, Math.max(65.0, raw.f_82480_), raw.f_82481_), yaw);
    }

    public static Pose sighting(int tick) {
        // The tick is clamped into 0..30, so tick -5 returns the first pose and tick 40 returns
        // the last.
        return SIGHTING[Math.max(0, Math.min(SIGHTING_TICKS - 1, tick))];
    }

    public static Pose lair() {
        return LAIR;
    }

    private Creature() {}
}
