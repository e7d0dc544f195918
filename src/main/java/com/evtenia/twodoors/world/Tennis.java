/*
 * Moves the Eastern Town court actors, the tall villagers and the court ball, along fixed paths
 * worked out from a clock alone, so that positions on the server and visuals on the client agree.
 * The server tick gives each actor a lane and a side once. It then derives the rally clock from
 * the party's elapsed time, places the actor, and stores a court start so that visualClock can
 * rebuild the same clock later. The notice counter runs first on every tick: once listeners stay
 * near a lane long enough, that lane turns to hunting for good. SkyTicks carries the phase during
 * play and -2 while hunting.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.entity.Actor;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Shared, deterministic tennis playback.
 */
public final class Tennis {
    /**
     * The ball's cosine path takes the ball from one side to the other in HALF_RALLY ticks, so
     * each side meets it once every RALLY ticks.
     */
    public static final int HALF_RALLY = 20, RALLY = 40, JUMP_TICKS = 16;
    public static final String RETURN_SOUND = "court.return";
    private static final String LAST_RETURN = "twodoors_court_return";
    /**
     * NOTICE_TICKS counts consecutive ticks in which a lane must be seen before its actors switch
     * to hunting.
     */
    public static final int NOTICE_TICKS = 200;
    public static final double NOTICE_RADIUS = 20;
    private static final String NOTICE = "twodoors_court_notice";
    private static final String HUNT = "twodoors_court_hunting";
    public static boolean hunting(Actor actor) {
        // -2 is the marker that notice writes on hunting actors, while playback stores values from
        // 0 to 39.
        return isActor(actor) && actor.getSkyTicks() == -2;
    }

    public static final Vec3 RETURN_TIP = new Vec3(-0.311993346, 1.380875057, 0.140964235);
    public static final double BALL_RADIUS = 0.2;

    public static boolean jumping(int phase) { return phase >= 0 && phase < JUMP_TICKS; }
    public static boolean jumping(double phase) { return phase >= 0 && phase < JUMP_TICKS; }

    /** Rally clock of a lane; the second lane runs nine ticks ahead. */
    public static int clock(long time, int lane) { return Math.floorMod(time + lane * 9L, RALLY); }

    /** Jump phase of a player; the two sides are half a rally apart. */
    public static int playerPhase(int clock, int side) {
        // Adding JUMP_TICKS / 2 centres each jump on the moment the ball reaches that side. For
        // side 1, clock 0 gives phase 8, the peak of the hop. Side -1 peaks at clock 20, when the
        // ball's cosine is -1.
        return Math.floorMod(clock + (side < 0 ? HALF_RALLY : 0) + JUMP_TICKS / 2, RALLY);
    }

    public static double playerPhase(double clock, int side) {
        return wrap(clock + (side < 0 ? HALF_RALLY : 0) + JUMP_TICKS / 2.0);
    }

    /**
     * Floor-based wrap for doubles keeps the result in [0, 40) even for negative input, so -3
     * becomes 37.
     */
    private static double wrap(double clock) { return clock - Math.floor(clock / RALLY) * RALLY; }

    public static boolean isActor(Actor entity) {
        return entity.m_9236_().m_46472_().equals(Stage.EASTERN_TOWN.dimension())
                && (entity.getSlot().equals("tall_villager") || entity.getSlot().equals("court_ball"));
    }

    public static boolean hasSharedClock(Actor entity) {
        // notice sets courtStart to Long.MIN_VALUE when an actor turns to hunting, so such actors
        // have no clock to share.
        return isActor(entity) && !hunting(entity) && entity.getCourtStart() != Long.MIN_VALUE;
    }

    public static int side(Actor entity) {
        return entity.m_20185_() < entity.getCourtOrigin().m_123341_() ? -1 : 1;
    }

    public static double visualClock(Actor entity, float delta) {
        // tick stores a court start of the level time minus elapsed minus lane * 9. This
        // subtraction therefore recovers elapsed + lane * 9, the same input that clock() uses.
        // delta adds the partial tick, and wrap keeps the sum under 40.
        return wrap(Math.floorMod(entity.m_9236_().m_46467_() - entity.getCourtStart(), RALLY) + delta);
    }

    public static Vec3 visualPosition(Actor entity, double clock) {
        if (entity.getSlot().equals("court_ball"))
            return ballPosition(entity.getCourtOrigin(), clock);
        return playerPosition(entity.getCourtOrigin(), clock, side(entity));
    }

