/*
 * Drives the green-baby stage for one party around a growth clock. The baby actor's tick runs the
 * shared scene each server tick, then moves, poses and finally removes the baby. tickScene starts
 * the clock once, when the party has heard stop_house, at least 840 ticks have elapsed and the
 * baby stands on its mark. growthTicks measures ticks since that start, and the same value
 * schedules the doorman's scene ticks, the stomp, the refusal dialogue and both departures. Keys
 * in party.heard make each of those cues fire once. Before growth the baby trails a nearby member
 * and later walks to its mark.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.entity.Actor;
import com.evtenia.twodoors.entity.Doorman;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;

public final class Baby {
    /**
     * Size the baby is drawn at before growth; scale() blends from here toward FULL_SCALE.
     */
    public static final float SMALL_SCALE = 0.51204F;
    public static final float FULL_SCALE = 1.70679F;
    public static final int BABY_DEPARTURE = 423;
    /**
     * 496 ticks, which equals 1102 - 606, so the doorman's scene tick reaches its cap exactly when
     * the doorman departs.
     */
    public static final int DOORMAN_DEPARTURE = 20 * 24 + 16;
    public static final int STOMP_TICK = 423;
    public static final String STOMP = "green_stomp";
    public static final String REFUSAL = "green";
    /**
     * 197 growth ticks.
     */
    public static final int REFUSAL_TICK = 20 * 9 + 17;
    public static final int SMALL_AUDIO_TICK = 660;
    public static final String SMALL_AUDIO = "GreenVoicePlayed";
    public static final String GROWTH_AUDIO = "GreenGrowthAudioPlayed";

    /**
     * Linear over the first 40 growth ticks and clamped at both ends: negative input gives
     * SMALL_SCALE, 20 gives 0.51204 + 1.19475 * 0.5 ≈ 1.1094, and 40 or more gives FULL_SCALE.
     */
    public static float scale(int growthTicks) {
        return SMALL_SCALE + (FULL_SCALE - SMALL_SCALE) * Math.min(1F, Math.max(0, growthTicks) / 40F);
    }

    /**
     * Returns -1 while growth has not started; otherwise ticks since the start, clamped to
     * 0..10000 so a clock behind the start or a very old start still fits in an int.
     */
    public static int growthTicks(Party party, long now) {
        return party.greenGrowthStarted < 0L ? -1 : (int) Math.min(10000L, Math.max(0L, now - party.greenGrowthStarted));
    }

    /**
     * Called from the baby's tick; returns early unless the server exists, the party is on the
     * green-baby stage and the stage level is loaded.
     */
    public static void tickScene(Party party) {
        var server = Sessions.getServer();
        if (server == null || !party.stage.equals(Stage.GREEN_BABY.id)) return;
        var level = server.m_129880_(Stage.GREEN_BABY.dimension());
        if (level == null) return;
        var now = server.m_129783_().m_46467_();
        var baby = reconcile(level, party);
        var onMark = baby != null && onMark(baby, party);
        // Growth starts only on the first tick where all three conditions hold; the journey store
        // is then notified of the new start time.
        if (party.greenGrowthStarted < 0L && party.heard.contains("stop_house") && party.elapsed >= 840L && onMark) {
            party.greenGrowthStarted = now;
            Journey.get(server).m_77762_();
        }
        var growth = growthTicks(party, now);
        var doorman = Presence.find(level, party);
        if (doorman != null) {
            // Before growth the doorman's scene is stretched over the wait; afterwards it runs in real time.
            doorman.setSceneTicks(growth < 0 ? (int) Math.min(605L, party.elapsed * 606L / 840L) : Math.min(1102, 606 + growth));
            // Worked scene ticks: with 420 elapsed and no growth, 420 * 606 / 840 = 303; with
            // growth 100, 706; the 1102 cap is reached at growth 496.
            Green.doorman(doorman.getSceneTicks()).apply(doorman, party);
            stomp(party, doorman, growth, Sessions.members(party));
            // Once growth reaches 496 the doorman departure is invoked again on every later tick.
            if (growth >= DOORMAN_DEPARTURE) Departure.depart(level, party, doorman, "green_departed", Sessions.members(party));
        }
        if (growth >= DOORMAN_DEPARTURE) {
            // heard.add is true only the first time, so the store is notified once for this
            // departure.
            if (party.heard.add("green_departed")) Journey.get(server).m_77762_();
        }
    }

    /**
     * Keeps one live actor in the stage level that belongs to the party and has the
     * green_skeleton_baby slot, and discards every other match. The sort puts the actor whose UUID
     * equals party.greenBabyActor first, then the lowest entity id, so the remembered baby
     * survives duplicates. If no remembered baby is found, the lowest-id one wins and becomes the
     * remembered one. Returns null when none exist, leaving greenBabyActor unchanged.
     */
    public static Actor reconcile(ServerLevel level, Party party) {
        var babies = new ArrayList<Actor>();
        for (var entity : level.m_8583_()) if (entity instanceof Actor actor
                && !actor.m_213877_() && party.id.equals(actor.getParty()) && actor.getSlot().equals("green_skeleton_baby")) babies.add(actor);
        babies.sort(Comparator.comparingInt((Actor actor) -> actor.m_20148_().equals(party.greenBabyActor) ? 0 : 1)
                .thenComparingInt(Entity::m_19879_));
        var keep = babies.isEmpty() ? null : babies.get(0);
        if (keep != null) {
            party.greenBabyActor = keep.m_20148_();
            for (var index = 1; index < babies.size(); index++) babies.get(index).m_146870_();
        }
        return keep;
    }

    /**
     * Handles the doorman slam once per party when growth reaches 423. heard.add is last in the
     * guard, so the key is recorded only after every other check passes. Returns true only when
     * the sound is sent.
     */
    public static boolean stomp(Party party, Doorman doorman, int growthTicks, List<ServerPlayer> players) {
        if (growthTicks < STOMP_TICK || doorman == null || doorman.m_213877_()
                || !doorman.m_9236_().m_46472_().equals(Stage.GREEN_BABY.dimension())
                || !party.stage.equals(Stage.GREEN_BABY.id)
                || !party.heard.add(STOMP)) return false;
        Journey.get(doorman.m_20194_()).m_77762_();
        // If the stomp is first reached 5 or more ticks late (growth 428 or more), it is recorded
        // as heard but no sound plays.
        if (growthTicks >= STOMP_TICK + 5) return false;
        // Only party members in the doorman's level who are not previewing hear the slam.
        for (var player : players) if (party.members.contains(player.m_20148_())
                && player.m_9236_() == doorman.m_9236_() && !Sessions.isPreviewing(player.m_20148_()))
            player.m_6330_(Doors.sound("doorman.slam"), SoundSource.NEUTRAL, 1F, 1F);
        return true;
    }

    /**
     * Starts stop_house if it is unheard, tries the refusal, then advances dialogue for players in
     * the stage level who are not previewing; nothing happens without a doorman.
     */
    public static void dialogue(Party party, List<ServerPlayer> players) {
        if (Sessions.getServer() == null) return;
        var level = Sessions.getServer().m_129880_(Stage.GREEN_BABY.dimension());
        var doorman = Presence.find(level, party);
        if (doorman == null) return;
        Dialogue.startIfUnheard(party, "stop_house");
        beginRefusal(party, growthTicks(party, Sessions.getServer().m_129783_().m_46467_()));
        Dialogue.tick(party, players.stream().filter(player -> player.m_9236_() == level
                && !Sessions.isPreviewing(player.m_20148_())).toList(), doorman);
    }

    /**
     * Starts the green refusal line in a 5-tick window. Growth 197 to 201 starts it if no other
     * dialogue is playing; at 202 or later it is only recorded as heard. Returns whether dialogue
     * was started.
     */
    public static boolean beginRefusal(Party party, int growthTicks) {
        if (party.stage.equals(Stage.GREEN_BABY.id) && growthTicks >= REFUSAL_TICK
                && !party.heard.contains(REFUSAL) && !Dialogue.isPlaying(party.id)) {
            if (growthTicks >= REFUSAL_TICK + 5) {
                party.heard.add(REFUSAL);
                if (Sessions.getServer() != null) Journey.get(Sessions.getServer()).m_77762_();
                return false;
            }
            return Dialogue.startIfUnheard(party, REFUSAL);
        }
        return false;
    }

    /**
     * Plays each of two baby sounds at most once, tracked by flags in the baby's persistent data.
     * A sound plays only if a live, non-spectating, non-previewing member is in the baby's level,
     * and only on its exact tick. The small voice needs elapsed exactly 660 before growth; the
     * growth sound needs growth 0 or 1. Missing that tick still sets the flag, so the cue is
     * skipped rather than played late.
     */
    public static void playBabyCues(Actor baby, Party party, int growthTicks, List<ServerPlayer> players) {
        if (party == null || baby.m_9236_().f_46443_ || !party.id.equals(baby.getParty())
                || !baby.getSlot().equals("green_skeleton_baby")
                || !party.stage.equals(Stage.GREEN_BABY.id)
                || !baby.m_9236_().m_46472_().equals(Stage.GREEN_BABY.dimension())) return;
        var present = players.stream().anyMatch(player -> party.members.contains(player.m_20148_())
                && player.m_9236_() == baby.m_9236_() && player.m_6084_() && !player.m_5833_()
                && !Sessions.isPreviewing(player.m_20148_()));
        var data = baby.getPersistentData();
        if (party.elapsed >= SMALL_AUDIO_TICK || growthTicks >= 0) {
            if (!data.m_128471_(SMALL_AUDIO)) {
                data.m_128379_(SMALL_AUDIO, true);
                if (present && party.elapsed == SMALL_AUDIO_TICK && growthTicks < 0)
                    baby.m_9236_().m_5594_(null, baby.m_20183_(), Doors.sound("baby.small"), SoundSource.HOSTILE, 1F, 1F);
            }
        }
        if (growthTicks >= 0 && !data.m_128471_(GROWTH_AUDIO)) {
            data.m_128379_(GROWTH_AUDIO, true);
            if (present && growthTicks <= 1)
                baby.m_9236_().m_5594_(null, baby.m_20183_(), Doors.sound("baby.growth"), SoundSource.HOSTILE, 1F, 1F);
        }
    }

    /**
     * Returns true when this handler owns the actor's tick, and false for a non-baby slot or a
     * dimension it does not handle. In the stop-house level the baby only follows its party.
     */
    public static boolean tick(Actor baby) {
        if (!baby.getSlot().equals("green_skeleton_baby")) return false;
        if (baby.m_9236_().m_46472_().equals(Stage.STOP_HOUSE.dimension())) {
            var sunsetParty = Journey.get(baby.m_20194_()).parties.get(baby.getParty());
            if (sunsetParty != null) follow(baby, sunsetParty, Sessions.members(sunsetParty));
            return true;
        }
        if (!baby.m_9236_().m_46472_().equals(Stage.GREEN_BABY.dimension())) return false;
        var party = Journey.get(baby.m_20194_()).parties.get(baby.getParty());
        if (party == null) return true;
        var data = baby.getPersistentData();
        // Restores the growth start from the baby's saved data when the party has none.
        if (party.greenGrowthStarted < 0L && data.m_128441_("GreenGrowthStart"))
            party.greenGrowthStarted = data.m_128454_("GreenGrowthStart");
        tickScene(party);
        // tickScene may have discarded this actor as a duplicate in reconcile.
        if (baby.m_213877_()) return true;
        var growth = growthTicks(party, baby.m_20194_().m_129783_().m_46467_());
        baby.setFreakityTicks(growth);
        if (growth < 0) {
            // Before growth the baby trails a member until 760 elapsed ticks, then heads for the
            // mark, which it must reach for growth to start at 840.
            if (party.elapsed >= 760L) approachMark(baby, party);
            else follow(baby, party, Sessions.members(party));
        }
        playBabyCues(baby, party, growth, Sessions.members(party));
        // Once growing, the baby is frozen in place and posed by Green.baby for the current growth
        // tick.
        if (growth >= 0) {
            baby.m_21573_().m_26573_();
            baby.m_20334_(0D, 0D, 0D);
            Green.baby(growth).apply(baby, party);
        }
        // At 423 growth ticks the baby bursts into 180 block particles, is removed, and the
        // departure is recorded.
        if (growth >= BABY_DEPARTURE) {
            party.heard.add("green_companion_departed");
            var level = (ServerLevel) baby.m_9236_();
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                    net.minecraft.world.level.block.Blocks.f_50495_.m_49966_()), baby.m_20185_(), baby.m_20186_() + 0.1D,
                    baby.m_20189_(), 180, 0.45D, 0.05D, 0.45D, 0.03D);
            baby.m_146870_();
            Journey.get(baby.m_20194_()).m_77762_();
        }
        return true;
    }

    /**
     * Being on the mark means within 0.1 blocks horizontally (squared distance under 0.01), within
     * 0.15 vertically and within 3 degrees of the mark's yaw.
     */
    private static boolean onMark(Actor baby, Party party) {
        var pose = Green.baby(0F);
        return baby.m_20182_().m_82546_(pose.position(party)).m_165925_() < 0.01D
                && Math.abs(baby.m_20186_() - pose.position(party).f_82480_) < 0.15D
                && Math.abs(Mth.m_14177_(baby.m_146908_() - pose.yaw())) < 3F;
    }

    /**
     * Beyond 1.5 blocks horizontally the baby pathfinds, re-issuing the path every 10 ticks or
     * when the navigator is done. Closer in, it nudges itself straight toward the mark.
     */
    public static void approachMark(Actor baby, Party party) {
        var pose = Green.baby(0F);
        var offset = pose.position(party).m_82546_(baby.m_20182_());
        baby.m_21557_(false);
        baby.m_20242_(false);
        if (offset.m_165925_() > 1.5D * 1.5D) {
            if (baby.f_19797_ % 10 == 0 || baby.m_21573_().m_26571_())
                baby.m_21573_().m_26519_(pose.position(party).f_82479_, pose.position(party).f_82480_, pose.position(party).f_82481_, 0.85D);
        } else {
            stopWalking(baby);
            if (offset.m_82556_() > 0.0001D)
                baby.m_6478_(MoverType.SELF, offset.m_82490_(Math.min(1D, 0.055D / offset.m_82553_())));
            // Turns at most 8 degrees per tick toward the mark's yaw, with head and body kept
            // matched.
            var yaw = Mth.m_14148_(baby.m_146908_(), pose.yaw(), 8F);
            baby.m_146922_(yaw);
            baby.f_20885_ = yaw;
            baby.f_20883_ = yaw;
        }
    }

    /**
     * Uses the remembered player if still eligible, otherwise the nearest eligible one. Eligible
     * means a live, non-spectating, non-previewing member in the same level within 32 blocks (1024
     * squared). With nobody eligible it forgets the target, stops and returns null.
     */
    public static ServerPlayer follow(Actor baby, Party party, List<ServerPlayer> candidates) {
        var data = baby.getPersistentData();
        var players = candidates.stream().filter(player -> party.members.contains(player.m_20148_())
                && player.m_9236_() == baby.m_9236_() && player.m_6084_() && !player.m_5833_()
                && !Sessions.isPreviewing(player.m_20148_()) && player.m_20280_(baby) < 1024D).toList();
        var target = data.m_128403_("GreenFollowPlayer")
                ? players.stream().filter(player -> player.m_20148_().equals(data.m_128342_("GreenFollowPlayer"))).findFirst().orElse(null) : null;
        if (target == null) target = players.stream().min(Comparator.comparingDouble(baby::m_20280_)).orElse(null);
        baby.m_21557_(false);
        baby.m_20242_(false);
        baby.m_6710_(null);
        if (target == null) {
            data.m_128473_("GreenFollowPlayer");
            stopWalking(baby);
            return null;
        }
        data.m_128362_("GreenFollowPlayer", target.m_20148_());
        baby.m_21563_().m_24960_(target, 30F, 30F);
        // Walks while farther than 1.8 blocks (3.24 squared), otherwise stands still.
        if (baby.m_20280_(target) > 3.24D) {
            if (baby.f_19797_ % 10 == 0 || baby.m_21573_().m_26571_()) baby.m_21573_().m_5624_(target, 0.85D);
        } else stopWalking(baby);
        return target;
    }

    private static void stopWalking(Actor baby) {
        baby.m_21573_().m_26573_();
        // Vertical velocity is kept so gravity still acts.
        baby.m_20334_(0D, baby.m_20184_().f_82480_, 0D);
    }

    private Baby() {}
}
