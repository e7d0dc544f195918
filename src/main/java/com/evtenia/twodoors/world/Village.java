/*
 * Drives the two village creature slots in the backroom village; tick returns false for other
 * actors and true once it has handled one. Actors left from an older map revision are removed, and
 * Monster actors are handed to Monster.update. The rest idle until canStart passes, then chase and
 * strike the closest party member.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Actor;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

public final class Village {
    public static boolean isActor(Actor actor) {
        return actor.m_9236_().m_46472_().equals(Stage.BACKROOM_VILLAGE.dimension())
                && (actor.getSlot().equals("criatura_morada") || actor.getSlot().equals("criatura_aldea"));
    }

    /**
     * Every check must pass: the target is in the actor's party, shares its level and is not
     * previewing. It must also pass the 36.0 distance bound and the remaining entity checks.
     */
    public static boolean canStart(Actor actor, Party party, ServerPlayer target) {
        return party != null && target != null && party.id.equals(actor.getParty())
                && party.members.contains(target.m_20148_()) && target.m_6084_()
                && !target.m_7500_() && !target.m_5833_()
                && !Sessions.isPreviewing(target.m_20148_())
                && target.m_9236_() == actor.m_9236_()
                && actor.m_20280_(target) <= 36.0d && actor.m_142582_(target);
    }

    public static boolean tick(Actor actor) {
        if (!isActor(actor)) return false;
        ServerPlayer target = Sessions.closestMember(actor, actor.getParty(), 64.0d);
        CompoundTag tag = actor.getPersistentData();
        boolean active = tag.m_128471_("twodoors_village_active");
        Party party = Journey.get(actor.m_20194_()).parties.get(actor.getParty());
        // A revision stored on the actor that differs from the builder's current one marks the
        // actor as left over from an older map.
        if (party != null && Blocks.originalMap(party)
                && !Builder.revision(Stage.BACKROOM_VILLAGE)
                .equals(tag.m_128461_("twodoors_map_revision"))) {
            party.appearances.remove(tag.m_128461_("twodoors_appearance"));
            actor.m_146870_();
            Journey.get(actor.m_20194_()).m_77762_();
            return true;
        }
        if (party != null && Blocks.originalMap(party) && Monster.isActor(actor)) {
            Monster.update(actor, party, Sessions.members(party));
            return true;
        }
        // The persisted flag is never cleared here, so chasing resumes whenever a target exists.
        if (!active && canStart(actor, party, target)) {
            active = true;
            tag.m_128379_("twodoors_village_active", true);
        }
        if (active && target != null) {
            actor.m_21563_().m_24960_(target, 35.0f, 35.0f);
            // The path is refreshed every 10 ticks, at 0.85 speed for criatura_morada and 1.0
            // otherwise.
            if (actor.f_19797_ % 10 == 0) actor.m_21573_().m_5624_(target,
                    actor.getSlot().equals("criatura_morada") ? 0.85d : 1.0d);
            // Every 30 ticks, inside the 2.8 bound and in sight, the actor swings and deals 3.0
            // damage.
            if (actor.f_19797_ % 30 == 0 && actor.m_20280_(target) < 2.8d
                    && actor.m_142582_(target)) {
                actor.m_6674_(InteractionHand.MAIN_HAND);
                target.m_6469_(actor.m_269291_().m_269333_(actor), 3.0f);
            }
            return true;
        }
        // With no active chase or no target, navigation is stopped.
        actor.m_21573_().m_26573_();
        return true;
    }

    private Village() {}
}
