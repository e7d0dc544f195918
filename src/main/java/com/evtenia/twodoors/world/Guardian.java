/*
 * Loads descent and retreat motion for a sky guardian from a bundled JSON resource, with each row
 * holding x, y, z and yaw. Tracks are sampled at fractional ticks by blending adjacent rows. Poses
 * are local to a party's cell, and Pose.position shifts them by the cell origin and a base height
 * of 65.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class Guardian {
    public record Pose(Vec3 local, float yaw) {
        public Vec3 position(Party party) {
            return local.m_82520_(party.cellX(), 65, party.cellZ());
        }
    }

    private static final double[][] DESCENT;
    private static final double[][] RETREAT;

    static {
        try (InputStream stream = Guardian.class.getResourceAsStream(
                "/data/twodoors/scenes/sky_guardian_motion.json")) {
            if (stream == null) throw new IllegalStateException("Missing guardian motion");
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream,
                    StandardCharsets.UTF_8)).getAsJsonObject();
            DESCENT = read(root.getAsJsonArray("descent"));
            RETREAT = read(root.getAsJsonArray("retreat"));
        } catch (Exception exception) {
            throw new ExceptionInInitializerError(exception);
        }
    }

    private static double[][] read(JsonArray rows) {
        // Only the first four columns of each row are read. A shorter row makes class
        // initialisation fail.
        double[][] result = new double[rows.size()][4];
        for (int i = 0; i < result.length; i++) for (int j = 0; j < 4; j++)
            result[i][j] = rows.get(i).getAsJsonArray().get(j).getAsDouble();
        return result;
    }

    private static Pose sample(double[][] frames, float tick) {
        float clamped = Mth.m_14036_(tick, 0, frames.length - 1);
        int index = (int) clamped;
        int next = Math.min(index + 1, frames.length - 1);
        // index is the whole part of the tick and fraction the remainder, and next is capped at
        // the last row so the final row pairs with itself.
        double fraction = clamped - index;
        return new Pose(new Vec3(
                Mth.m_14139_(fraction, frames[index][0], frames[next][0]),
                Mth.m_14139_(fraction, frames[index][1], frames[next][1]),
                Mth.m_14139_(fraction, frames[index][2], frames[next][2])),
                (float) Mth.m_14139_(fraction, frames[index][3], frames[next][3]));
    }

    public static Pose descent(float attackTick) {
        // The descent track starts at attack tick 117. Tick 117 samples row 0, and tick 120.5
        // samples halfway between rows 3 and 4.
        return sample(DESCENT, attackTick - 117);
    }

    public static Pose retreat(float nightTick) {
        // The retreat track is indexed directly by night tick, with no offset.
        return sample(RETREAT, nightTick);
    }

    private Guardian() {}
}
