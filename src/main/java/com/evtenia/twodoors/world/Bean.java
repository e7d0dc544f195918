/*
 * Pins a blue worm actor in the sunset field at a fixed offset from its party's cell, resting on
 * grass, with AI and gravity off and fixed facing. tick returns false for any other actor and true
 * otherwise, even when the party is missing.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Actor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public final class Bean {
    public static final float MODEL_LIFT = 0.3441F;

    public static boolean isBean(Actor actor) {
        return actor.getSlot().equals("blue_worm")
                && actor.m_9236_().m_46472_().equals(Stage.SUNSET_FIELD.dimension());
    }

    public static boolean tick(Actor actor) {
        if (!isBean(actor)) return false;
        var party = Journey.get(actor.m_20194_()).parties.get(actor.getParty());
        if (party == null) return true;

        var x = party.cellX() + 0.669522D;
        var z = party.cellZ() - 6.580015D;
        // Falls back to 64 when the scan from y 72 down to 56 finds no grass.
        var ground = 64;
        // Rest on the highest grass block in the scanned column.
        for (var y = 72; y >= 56; --y) if (actor.m_9236_().m_8055_(BlockPos.m_274561_(x, y, z))
                .m_60713_(net.minecraft.world.level.block.Blocks.f_50440_)) {
            ground = y;
            break;
        }

        // With AI and gravity off, navigation stopped and velocity zeroed, this placement alone
        // sets the worm's position each tick.
        actor.m_21557_(true);
        actor.m_20242_(true);
        actor.m_21573_().m_26573_();
        actor.m_20256_(Vec3.f_82478_);
        actor.m_6034_(x, ground + 1D, z);
        // Pitch and previous pitch are both -90 so nothing interpolates; yaw and all rotation
        // fields are 180.
        actor.m_146926_(-90F);
        actor.f_19860_ = -90F;
        actor.m_146922_(180F);
        actor.f_20886_ = actor.f_20885_ = actor.f_20884_ = actor.f_20883_ = 180F;
        return true;
    }

    private Bean() {}
}