    public static Vec3 playerPosition(BlockPos origin, double clock, int side) {
        double phase = playerPhase(clock, side);
        // Half a sine over 16 phase ticks gives a hop that peaks at 1.15 blocks at phase 8. The z
        // term sways the player 1.2 blocks once per rally.
        double jump = jumping(phase) ? Math.sin(Math.PI * phase / JUMP_TICKS) * 1.15 : 0;
        return new Vec3(origin.m_123341_() + 0.5 + side * 8.5,
                origin.m_123342_() + jump,
                origin.m_123343_() + 19.5 + 1.2 * Math.sin(Math.PI * 2 * clock / RALLY));
    }

    private static boolean watchingCourt(ServerPlayer player, Party party) {
        double x = player.m_20185_() - party.cellX(), z = player.m_20189_() - party.cellZ();
        // The watching area spans 25 blocks either side of the cell in x and 10 to 51 in z, which
        // covers both lanes, whose centres lie at 19.5 and 31.5.
        return eligible(player, party) && Math.abs(x) <= 25 && z >= 10 && z <= 51;
    }

    private static boolean eligible(ServerPlayer player, Party party) {
        return party.stage.equals(Stage.EASTERN_TOWN.id) && player.m_6084_() && !player.m_5833_()
                && party.members.contains(player.m_20148_()) && !party.waitingInLobby.contains(player.m_20148_())
                && player.m_9236_().m_46472_().equals(Stage.EASTERN_TOWN.dimension()) && !Sessions.isPreviewing(player.m_20148_());
    }

    /**
     * This is the ball's turnaround point on that side with BALL_RADIUS added back in x. At cos =
     * side and sin = 0, ballPosition gives the same z and a y of 65 + 1.15 + tip y, which equals
     * 66.15 + tip y. The tip's third component offsets x and its first component offsets z, both
     * mirrored by side.
     */
    public static Vec3 returnPoint(Party party, int lane, int side) {
        return new Vec3(party.cellX() + 0.5 + side * (8.5 - RETURN_TIP.f_82481_),
                66.15 + RETURN_TIP.f_82480_, party.cellZ() + 19.5 + lane * 12 + side * RETURN_TIP.f_82479_);
    }

    public static Vec3 ballPosition(Party party, int lane) {
        return ballPosition(new BlockPos(party.cellX(), 65, party.cellZ() + lane * 12), clock(party.elapsed, lane));
    }

    public static Vec3 ballPosition(BlockPos origin, double clock) {
        // The ball runs one lap of an ellipse per rally. Clock 0 puts it at the positive side and
        // clock 20 at the negative side, and |sin| lifts it up to 0.5 above return height at
        // clocks 10 and 30, giving two bounces per rally.
        double angle = Math.PI * 2 * clock / RALLY;
        return new Vec3(origin.m_123341_() + 0.5 + (8.5 - RETURN_TIP.f_82481_ - BALL_RADIUS) * Math.cos(angle),
                origin.m_123342_() + 1.15 + RETURN_TIP.f_82480_ + 0.5 * Math.abs(Math.sin(angle)),
                origin.m_123343_() + 19.5 + RETURN_TIP.f_82479_ * Math.cos(angle) + 0.75 * Math.sin(angle));
    }

    /**
     * Returns false for non-court actors and true when the party is gone, in which case no court
     * update runs. Otherwise it returns true, except for a hunting villager, which gets false
     * after the court logic has run.
     */
    public static boolean tick(Actor entity) {
        if (!isActor(entity)) return false;
        Party party = Journey.get(entity.m_20194_()).parties.get(entity.getParty());
        if (party == null) return true;
        tick(entity, party, Sessions.members(party));
        return !hunting(entity) || entity.getSlot().equals("court_ball");
    }

