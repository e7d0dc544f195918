/*
 * Loads two tables of six-number motion rows, one for the doorman and one for the baby, from a
 * bundled JSON resource once, when the class initialises. Callers pass a tick value and get a Pose
 * built by blending the two rows around it. Pose.position places the row's x, y and z relative to
 * the party's cell origin at a base height of 65. Pose.apply pins a Mob at that point and turns it
 * to the pose's yaw.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public final class Green {
    private static final double[][] DOORMAN;
    private static final double[][] BABY;

    static {
        try (InputStream input = Green.class.getResourceAsStream(
                "/data/twodoors/scenes/green_baby_motion.json")) {
            if (input == null) throw new IllegalStateException("Missing green scene motion");
            JsonObject root = JsonParser.parseReader(new InputStreamReader(
                    input, StandardCharsets.UTF_8)).getAsJsonObject();
            DOORMAN = read(root.getAsJsonArray("doorman"));
            BABY = read(root.getAsJsonArray("baby"));
        } catch (Exception exception) {
            throw new ExceptionInInitializerError(exception);
        }
    }

    private static double[][] read(JsonArray rows) {
        // Each row must hold at least six numbers. Only the first six are read, and a shorter row
        // throws during static initialisation.
        double[][] result = new double[rows.size()][6];
        for (int i = 0; i < result.length; i++) for (int j = 0; j < 6; j++)
            result[i][j] = rows.get(i).getAsJsonArray().get(j).getAsDouble();
        return result;
    }

    /**
     * Columns of a row are x, y and z offsets, then yaw, pitch and roll. The apply method uses
     * only the position and yaw.
     */
    public record Pose(double x, double y, double z, float yaw, float pitch, float roll) {
        public Vec3 position(Party party) {
            return new Vec3(party.cellX() + x, 65 + y, party.cellZ() + z);
        }

        public void apply(Mob actor, Party party) {
            actor.m_21573_().m_26573_();
            actor.m_20242_(true);
            actor.m_20256_(Vec3.f_82478_);
            actor.m_146884_(position(party));
            actor.m_146922_(yaw);
            // All four rotation fields get the same yaw, so the body and head face one way at
            // once.
            actor.f_20886_ = actor.f_20885_ = actor.f_20884_ = actor.f_20883_ = yaw;
            actor.f_19789_ = 0;
        }
    }

    private static Pose sample(double[][] frames, float tick) {
        float clamped = Mth.m_14036_(tick, 0, frames.length - 1);
        // index is the whole part and fraction the remainder. For example, 3.4 on a 10-row table
        // gives index 3, next 4 and fraction about 0.4. At the last row, next stays on that same
        // row.
        int index = (int) clamped;
        int next = Math.min(index + 1, frames.length - 1);
        double fraction = clamped - index;
        double[] values = new double[6];
        for (int i = 0; i < values.length; i++)
            values[i] = Mth.m_14139_(fraction, frames[index][i], frames[next][i]);
        return new Pose(values[0], values[1], values[2],
                (float) values[3], (float) values[4], (float) values[5]);
    }

    public static Pose doorman(float clipTicks) {
        return sample(DOORMAN, clipTicks);
    }

    public static Pose baby(float growthTicks) {
        // Negative growth ticks are raised to zero first, so early calls hold the first row.
        return sample(BABY, Math.max(0, growthTicks));
    }

    private Green() {}
}
