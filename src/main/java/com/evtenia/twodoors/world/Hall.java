/*
 * Loads three pose tracks and seven wall placements from a bundled JSON resource when the class
 * initialises, then maps a scene clock to an animation clip and frame and to an interpolated
 * position and yaw. animation picks the clip and frame, pose samples the matching track through it
 * with separate rules for the hat phase and the gap between takes, and restore shifts the wall
 * placements into a party's cell.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** Native hallway choreography loaded from the bundled motion data. */
public final class Hall {
    public static final String ARRIVAL = "story_hall_arrival";
    public static final String BREACH = "story_hall_breach";
    public static final int ARRIVAL_START = 323, WALK = 750, WALK_END = 918, BREACH_START = 928;
    public static final float SCALE, FLOOR_OFFSET;
    public record Pose(Vec3 position, float yaw) {}
    /**
     * The array lengths are the required frame counts, because read rejects a track of any other
     * length, so FIRST ends at frame 833 and SECOND at 660, the caps animation uses.
     */
    private static final Pose[] FIRST = new Pose[834], SECOND = new Pose[661], HAT = new Pose[17];
    private static final List<Builder.Placement> RESTORE = new ArrayList<>();
    static {
        try (var stream = Hall.class.getResourceAsStream("/data/twodoors/scenes/hall_native.json")) {
            if (stream == null) throw new IOException("Missing native hallway motion");
            var root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            var takes = root.getAsJsonArray("takes");
            // The first take fills FIRST and the second fills SECOND; any IOException here is
            // rethrown as IllegalStateException, so the class cannot initialise with partial data.
            read(takes.get(0).getAsJsonObject(), FIRST); read(takes.get(1).getAsJsonObject(), SECOND); read(root.getAsJsonObject("hat"), HAT);
            SCALE = takes.get(0).getAsJsonObject().get("visualScale").getAsFloat(); FLOOR_OFFSET = root.get("floorOffset").getAsFloat();
            for (var element : root.getAsJsonArray("restoreUntilKick")) {
                var value = element.getAsJsonObject(); var local = value.getAsJsonArray("local");
                // Entries naming green terracotta get the first block, and every other name falls
                // back to the second.
                Block block = value.get("block").getAsString().equals("minecraft:green_terracotta") ? Blocks.f_50300_ : Blocks.f_50387_;
                // Local y is lifted by 64, the floor height Hallway also uses when placing hall
                // blocks.
                RESTORE.add(new Builder.Placement(new BlockPos(local.get(0).getAsInt(), local.get(1).getAsInt() + 64, local.get(2).getAsInt()), block.m_49966_()));
            }
            if (RESTORE.size() != 7 || !Float.isFinite(SCALE + FLOOR_OFFSET)) throw new IOException("Invalid hallway source geometry");
        } catch (IOException failure) { throw new IllegalStateException(failure); }
    }

    private static void read(JsonObject take, Pose[] out) throws IOException {
        var rows = take.getAsJsonArray("track");
        if (rows.size() != out.length) throw new IOException("Invalid hallway take length");
        for (int i = 0; i < out.length; i++) {
            var row = rows.get(i).getAsJsonArray();
            double x = row.get(1).getAsDouble(), y = row.get(2).getAsDouble(), z = row.get(3).getAsDouble(); float yaw = row.get(4).getAsFloat();
            // Column 0 must equal the row index, so rows must be listed in order without gaps.
            if (row.get(0).getAsInt() != i || !Double.isFinite(x + y + z) || !Float.isFinite(yaw)) throw new IOException("Invalid hallway frame");
            out[i] = new Pose(new Vec3(x, y, z), yaw);
        }
    }
    private static Pose sample(Pose[] frames, float clock) {
        // The integer part of t picks frame a, b is the next frame but never past the last, and
        // the fraction t - i is the blend weight; clock 10.25 blends frames 10 and 11 at 0.25.
        float t = Mth.m_14036_(clock, 0, frames.length - 1); int i = (int) t; Pose a = frames[i], b = frames[Math.min(i + 1, frames.length - 1)];
        return new Pose(a.position.m_165921_(b.position, t - i), Mth.m_14189_(t - i, a.yaw, b.yaw));
    }
    public static Animation.Playback animation(float clock) {
        if (clock < WALK) return new Animation.Playback(ARRIVAL, Math.max(0, clock - ARRIVAL_START));
        // The 168 walk ticks are spread over arrival frames 427 to 833; clock 834 gives a progress
        // fraction of 0.5.
        if (clock < WALK_END) return new Animation.Playback(ARRIVAL, Mth.m_14179_((clock - WALK) / (WALK_END - WALK), 427, 833));
        if (clock < BREACH_START) return new Animation.Playback(ARRIVAL, 833);
        // Before departure, the breach take plays from clock 928 and holds at frame 591; from 1540
        // it resumes at 592 and stops at 660, so clock 1560 gives frame 612.
        float frame = clock < Hallway.DEPART ? Math.min(591, clock - BREACH_START) : Math.min(660, 592 + clock - Hallway.DEPART);
        return new Animation.Playback(BREACH, frame);
    }
    public static Pose pose(float clock) {
        // The hat track starts at clock 323, so its 17 frames cover clocks 323 to 339.
        if (clock < 340) return sample(HAT, clock - ARRIVAL_START);
        if (clock >= WALK_END && clock < BREACH_START) {
            // From 918 to 928 the pose moves from the last arrival frame to the first breach
            // frame; clock 923 gives u = 0.5.
            float u = (clock - WALK_END) / (BREACH_START - WALK_END); Pose a = FIRST[FIRST.length - 1], b = SECOND[0];
            return new Pose(a.position.m_165921_(b.position, u), Mth.m_14189_(u, a.yaw, b.yaw));
        }
        Animation.Playback animation = animation(clock);
        return sample(animation.clip().equals(ARRIVAL) ? FIRST : SECOND, animation.ticks());
    }
    public static List<Builder.Placement> restore(Party party) {
        return RESTORE.stream().map(value -> new Builder.Placement(value.pos().m_7918_(party.cellX(), 0, party.cellZ()), value.state())).toList();
    }
    private Hall() {}
}
