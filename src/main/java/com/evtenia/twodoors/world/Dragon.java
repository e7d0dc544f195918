/*
 * Loads a table of 8 numbers per tick from a JSON resource once, at class load. Each tick it poses
 * the end-island creature of a party by interpolating that table at the party's elapsed time,
 * relative to the party cell. When the departure tick is reached, the entity is discarded.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonParser;
import com.evtenia.twodoors.entity.Actor;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Replays the recorded dragon motion for a party, then removes the dragon. */
public final class Dragon {
    private static final double[][] MOTION;
    public static final int DEPARTURE = 428;

    static {
        try (var stream = Dragon.class.getResourceAsStream("/data/twodoors/scenes/end_dragon_motion.json")) {
            // A missing resource or a row with fewer than 8 numbers aborts class initialisation,
            // so any later use of Dragon fails.
            if (stream == null) throw new IllegalStateException("Missing dragon motion");
            var array = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonArray();
            MOTION = new double[array.size()][8];
            for (int tick = 0; tick < MOTION.length; tick++) {
                for (int value = 0; value < 8; value++) MOTION[tick][value] = array.get(tick).getAsJsonArray().get(value).getAsDouble();
            }
        } catch (Exception exception) {
            throw new ExceptionInInitializerError(exception);
        }
    }

    public record Pose(Vec3 local, float yaw, float red, float green, float blue, float alpha) {
        /**
         * Table positions are relative to the party cell at height 65.
         */
        public Vec3 position(Party party) { return local.m_82520_(party.cellX(), 65.0D, party.cellZ()); }
    }

    public static Pose pose(float tick) {
        // Clamps to the table and blends adjacent rows linearly, e.g. tick 10.25 is 75% of row 10
        // plus 25% of row 11; past the end, the last row holds.
        float clamped = Mth.m_14036_(tick, 0.0F, MOTION.length - 1);
        int lower = (int) clamped;
        int upper = Math.min(lower + 1, MOTION.length - 1);
        var values = new double[8];
        for (int index = 0; index < values.length; index++) {
            values[index] = Mth.m_14139_(clamped - lower, MOTION[lower][index], MOTION[upper][index]);
        }
        return new Pose(new Vec3(values[0], values[1], values[2]), (float) values[3], (float) values[4],
                (float) values[5], (float) values[6], (float) values[7]);
    }

    public static void update(Actor entity, Party party) {
        // Capped at 10000 so the int cast cannot overflow.
        int elapsed = (int) Math.min(10000L, party.elapsed);
        entity.setSkyTicks(elapsed);
        // Navigation, gravity, velocity and fall distance are cleared so the table alone moves the
        // entity.
        entity.m_21573_().m_26573_();
        entity.m_20242_(true);
        entity.m_20334_(0.0D, 0.0D, 0.0D);
        entity.f_19789_ = 0.0F;
        if (elapsed >= DEPARTURE) {
            entity.m_146870_();
            return;
        }
        Pose pose = pose(elapsed);
        entity.m_146884_(pose.position(party));
        entity.m_146922_(pose.yaw());
        entity.f_20885_ = entity.f_20883_ = entity.f_20884_ = entity.f_20886_ = pose.yaw();
    }

    public static boolean tick(Actor entity) {
        // Other actors return false; the creature returns true even when its party is gone, in
        // which case it is left untouched.
        if (!entity.getSlot().equals("purple_creature") || !entity.m_9236_().m_46472_().equals(Stage.END_ISLAND.dimension())) return false;
        var party = Journey.get(entity.m_20194_()).parties.get(entity.getParty());
        if (party == null) return true;
        update(entity, party);
        return true;
    }

    private Dragon() {}
}
