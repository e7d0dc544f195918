/*
 * Times the final void outro by ticks elapsed since the party's outro start. The host plays its
 * freedom clip from tick 520 and is removed at 1666, while the keeper runs from 1600 and is
 * removed at 1740. apply pins both entities to poses from Escape on each call. saveKeeper and
 * restoreKeeper carry the keeper's progress through saves as ticks past 1600.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Actor;
import com.evtenia.twodoors.entity.Doorman;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Outro {
  private Outro() {}

  public static final String FREEDOM = "story_final_freedom_native";
  public static long speechStart() {
    double first = Dialogue.firstSourceSeconds("final_void");
    // The start follows the void dialogue's first source time: 3050.79 gives 661 and 3055.79 gives
    // 761. Anything that would fall under 520 is raised to 520, and a non-finite time uses 661.
    return Math.max(520, Double.isFinite(first) ? Math.round(661.0 + (first - 3050.79) * 20.0) : 661);
  }

  public static boolean isKeeper(Actor actor) {
    return actor.getSlot().equals("white_giant")
        && actor.m_9236_().m_46472_().equals(Level.f_46428_)
        && actor.isFinalOutroKeeper();
  }

  private static int keeperTicks(long elapsed) {
    // Elapsed minus 1600, held in 0..150: 1650 gives 50, and 1800 gives 150.
    return (int) Math.min(150, Math.max(0, elapsed - 1_600));
  }

  public static void saveKeeper(Actor actor, CompoundTag tag) {
    tag.m_128379_("FinalOutroKeeper", actor.isFinalOutroKeeper());
    if (actor.isFinalOutroKeeper())
      tag.m_128405_("OutroKeeperTicks", keeperTicks(1_600 + actor.getSkyTicks()));
  }

  public static void restoreKeeper(Actor actor, CompoundTag tag) {
    actor.setFinalOutroKeeper(tag.m_128471_("FinalOutroKeeper"));
    if (actor.isFinalOutroKeeper()) {
      actor.setSkyTicks(keeperTicks(1_600 + tag.m_128451_("OutroKeeperTicks")));
    } else {
      // Recovery for actors saved without a FinalOutroKeeper tag; tagged actors
      // never consult journey/party state.
      actor.setSkyTicks(-1);
      // Recovery runs only when the key is absent and the actor has a server and a party. The
      // actor must also be a white_giant in Level.f_46428_.
      if (tag.m_128441_("FinalOutroKeeper") || actor.m_20194_() == null
          || actor.getParty() == null || !actor.getSlot().equals("white_giant")
          || !actor.m_9236_().m_46472_().equals(Level.f_46428_)) return;
      var party = Journey.get(actor.m_20194_()).parties.get(actor.getParty());
      if (party == null || party.outroStarted <= 0
          || !party.stage.equals(Stage.FINAL_VOID.id)
          || !party.heard.contains("outro:white_giant")) return;
      // The actor must also stand within 20 blocks of the saved outro point horizontally, and
      // between 8 below and 16 above it.
      if (!new AABB(party.outroX - 20, party.outroY - 8, party.outroZ - 20,
          party.outroX + 20, party.outroY + 16, party.outroZ + 20)
          .m_82390_(actor.m_20182_())) return;
      // A finished party counts as 1668 elapsed ticks, giving keeper ticks 68. Otherwise the time
      // comes from the level's game time. Before 1600 the actor stays unmarked with sky ticks -1.
      long elapsed = party.finished ? 1_668 : actor.m_20194_().m_129783_().m_46467_() - party.outroStarted;
      if (elapsed < 1_600) return;
      actor.setFinalOutroKeeper(true);
      actor.setSkyTicks(keeperTicks(elapsed));
    }
  }

  public static void apply(Party party, Doorman host, Actor keeper, long elapsed) {
    // Removal is checked before posing so a removed entity is not moved, and a finished party
    // removes both at once.
    if (host != null && (party.finished || elapsed >= 1_666)) {
      host.m_146870_();
      host = null;
    }
    if (keeper != null && (party.finished || elapsed >= 1_740)) {
      keeper.m_146870_();
      keeper = null;
    }
    if (host != null) {
      host.m_21557_(true);
      host.m_20242_(true);
      host.m_21573_().m_26573_();
      host.m_20256_(Vec3.f_82478_);
      host.setStoryClip(Outro.FREEDOM);
      // Scene ticks count from elapsed 520 and stop at 1148, the value reached at 1668.
      host.setSceneTicks((int) Math.min(1_148, Math.max(0, elapsed - 520)));
      host.setSceneScale(Escape.HOST_SCALE / 1.5750449F);
      host.setHatForm(false);
      host.m_6842_(false);
      host.setGesture(0);
      var pose = Escape.host(elapsed);
      host.m_146884_(Escape.world(party, pose.position()));
      face(host, pose.yaw());
    }
    // The keeper is posed only from 1600, and before that it is left as it is.
    if (keeper != null && elapsed >= 1_600) {
      keeper.setFinalOutroKeeper(true);
      keeper.setSkyTicks(keeperTicks(elapsed));
      keeper.m_21557_(true);
      keeper.m_20242_(true);
      keeper.m_21573_().m_26573_();
      keeper.m_20256_(Vec3.f_82478_);
      var pose = Escape.keeper(elapsed);
      keeper.m_146884_(Escape.world(party, pose.position()));
      face(keeper, pose.yaw());
    }
  }

  private static void face(LivingEntity actor, float yaw) {
    actor.m_146922_(yaw);
    actor.f_20884_ = yaw;
    actor.f_20883_ = yaw;
    actor.f_20886_ = yaw;
    actor.f_20885_ = yaw;
    // f_19789_ is reset to 0 as well as the five yaw fields.
    actor.f_19789_ = 0.0F;
  }
}
