/*
 * Drives a scripted guardian encounter in the sky-city stage and its party's shared "sky clock".
 * tick picks a target player and passes it to update, which runs three phases keyed off an attack
 * timestamp in the guardian's persistent data. With no timestamp, the guardian is pinned to its
 * seat until an eligible member nears the exit. Up to REACTION_END ticks after it, a one-time
 * strike can knock a nearby player away and spare them fall damage through landing. After that,
 * the guardian pursues and hits. Party flags DEPARTED and PURSUIT_STARTED let a pursuit resume
 * without replaying the scripted phase.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Actor;

import java.util.Comparator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twodoors")
public final class Stairway {
    public static final double SOURCE_HEIGHT = 4.208829187671654D;
    public static final int ATTACK_CLOCK = 2440;
    public static final int NIGHT_AFTER_ATTACK = 780;
    public static final int REACTION_END = 40;
    public static final double DOOR_RADIUS = 6.0D;
    public static final double PUSH_RADIUS = 8.0D;
    public static final double CHASE_SPEED = 2.97D;
    public static final int DESCENT_START = 117;
    public static final int DESCENT_END = 548;
    public static final int DEPARTURE_AFTER_ATTACK = 819;
    public static final String DEPARTED = "sky_guardian_departed";
    public static final String PURSUIT_STARTED = "sky_guardian_hunting";
    private static final String ATTACK = "twodoors_sky_attack";
    private static final String APPEARANCE = "sky_city.humanoide_blanco.1";

    public static boolean isGuardian(Actor entity) { return entity.getSlot().equals("humanoide_blanco") && entity.m_9236_().m_46472_().equals(Stage.SKY_CITY.dimension()); }
    public static boolean scripted(int ticks) { return ticks <= REACTION_END; }
    public static boolean pursuing(Actor entity) { return isGuardian(entity) && entity.getSkyTicks() > REACTION_END; }
    /**
     * The switch falls at ATTACK_CLOCK + NIGHT_AFTER_ATTACK = 3220: a clock of 3219 gives 6000,
     * and 3220 or later gives 18000.
     */
    public static long dayTimeFor(long sceneClock) { return sceneClock < ATTACK_CLOCK + NIGHT_AFTER_ATTACK ? 6000L : 18000L; }
    /**
     * Only x depends on the pose. With cellX 0, descending gives 1 - 0.458532 - 1.0625 =
     * -0.521032, and the non-descending pose gives -0.739782.
     */
    public static Vec3 seat(Party group, boolean descending) { return new Vec3(group.cellX() + 1 - 0.458532D - (descending ? 1.0625D : 1.28125D), 189.263527D, group.cellZ() + 33); }
    public static Vec3 exit(Party group) { return Vec3.m_82539_(Rooms.exit(Stage.SKY_CITY).m_7918_(group.cellX(), 64, group.cellZ())); }
    public static double poseYOffset(int ticks) { return ticks < 27 ? -2.78125D : -2.53125D; }
    public static float facing(boolean descending) { return descending ? 180.0F : 0.0F; }

    /**
     * Setting the rotation fields to the same yaw keeps body and head aligned with the seat's
     * facing.
     */
    private static void hold(Actor entity, Party group, boolean descending) {
        entity.m_146884_(seat(group, descending));
        float yaw = facing(descending);
        entity.m_146922_(yaw);
        entity.f_20886_ = yaw;
        entity.f_20885_ = yaw;
        entity.f_20884_ = yaw;
        entity.f_20883_ = yaw;
    }

    /**
     * Reads the current time only once a sequence has started. It uses the same server-level clock
     * that update stores in skySequenceStarted.
     */
    public static long skyClock(Party party) { return skyClock(party, party.skySequenceStarted == 0L ? 0L : Sessions.getServer().m_129783_().m_46467_()); }
    /**
     * A zero start means no sequence, giving 0. Otherwise the clock begins at ATTACK_CLOCK: start
     * 1000, now 1100 gives 2540. A now earlier than the start is clamped so the clock never goes
     * below ATTACK_CLOCK.
     */
    public static long skyClock(Party party, long now) { return party.skySequenceStarted == 0L ? 0L : ATTACK_CLOCK + Math.max(0L, now - party.skySequenceStarted); }
    /**
     * Acts only for a sky-city party in the sky-city level whose DEPARTED flag was present. It
     * swaps that flag for PURSUIT_STARTED and drops the guardian's appearance record, then flags
     * the Journey data as changed.
     */
    public static void restoreDeparted(net.minecraft.server.level.ServerLevel level, Party group) {
        if (!group.stage.equals(Stage.SKY_CITY.id) || !level.m_46472_().equals(Stage.SKY_CITY.dimension()) || !group.heard.remove(DEPARTED)) return;
        group.heard.add(PURSUIT_STARTED);
        group.appearances.remove(APPEARANCE);
        Journey.get(level.m_7654_()).m_77762_();
    }

    /**
     * Counts only a member who is not waiting in the lobby or previewing, who shares the
     * guardian's level and whose party is in the sky-city stage. The player itself must pass five
     * state checks.
     */
    public static boolean eligible(Actor entity, Party group, ServerPlayer player) { return player != null && player.m_6084_() && !player.m_213877_() && !player.m_7500_() && !player.m_5833_() && player.m_9236_() == entity.m_9236_() && group.stage.equals(Stage.SKY_CITY.id) && group.members.contains(player.m_20148_()) && !group.waitingInLobby.contains(player.m_20148_()) && !Sessions.isPreviewing(player.m_20148_()); }
    /**
     * Compares squared distances, so the limit is DOOR_RADIUS squared, i.e. 36.
     */
    public static boolean nearExit(Actor entity, Party group, ServerPlayer player) { return eligible(entity, group, player) && player.m_20182_().m_82557_(exit(group)) <= DOOR_RADIUS * DOOR_RADIUS; }

    /**
     * Returns false only for non-guardians. A guardian whose party is missing still returns true
     * but is not updated.
     */
    public static boolean tick(Actor entity) {
        if (!isGuardian(entity)) return false;
        Party group = Journey.get(entity.m_20194_()).parties.get(entity.getParty());
        if (group == null) return true;
        ServerPlayer player = Sessions.closestMember(entity, entity.getParty(), 256.0D);
        // Before the attack starts, an eligible member standing near the exit takes priority, the
        // closest to the guardian winning. Otherwise the closest member within 256 stays the
        // target, and it may be null.
        if (!entity.getPersistentData().m_128441_(ATTACK)) player = Sessions.members(group).stream()
                .filter(person -> nearExit(entity, group, person))
                .min(java.util.Comparator.comparingDouble(entity::m_20280_))
                .orElse(player);
        update(entity, group, player, entity.m_9236_().m_46467_());
        return true;
    }

    public static void update(Actor entity, Party group, ServerPlayer player, long now) {
        CompoundTag data = entity.getPersistentData();
        // A DEPARTED flag is turned into PURSUIT_STARTED here too, so a returning guardian resumes
        // the chase.
        if (group.heard.remove(DEPARTED)) {
            group.heard.add(PURSUIT_STARTED);
            Journey.get(entity.m_20194_()).m_77762_();
        }
        // Backdating the timestamp by REACTION_END + 1 makes elapsed 41 on this call, skipping the
        // scripted phase straight into pursuit.
        if (!data.m_128441_(ATTACK) && group.heard.contains(PURSUIT_STARTED)) data.m_128356_(ATTACK, now - REACTION_END - 1L);
        if (!data.m_128441_(ATTACK)) {
            entity.m_21573_().m_26573_();
            entity.m_6710_(null);
            entity.m_20242_(true);
            entity.m_6842_(false);
            entity.m_20256_(Vec3.f_82478_);
            // -1 marks the waiting phase, so scripted and pursuing both read it as not yet
            // started.
            entity.setSkyTicks(-1);
            hold(entity, group, false);
            if (nearExit(entity, group, player)) {
                data.m_128356_(ATTACK, now);
                group.heard.add(PURSUIT_STARTED);
                entity.setSkyTicks(0);
                // The party clock is stamped with the server-level time that skyClock reads, which
                // can differ from the now passed in.
                group.skySequenceStarted = entity.m_20194_().m_129783_().m_46467_();
                Journey.get(entity.m_20194_()).m_77762_();
            }
            return;
        }
        // Clamped so a timestamp ahead of now counts as zero. The cast below is capped to avoid
        // int overflow.
        long elapsed = Math.max(0L, now - data.m_128454_(ATTACK));
        entity.setSkyTicks((int) Math.min(Integer.MAX_VALUE, elapsed));
        entity.m_6842_(false);
        if (elapsed <= REACTION_END) {
            entity.m_21573_().m_26573_();
            entity.m_20242_(true);
            entity.m_20256_(Vec3.f_82478_);
            // The seat and facing switch to the descending pose at tick 27, matching the offset
            // change in poseYOffset.
            hold(entity, group, elapsed >= 27L);
            // The stored flag makes the strike fire once, at the first update with elapsed 31 or
            // more, even if ticks are skipped.
            if (elapsed >= 31L && !data.m_128471_("twodoors_sky_struck")) {
                data.m_128379_("twodoors_sky_struck", true);
                entity.m_6674_(InteractionHand.MAIN_HAND);
                // A squared distance under 64 means within 8 blocks. The player must also be
                // visible to the guardian.
                if (eligible(entity, group, player) && entity.m_20280_(player) < 64.0D && entity.m_142582_(player)) {
                    // Horizontal direction from guardian to player, normalized to length 1.35,
                    // plus 0.38 upward.
                    Vec3 push = player.m_20182_().m_82546_(entity.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D).m_82541_().m_82490_(1.35D).m_82520_(0.0D, 0.38D, 0.0D);
                    player.m_20256_(push);
                    player.f_19864_ = true;
                    // The deadline of 400 ticks ahead lets landing cancel the fall damage from
                    // this knockback.
                    player.getPersistentData().m_128356_("twodoors_sky_fall_until", now + 400L);
                    entity.m_9236_().m_5594_(null, entity.m_20183_(), SoundEvents.f_12316_, net.minecraft.sounds.SoundSource.HOSTILE, 1.0F, 1.0F);
                }
            }
            return;
        }
        entity.m_21557_(false);
        entity.m_20242_(false);
        entity.f_19794_ = false;
        entity.f_19789_ = 0.0F;
        AttributeInstance range = entity.m_21051_(Attributes.f_22277_);
        // Raises the attribute to at least 192 and never lowers a larger value.
        if (range != null && range.m_22115_() < 192.0D) range.m_22100_(192.0D);
        if (!eligible(entity, group, player)) {
            entity.m_6710_(null);
            entity.m_21573_().m_26573_();
            return;
        }
        boolean changed = entity.m_5448_() != player;
        entity.m_6710_(player);
        entity.m_21563_().m_24960_(player, 30.0F, 30.0F);
        // Re-paths when the target changes, on the first chase, or once 8 or more ticks have
        // passed since the last path.
        if (changed || !data.m_128441_("twodoors_sky_path_at") || now - data.m_128454_("twodoors_sky_path_at") >= 8L) {
            data.m_128356_("twodoors_sky_path_at", now);
            entity.m_21573_().m_5624_(player, CHASE_SPEED);
        }
        // Hits at most once per 40 ticks, only within 3 blocks (squared distance under 9) and in
        // sight, for 3 damage.
        if ((!data.m_128441_("twodoors_sky_hit_at") || now - data.m_128454_("twodoors_sky_hit_at") >= 40L) && entity.m_20280_(player) < 9.0D && entity.m_142582_(player)) {
            data.m_128356_("twodoors_sky_hit_at", now);
            entity.m_6674_(InteractionHand.MAIN_HAND);
            player.m_6469_(entity.m_269291_().m_269333_(entity), 3.0F);
        }
    }

    @SubscribeEvent
    public static void landing(LivingFallEvent event) {
        // Cancels only in the sky-city level while the stored deadline is at or after the current
        // level time. The deadline is then removed, so one cancel uses it up.
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.m_9236_().m_46472_().equals(Stage.SKY_CITY.dimension()) || player.getPersistentData().m_128454_("twodoors_sky_fall_until") < player.m_9236_().m_46467_()) return;
        event.setCanceled(true);
        player.getPersistentData().m_128473_("twodoors_sky_fall_until");
    }

    private Stairway() {}
}
