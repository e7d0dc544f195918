/*
 * Scripts the carnival actor. The actor waits at the fair motion's first frame until a party
 * member who qualifies comes close. It then plays Motion.fair for 430 ticks and is finally dropped
 * to the ground and released to normal movement. Progress is an age counter in the actor's
 * persistent tag: -1 while waiting, counting up to PURSUIT and then holding there. Tick applies
 * the scale, position, yaw and flags for that age on every call.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Actor;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class Carnival {
    public static final int LANDING = 389;
    public static final int PURSUIT = 430;
    public static final float SCALE = 2.1374009F;
    public static final String AGE = "twodoors_carnival_age";
    /**
     * The fair motion's frame 0 raised by 1.4375, the same lift tick applies to every frame, so
     * the waiting spot matches the motion's starting pose.
     */
    public static final Vec3 ANCHOR = Motion.fair(0).position().m_82520_(0, 1.4375, 0);

    public static boolean isActor(Actor actor) {
        return actor.getSlot().equals("apendices_azules")
                && actor.m_9236_().m_46472_().equals(Stage.CARNIVAL.dimension());
    }

    /** Whether this player can start the carnival actor's motion. */
    public static boolean canStart(Actor actor, Party party, ServerPlayer player) {
        // The null checks come first, so a missing party or no nearby member just yields false.
        // The player must also be beyond cellZ + 37 and within 10 blocks, with the distance
        // compared squared.
        return party != null && player != null && party.id.equals(actor.getParty())
                && party.stage.equals(Stage.CARNIVAL.id)
                && party.members.contains(player.m_20148_())
                && player.m_9236_() == actor.m_9236_() && player.m_6084_()
                && !player.m_7500_() && !player.m_5833_()
                && !Sessions.isPreviewing(player.m_20148_())
                && player.m_20189_() > party.cellZ() + 37
                && actor.m_20280_(player) < 10 * 10 && actor.m_142582_(player);
    }

    /**
     * Returns false for other actors and after release at PURSUIT; it returns true while
     * scripting, and also when the actor's party cannot be found.
     */
    public static boolean tick(Actor actor) {
        if (!isActor(actor)) return false;
        Party party = Journey.get(actor.m_20194_()).parties.get(actor.getParty());
        if (party == null) return true;
        CompoundTag tag = actor.getPersistentData();
        // With no stored age, a set "twodoors_carnival_active" flag skips straight to PURSUIT;
        // otherwise the actor starts in the waiting state (-1).
        int age = tag.m_128441_(AGE) ? tag.m_128451_(AGE)
                : tag.m_128471_("twodoors_carnival_active") ? PURSUIT : -1;
        if (age < 0) {
            // While waiting, the actor is kept at the anchor offset by the party cell and starts
            // only if the closest member within 24 blocks passes canStart.
            actor.m_146884_(ANCHOR.m_82520_(party.cellX(), 0, party.cellZ()));
            ServerPlayer player = Sessions.closestMember(actor, party.id, 24.0);
            if (canStart(actor, party, player)) age = 0;
        } else if (age < PURSUIT) age++;
        tag.m_128405_(AGE, age);
        actor.setSkyTicks(age);
        // The actor is reconfigured only when its scale drifts by more than 0.0001 or its
        // behaviour is not 1.
        if (Math.abs(actor.getVisualScale() - SCALE) > 0.0001 || actor.getBehavior() != 1) {
            actor.configure("apendices_azules", party.id, SCALE, 1, 0);
        }
        if (age >= PURSUIT) {
            // The grounded flag makes the drop to y 65 happen once; later ticks only keep the
            // released flags set.
            if (!tag.m_128471_("twodoors_carnival_grounded")) {
                actor.m_6034_(actor.m_20185_(), 65.0, actor.m_20189_());
                tag.m_128379_("twodoors_carnival_grounded", true);
            }
            actor.m_21557_(false);
            actor.m_20242_(false);
            actor.f_19794_ = false;
            actor.m_6842_(false);
            return false;
        }
        // A still-waiting actor (age -1) reaches this line and plays frame 0, which matches
        // ANCHOR's placement.
        Motion.Pose pose = Motion.fair(Math.max(0, age));
        actor.m_146884_(pose.position().m_82520_(party.cellX(), 1.4375, party.cellZ()));
        actor.m_146922_(pose.yaw());
        actor.f_20886_ = actor.f_20885_ = actor.f_20884_ = actor.f_20883_ = pose.yaw();
        actor.m_6842_(!pose.visible());
        actor.m_21557_(true);
        actor.m_20242_(true);
        actor.f_19794_ = true;
        actor.m_21573_().m_26573_();
        actor.m_20256_(Vec3.f_82478_);
        return true;
    }

    private Carnival() {}
}