    public static boolean notice(Actor actor, Party party, List<ServerPlayer> listeners, int lane) {
        CompoundTag tag = actor.getPersistentData();
        String key = "court:hunting:" + lane;
        // Hunting is kept both in the party's per-lane key and in the actor's own tag, so any
        // actor later ticked for a hunted lane switches at once.
        if (party.appearances.contains(key) || tag.m_128471_(HUNT)) {
            tag.m_128379_(HUNT, true);
            actor.setSkyTicks(-2); actor.setCourtScene(actor.getCourtOrigin(), Long.MIN_VALUE);
            if (actor.getSlot().equals("court_ball")) { actor.m_146870_(); return true; }
            if (actor.getBehavior() != 3) actor.configure(actor.getSlot(), party.id, actor.getVisualScale(), 3, 0);
            actor.m_21557_(false); actor.m_20242_(false); actor.f_19794_ = false; return true;
        }
        BlockPos origin = new BlockPos(party.cellX(), 65, party.cellZ() + lane * 12);
        // A listener counts when it is eligible, fails m_7500_, and is within 400 by m_82557_ of
        // either player's clock-0 position.
        boolean seen = listeners.stream().anyMatch(player -> eligible(player, party) && !player.m_7500_()
                && (player.m_20182_().m_82557_(playerPosition(origin, 0, -1)) <= 400
                || player.m_20182_().m_82557_(playerPosition(origin, 0, 1)) <= 400));
        // The counter grows only on consecutive seen ticks and drops to 0 on any unseen tick,
        // capped at 200. For example, 150 seen ticks followed by one unseen tick restart the count
        // from 0.
        int notice = seen ? Math.min(NOTICE_TICKS, tag.m_128451_(NOTICE) + 1) : 0;
        tag.m_128405_(NOTICE, notice);
        if (notice < NOTICE_TICKS) return false;
        // Recording the lane key in the party and flagging the Journey data lets every actor on
        // this lane pick up hunting on its next call.
        party.appearances.add(key); Journey.get(actor.m_20194_()).m_77762_();
        tag.m_128379_(HUNT, true);
        actor.setSkyTicks(-2); actor.setCourtScene(actor.getCourtOrigin(), Long.MIN_VALUE);
        if (actor.getSlot().equals("court_ball")) { actor.m_146870_(); return true; }
        if (actor.getBehavior() != 3) actor.configure(actor.getSlot(), party.id, actor.getVisualScale(), 3, 0);
        actor.m_21557_(false); actor.m_20242_(false); actor.f_19794_ = false; return true;
    }

    public static void tick(Actor entity, Party party, List<ServerPlayer> listeners) {
        CompoundTag tag = entity.getPersistentData();
        if (!tag.m_128441_("twodoors_court_lane")) {
            // Lane and side come from the actor's first position and are then stored, so later
            // movement cannot change them. A z offset under 25 means lane 0.
            tag.m_128405_("twodoors_court_lane", entity.m_20189_() - party.cellZ() < 25 ? 0 : 1);
            tag.m_128405_("twodoors_court_side", entity.m_20185_() < party.cellX() ? -1 : 1);
        }
        int lane = tag.m_128451_("twodoors_court_lane"), side = tag.m_128451_("twodoors_court_side");
        if (notice(entity, party, listeners, lane)) return;
        int clock = clock(party.elapsed, lane), player = playerPhase(clock, side);
        BlockPos origin =  new BlockPos(party.cellX(), 65, party.cellZ() + lane * 12);
        entity.setCourtScene(origin, entity.m_9236_().m_46467_() - party.elapsed - lane * 9L);
        entity.m_21573_().m_26573_(); entity.m_20242_(true); entity.m_20334_(0, 0, 0);
        if (entity.getSlot().equals("court_ball")) {
            entity.m_146884_(ballPosition(party, lane)); entity.setSkyTicks(clock);
            // Counts half rallies since the lane's start: elapsed 31 on lane 1 gives clock 0 and a
            // count of 2. Storing this count in LAST_RETURN plays each return at most once, even
            // if the tick repeats at the same elapsed time. The sound only plays while someone
            // stands in the watching area.
            long returned = Math.floorDiv(party.elapsed + lane * 9L, HALF_RALLY);
            if (clock % HALF_RALLY == 0 && (!tag.m_128441_(LAST_RETURN) || tag.m_128454_(LAST_RETURN) != returned)
                    && listeners.stream().anyMatch(listener -> watchingCourt(listener, party))) {
                tag.m_128356_(LAST_RETURN, returned);
                entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                        Doors.sound(RETURN_SOUND), SoundSource.NEUTRAL, 0.65F, 1);
            }
            return;
        }
        entity.m_146884_(playerPosition(origin, clock, side));
        float facing = side < 0 ? -90 : 90;
        entity.m_146922_(facing); entity.f_20886_ = facing; entity.f_20885_ = facing; entity.f_20884_ = facing; entity.f_20883_ = facing;
        // Players carry their jump phase in skyTicks, whereas the ball carries the raw clock.
        entity.setSkyTicks(player);
    }

    private Tennis() {}
}
