/*
 * Scripts a one-shot event in which the dog actor, buried under a house floor, breaks through it,
 * rises, hovers, sinks again and is then moved to a free spot. The script's state lives in the
 * dog's persistent tag, and tick drives it. Tick starts the script only when canBegin passes,
 * records the landing house and the dog's start position, then advances a clock by one each call
 * up to END. The floor is carved once at IMPACT. Y comes from riseY before RETREAT and from
 * retreatY after it. At END, returnPosition picks a landing spot and the DONE flag ends the script
 * for good.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Actor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Dog breach scripting: the rise and retreat y-poses, the retreat frame clamp
 * and the floor-carve geometry.
 */
public final class Breach {
    /**
     * Tag key for the breach clock; its presence also marks the breach as started, which canBegin
     * and tick both test.
     */
    public static final String CLOCK = "twodoors_dog_breach";
    public static final String BROKEN = "twodoors_dog_floor_broken";
    private static final String HOUSE = "twodoors_dog_breach_house";
    private static final String RETURN = "twodoors_dog_breach_return";
    private static final String DONE = "twodoors_dog_breach_done";
    public static final int IMPACT = 12;
    /**
     * Equals IMPACT + 24, the tick at which riseY reaches TOP_Y.
     */
    public static final int RISE_END = 36;
    public static final int READY = 80;
    public static final int RETREAT = 100;
    /**
     * Equals RETREAT + 36, the tick at which retreatY and retreatFrame reach their ends.
     */
    public static final int END = 136;
    public static final double START_Y = 57.4;
    public static final double TOP_Y = 68.4;

    /**
     * Carve centre for house offset zero; tick shifts it along x by the chosen house's entry in
     * Neighbourhood.HOUSE_X.
     */
    public static BlockPos floorCenter(Party party) {
        return new BlockPos(party.cellX() + 1, 71, party.cellZ() + 6);
    }

    /**
     * Cell-relative box covering x+3..x+10, y 71.8..75 and z+1..z+8; landingHouse slides it along
     * x once per house.
     */
    public static AABB upperLanding(Party party) {
        return new AABB(party.cellX() + 3, 71.8, party.cellZ() + 1,
                party.cellX() + 10, 75, party.cellZ() + 8);
    }

    public static boolean canBegin(Actor dog, Party party, List<ServerPlayer> present) {
        // A clock already present means the breach has run or is running, and the dog must also
        // have at least 200 sky ticks.
        if (dog.getPersistentData().m_128441_(CLOCK) || dog.getSkyTicks() < 200) {
            return false;
        }
        // At least one eligible player must be standing inside some house's upper landing box.
        boolean visitor = present.stream().anyMatch(p ->
                Dog.eligible(dog, party, p) && landingHouse(party, p) >= 0);
        if (!visitor) {
            return false;
        }
        // Any eligible party member able to see the body keeps it buried.
        return present.stream().filter(p -> Dog.eligible(dog, party, p))
                .noneMatch(p -> seesBody(p, dog));
    }

