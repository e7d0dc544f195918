/*
 * Holds the humanoide_palido actor still in the watcher passage: each tick it stops navigation,
 * zeroes motion, sets m_20242_ and forces every yaw field to 180. It returns false for any other
 * actor. With no party found, the position is left as is but the rest still runs.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Actor;

import net.minecraft.world.phys.Vec3;

public final class Watcher {
    public static boolean isWatcher(Actor actor) {
        return actor.getSlot().equals("humanoide_palido")
                && actor.m_9236_().m_46472_().equals(Stage.WATCHER_PASSAGE.dimension());
    }

    public static boolean tick(Actor actor) {
        if (!isWatcher(actor)) return false;
        Party party = Journey.get(actor.m_20194_()).parties.get(actor.getParty());
        if (party != null) actor.m_6034_(
                party.cellX() + 0.5d, 65.0d, party.cellZ() + 3.5d);
        actor.m_21573_().m_26573_();
        actor.m_20256_(Vec3.f_82478_);
        actor.m_20242_(true);
        actor.m_146922_(180.0f);
        actor.f_20886_ = 180.0f;
        actor.f_20885_ = 180.0f;
        actor.f_20884_ = 180.0f;
        actor.f_20883_ = 180.0f;
        return true;
    }

    private Watcher() {}
}