    /** Eye-to-body rays at foot, mid and high levels: any clear line means the body is seen. */
    public static boolean seesBody(ServerPlayer player, Actor dog) {
        // Players farther than 128 blocks never count as seeing the body; the bound is compared
        // squared.
        if (player.m_20280_(dog) > 128.0 * 128.0) {
            return false;
        }
        // Rays go to 15%, 50% and 85% of the dog's height. The first unobstructed ray returns
        // true, so one clear line is enough.
        for (double h : new double[]{0.15, 0.5, 0.85}) {
            Vec3 target = dog.m_20182_().m_82520_(0, dog.m_20206_() * h, 0);
            // The ray stops on block collision shapes and ignores fluids; a MISS means nothing
            // blocked it.
            if (player.m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(
                    player.m_146892_(), target, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, player)).m_6662_()
                    == net.minecraft.world.phys.HitResult.Type.MISS) {
                return true;
            }
        }
        return false;
    }

    public static double riseY(int age) {
        // Smoothstep over the 24 ticks after IMPACT. At age 24, u = 0.5, giving 57.4 + 11 × 0.5 =
        // 62.9. Ages up to 12 give 57.4 and ages from 36 give 68.4.
        double u = Math.max(0.0, Math.min(1.0, (age - IMPACT) / 24.0));
        return START_Y + (TOP_Y - START_Y) * u * u * (3.0 - 2.0 * u);
    }

    public static double retreatY(int age) {
        // Smoothstep from TOP_Y down to 50 over 36 ticks. At age 118, u = 0.5, giving 68.4 − 18.4
        // × 0.5 = 59.2.
        double u = Math.max(0.0, Math.min(1.0, (age - RETREAT) / 36.0));
        return TOP_Y + (50.0 - TOP_Y) * u * u * (3.0 - 2.0 * u);
    }

    public static float retreatFrame(float age) {
        // Linear countdown over the same window: 36 at or before RETREAT, 18 at age 118 and 0 from
        // END on.
        return 36.0F * (1.0F - Math.max(0.0F, Math.min(1.0F, (age - RETREAT) / 36.0F)));
    }

    /**
     * Tick stores the clock age here while the script runs and -1 once it finishes.
     */
    public static boolean active(Actor dog) { return dog.getFreakityTicks() >= 0; }

    private static int landingHouse(Party party, ServerPlayer player) {
        // Houses are tried in list order, so a player standing in overlapping boxes gets the
        // lowest index; -1 means no landing contains the player.
        for (int i = 0; i < Neighbourhood.HOUSE_X.size(); i++) {
            if (upperLanding(party).m_82386_(Neighbourhood.HOUSE_X.get(i), 0, 0)
                    .m_82390_(player.m_20182_())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Resets the clock to 0 and saves the current position as the first return candidate. It does
     * not set HOUSE, so tick stores HOUSE before calling it.
     */
    public static void begin(Actor dog) {
        CompoundTag tag = dog.getPersistentData();
        tag.m_128405_(CLOCK, 0);
        CompoundTag home = new CompoundTag();
        home.m_128347_("X", dog.m_20185_());
        home.m_128347_("Y", dog.m_20186_());
        home.m_128347_("Z", dog.m_20189_());
        tag.m_128365_(RETURN, home);
    }

    /**
     * Returns true while the breach controls the dog, and false when no breach is running or once
     * it has ended.
     */
    public static boolean tick(Actor dog, Party party, List<ServerPlayer> present) {
        CompoundTag tag = dog.getPersistentData();
        // DONE is permanent: later calls only reset freakity ticks and never restart the script.
        if (tag.m_128471_(DONE)) {
            dog.setFreakityTicks(-1);
            return false;
        }
        if (!tag.m_128441_(CLOCK) && canBegin(dog, party, present)) {
            // CanBegin has just confirmed an eligible player on a landing with the same predicate,
            // so findFirst has a match; the first such player fixes the house.
            ServerPlayer target = present.stream().filter(p ->
                    Dog.eligible(dog, party, p) && landingHouse(party, p) >= 0).findFirst().orElseThrow();
            tag.m_128405_(HOUSE, landingHouse(party, target));
            begin(dog);
        }
        if (!tag.m_128441_(CLOCK)) {
            return false;
        }
        // Negative stored values are treated as age 0.
        int age = Math.max(0, tag.m_128451_(CLOCK));
        // From here on the dog's movement is overridden on every tick while the clock exists,
        // including ticks where the clock is paused below.
        dog.setFreakityTicks(age);
        dog.m_21573_().m_26573_();
        dog.m_20242_(true);
        dog.f_19794_ = true;
        dog.m_20256_(Vec3.f_82478_);
        // With no eligible player present, the pose is not updated and the clock is not advanced,
        // so the breach pauses but still reports control.
        if (present.stream().noneMatch(p -> Dog.eligible(dog, party, p))) {
            return true;
        }
        // FloorMod keeps any stored house value inside the house list, including negative ones.
        int house = Neighbourhood.HOUSE_X.get(Math.floorMod(
                tag.m_128451_(HOUSE), Neighbourhood.HOUSE_X.size()));
        BlockPos center = floorCenter(party).m_7918_(house, 0, 0);
        // The BROKEN flag makes the carve happen once; later ticks past IMPACT skip it.
        if (age >= IMPACT && !tag.m_128471_(BROKEN)) {
            breakFloor((ServerLevel) dog.m_9236_(), center);
            tag.m_128379_(BROKEN, true);
        }
        // Both curves give 68.4 at age 100, so switching at RETREAT does not jump; between 36 and
        // 100 the dog hovers at TOP_Y.
        double breachY = age >= RETREAT ? retreatY(age) : riseY(age);
        // Hidden before impact and while the whole body is still below y 64.
        dog.m_6842_(age < IMPACT || breachY + dog.m_20206_() < 64.0);
        // Centred on the carved block column, horizontally at its middle.
        dog.m_6034_(center.m_123341_() + 0.5, breachY, center.m_123343_() + 0.5);
        // If no return spot is found, the dog stays at its final pose and the capped clock retries
        // the search on every later tick.
        if (age >= END) {
            Vec3 home = returnPosition(dog, party);
            if (home != null) {
                // Restores normal flags, clears freakity ticks and pins the clock at END with DONE
                // set, so the finish is recorded in the tag.
                dog.m_146884_(home);
                dog.f_19789_ = 0.0F;
                dog.m_6853_(true);
                dog.m_6842_(false);
                dog.f_19794_ = false;
                dog.m_20242_(false);
                dog.setFreakityTicks(-1);
                tag.m_128379_(DONE, true);
                tag.m_128405_(CLOCK, END);
                return false;
            }
        }
        // Face -x while breaching.
        dog.m_146922_(-90.0F);
        dog.f_20885_ = -90.0F;
        dog.f_20883_ = -90.0F;
        dog.f_19812_ = true;
        // Capped at END so the clock cannot grow while return attempts keep failing.
        tag.m_128405_(CLOCK, Math.min(END, age + 1));
        return true;
    }

    /**
     * Candidates are tried in order: the saved start position, then the breach house's search
     * points, then every other house's. The first one that passes is returned, or null if none
     * does.
     */
    private static Vec3 returnPosition(Actor dog, Party party) {
        CompoundTag tag = dog.getPersistentData();
        List<Vec3> candidates = new ArrayList<>();
        if (tag.m_128441_(RETURN)) {
            CompoundTag home = tag.m_128469_(RETURN);
            Vec3 saved = new Vec3(home.m_128459_("X"), home.m_128459_("Y"), home.m_128459_("Z"));
            // The saved spot is used only if its y is within 64..80 and it lies within 120 blocks
            // in x and 80 in z of the cell origin.
            if (saved.f_82480_ >= 64 && saved.f_82480_ <= 80
                    && Math.abs(saved.f_82479_ - party.cellX()) <= 120
                    && Math.abs(saved.f_82481_ - party.cellZ()) <= 80) {
                candidates.add(saved);
            }
        }
        int house = Math.floorMod(tag.m_128451_(HOUSE), Neighbourhood.HOUSE_X.size());
        candidates.addAll(Neighbourhood.searchPoints(party, house));
        for (int i = 0; i < Neighbourhood.HOUSE_X.size(); i++) {
            if (i != house) {
                candidates.addAll(Neighbourhood.searchPoints(party, i));
            }
        }
        for (Vec3 candidate : candidates) {
            // The dog's bounding box is moved to the candidate and shrunk by 0.01 on each side, so
            // touching faces do not count as collisions.
            AABB box = dog.m_20191_().m_82383_(candidate.m_82546_(dog.m_20182_())).m_82406_(0.01);
            // Candidates in unloaded areas, or where the box would collide, are skipped.
            if (!dog.m_9236_().m_46832_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_),
                    BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_))
                    || !dog.m_9236_().m_45756_(dog, box)) {
                continue;
            }
            // Probes a 3×3 grid 0.1 below the candidate, inset 0.1 from the half-width (a width of
            // 0.6 gives offsets of ±0.2). A single probe over an empty collision shape rejects the
            // candidate.
            double r = dog.m_20205_() / 2.0F - 0.1;
            boolean supported = true;
            for (double ox : new double[]{-r, 0, r}) for (double oz : new double[]{-r, 0, r}) {
                BlockPos floor = BlockPos.m_274446_(candidate.m_82520_(ox, -0.1, oz));
                if (dog.m_9236_().m_8055_(floor).m_60812_(dog.m_9236_(), floor).m_83281_()) {
                    supported = false;
                }
            }
            if (supported) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Carves at the house-zero centre without any house offset and returns the number of blocks
     * removed.
     */
    public static int breakFloor(net.minecraft.server.level.ServerLevel level, Party party) {
        return breakFloor(level, floorCenter(party));
    }

    private static int breakFloor(net.minecraft.server.level.ServerLevel level, BlockPos center) {
        int removed = 0;
        // Covers a 5×5 area on two layers. The floor layer (y = 0) and the layer beneath it (y =
        // -1) each remove only their own block type.
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) for (int y = -1; y <= 0; y++) {
            BlockPos pos = center.m_7918_(x, y, z);
            BlockState state = level.m_8055_(pos);
            if ((y == 0 && state.m_60713_(Blocks.f_50741_))
                    || (y == -1 && state.m_60713_(Blocks.f_50650_))) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                removed++;
                // Twelve block-break particles are sent per removed block.
                level.m_8767_(new net.minecraft.core.particles.BlockParticleOption(
                        net.minecraft.core.particles.ParticleTypes.f_123794_, state),
                        pos.m_123341_() + 0.5, pos.m_123342_() + 0.8, pos.m_123343_() + 0.5,
                        12, 0.5, 0.5, 0.5, 0.14);
            }
        }
        // The sound plays only when something was removed, so repeated calls on an already carved
        // floor are silent.
        if (removed > 0) {
            level.m_5594_(null, center, com.evtenia.twodoors.Doors.sound("dog.breach"),
                    net.minecraft.sounds.SoundSource.HOSTILE, 1.0F, 1.0F);
        }
        return removed;
    }

    private Breach() {}
}
