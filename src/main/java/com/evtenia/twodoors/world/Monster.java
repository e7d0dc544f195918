/*
 * Runs a scripted village creature as a per-tick state machine whose phase and clock live in the
 * actor's persistent data. update is the driver: it calls prepare, which only sets up an actor
 * that has no phase yet, then filters players through eligible and advances one phase per call.
 * shotgun breaks into the sequence by forcing FALL. Every state change goes through state, which
 * mirrors phase and clock into the actor's sky-tick value, and clip and clipTime read only that
 * value to pick an animation clip and frame.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.entity.Actor;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

public final class Monster {
  public static final String PHASE = "twodoors_village_phase";
  public static final String CLOCK = "twodoors_village_clock";
  public static final String NOTICE_AUDIO = "twodoors_village_notice_audio";
  /**
   * The numbering matters because shotgun treats phases below LAIR as not yet shootable and FALL
   * or higher as already down.
   */
  public static final int WAIT_SIGHTING = 0;
  public static final int SIGHTING = 1;
  public static final int HIDDEN = 2;
  public static final int LAIR = 3;
  public static final int NOTICE = 4;
  public static final int CHASE = 5;
  public static final int FALL = 6;
  public static final int CORPSE = 7;

  private Monster() {}

  public static boolean isActor(Actor actor) {
    return actor.getSlot().equals("criatura_morada")
        && actor.m_9236_().m_46472_().equals(Stage.BACKROOM_VILLAGE.dimension());
  }

  public static int phase(Actor actor) {
    return actor.getPersistentData().m_128451_(PHASE);
  }

  public static int clock(Actor actor) {
    return actor.getPersistentData().m_128451_(CLOCK);
  }

  /**
   * Sky ticks equal 4000 only in CHASE, so this is false just while chasing.
   */
  public static boolean stationary(Actor actor) {
    return isActor(actor) && actor.getSkyTicks() != 4_000;
  }

  /**
   * 5015 is FALL's code at clock 15, and CORPSE's 6000 also passes.
   */
  public static boolean fallen(Actor actor) {
    return isActor(actor) && actor.getSkyTicks() >= 5_015;
  }

  /**
   * 5007 is reached seven ticks into FALL.
   */
  public static boolean bloodVisible(Actor actor) {
    return isActor(actor)
        && actor.hasVillageShotMarks()
        && actor.getSkyTicks() >= 5_007
        && !actor.m_20145_();
  }

  /**
   * Writing the tags and then syncing keeps the sky-tick code in step with every phase change.
   */
  private static void state(Actor actor, int phase, int clock) {
    actor.getPersistentData().m_128405_(PHASE, phase);
    actor.getPersistentData().m_128405_(CLOCK, clock);
    sync(actor);
  }

  private static void sync(Actor actor) {
    // Codes fall in separate ranges so one int carries both phase and clock: NOTICE at clock 12
    // gives 3012, and FALL at clock 40 gives 5040. Any unlisted phase, including CORPSE, gives
    // 6000.
    int code =
        switch (phase(actor)) {
          case WAIT_SIGHTING -> -1;
          case SIGHTING -> clock(actor);
          case HIDDEN -> 1_000;
          case LAIR -> 2_000;
          case NOTICE -> 3_000 + clock(actor);
          case CHASE -> 4_000;
          case FALL -> 5_000 + clock(actor);
          default -> 6_000;
        };
    actor.setSkyTicks(code);
  }

  /**
   * The same yaw goes into the main rotation and four more fields, so none of them is left at an
   * older angle.
   */
  private static void facing(Actor actor, float yaw) {
    actor.m_146922_(yaw);
    actor.f_20886_ = yaw;
    actor.f_20885_ = yaw;
    actor.f_20884_ = yaw;
    actor.f_20883_ = yaw;
  }

  /**
   * Pose positions are relative to the party cell, so the cell X and Z are added and Y is kept.
   */
  private static void place(Actor actor, Party party, Creature.Pose pose) {
    actor.m_146884_(pose.position().m_82520_(party.cellX(), 0.0, party.cellZ()));
    facing(actor, pose.yaw());
  }

  private static void freeze(Actor actor) {
    actor.m_21573_().m_26573_();
    actor.m_21557_(true);
    actor.m_20242_(true);
    actor.f_19794_ = false;
    actor.m_20256_(Vec3.f_82478_);
  }

  /**
   * Sets up only once, because an actor that already has a PHASE tag is left alone. fresh starts
   * the sighting hidden at its first pose. Otherwise the twodoors_village_active flag, set when a
   * chase began, resumes CHASE in place, and anything else is pinned at the lair.
   */
  public static void prepare(Actor actor, Party party, boolean fresh) {
    if (!isActor(actor) || actor.getPersistentData().m_128441_(PHASE)) return;
    boolean chasing = actor.getPersistentData().m_128471_("twodoors_village_active");
    state(actor, fresh ? WAIT_SIGHTING : chasing ? CHASE : LAIR, 0);
    if (fresh) {
      place(actor, party, Creature.sighting(0));
      actor.m_6842_(true);
      freeze(actor);
    } else if (!chasing) {
      place(actor, party, Creature.lair());
      freeze(actor);
    }
  }

  /**
   * A player counts only if they are in this actor's party, the party is on the village stage, and
   * the player shares the actor's level and passes the alive, mode and preview checks.
   */
  public static boolean eligible(Actor actor, Party party, ServerPlayer player) {
    return party != null
        && player != null
        && party.id.equals(actor.getParty())
        && party.stage.equals(Stage.BACKROOM_VILLAGE.id)
        && party.members.contains(player.m_20148_())
        && player.m_9236_() == actor.m_9236_()
        && player.m_6084_()
        && !player.m_7500_()
        && !player.m_5833_()
        && !Sessions.isPreviewing(player.m_20148_());
  }

  /**
   * Beyond eligibility, the player must have Z at least cellZ + 6 and be within 196.0 (14 squared)
   * by m_20280_, and must pass m_142582_. The player must also face the creature: the dot product
   * of the view vector with the unit vector to the actor's box centre must exceed 0.3.
   */
  public static boolean canSeeCrossing(Actor actor, Party party, ServerPlayer player) {
    return eligible(actor, party, player)
        && !(player.m_20189_() < party.cellZ() + 6)
        && !(actor.m_20280_(player) > 196.0)
        && actor.m_142582_(player)
        && player.m_20154_()
                .m_82526_(actor.m_20191_().m_82399_().m_82546_(player.m_146892_()).m_82541_())
            > 0.3;
  }

  /**
   * True once a player's X is below cellX - 16 and their Z is below cellZ + 12.
   */
  private static boolean nextRoom(Party party, ServerPlayer player) {
    return player.m_20185_() < party.cellX() - 16 && player.m_20189_() < party.cellZ() + 12;
  }

  public static void update(Actor actor, Party party, List<ServerPlayer> players) {
    // prepare with fresh false covers an actor loaded without tags, and sync rewrites the code
    // every tick even when nothing changes.
    prepare(actor, party, false);
    sync(actor);
    var members = players.stream().filter(player -> eligible(actor, party, player)).toList();
    // With no eligible player, the creature halts navigation and keeps its phase and clock.
    if (members.isEmpty()) {
      actor.m_21573_().m_26573_();
      sync(actor);
      return;
    }
    int phase = phase(actor);
    int age = clock(actor);
    // A player already in the next room skips the sighting and sends the creature to the lair, and
    // this test wins when both hold. Otherwise the first player who sees it crossing reveals it.
    if (phase == WAIT_SIGHTING) {
      freeze(actor);
      actor.m_6842_(true);
      if (members.stream().anyMatch(player -> nextRoom(party, player))) {
        place(actor, party, Creature.lair());
        actor.m_6842_(false);
        state(actor, LAIR, 0);
      } else if (members.stream().anyMatch(player -> canSeeCrossing(actor, party, player))) {
        actor.m_6842_(false);
        state(actor, SIGHTING, 0);
      }
      return;
    }
    if (phase == SIGHTING) {
      freeze(actor);
      // The sighting runs through clocks 0 to 30 before it hides.
      if (age >= 30) {
        actor.m_6842_(true);
        state(actor, HIDDEN, 0);
        return;
      }
      var pose = Creature.sighting(age + 1);
      var desired = pose.position().m_82520_(party.cellX(), 0.0, party.cellZ());
      actor.m_6478_(MoverType.SELF, desired.m_82546_(actor.m_20182_()));
      facing(actor, pose.yaw());
      // If the move ended more than 0.15 blocks (0.0225 squared) from the scripted point, the
      // sighting is cut short and the creature hides.
      if (actor.m_20182_().m_82557_(desired) > 0.0225) {
        actor.m_6842_(true);
        state(actor, HIDDEN, 0);
      } else state(actor, SIGHTING, age + 1);
      return;
    }
    if (phase == HIDDEN) {
      freeze(actor);
      actor.m_6842_(true);
      // It moves to the lair only when someone has reached the next room and nobody is within
      // 256.0 (16 squared) of it.
      if (members.stream().anyMatch(player -> nextRoom(party, player))
          && members.stream().noneMatch(player -> actor.m_20280_(player) < 256.0)) {
        place(actor, party, Creature.lair());
        actor.m_6842_(false);
        state(actor, LAIR, 0);
      }
      return;
    }
    if (phase == LAIR) {
      freeze(actor);
      actor.m_6842_(false);
      place(actor, party, Creature.lair());
      // The lair pose is re-applied every tick. The notice sound plays once per actor, guarded by
      // NOTICE_AUDIO, even if NOTICE is entered again.
      if (members.stream().anyMatch(player -> Village.canStart(actor, party, player))) {
        state(actor, NOTICE, 0);
        if (!actor.getPersistentData().m_128471_(NOTICE_AUDIO)) {
          actor.getPersistentData().m_128379_(NOTICE_AUDIO, true);
          actor.m_9236_().m_6263_(null, actor.m_20185_(), actor.m_20186_(), actor.m_20189_(), Doors.sound("village.notice"), SoundSource.HOSTILE, 1.0F, 1.0F);
        }
      }
      return;
    }
    if (phase == NOTICE) {
      freeze(actor);
      // NOTICE holds while clocks 0 to 72 advance, and clock 73 switches to CHASE. On that tick
      // control falls through into the CHASE block, with age still holding the NOTICE clock.
      if (age < 73) {
        state(actor, NOTICE, age + 1);
        return;
      }
      state(actor, CHASE, 0);
      actor.getPersistentData().m_128379_("twodoors_village_active", true);
    }
    // The phase is read again because the NOTICE branch may have just changed it.
    if (phase(actor) == CHASE) {
      actor.m_6842_(false);
      actor.m_21557_(false);
      actor.m_20242_(false);
      actor.f_19794_ = false;
      // orElseThrow cannot fail because members was checked to be non-empty.
      var target = members.stream().min(Comparator.comparingDouble(actor::m_20280_)).orElseThrow();
      actor.m_21563_().m_24960_(target, 35.0F, 35.0F);
      // Pathing is refreshed every 10 clock ticks. An attack for 3.0 is tried every 30 ticks, only
      // when m_20280_ to the target is below 2.8 and m_142582_ passes.
      if (age % 10 == 0) actor.m_21573_().m_5624_(target, 1.6);
      if (age % 30 == 0 && actor.m_20280_(target) < 2.8 && actor.m_142582_(target)) {
        actor.m_6674_(InteractionHand.MAIN_HAND);
        target.m_6469_(actor.m_269291_().m_269333_(actor), 3.0F);
      }
      state(actor, CHASE, age + 1);
      return;
    }
    // Only FALL, CORPSE and unknown phases reach this point, and each leaves the body frozen and
    // visible.
    freeze(actor);
    actor.m_6842_(false);
    if (phase == FALL) {
      if (age < 8) {
        var tag = actor.getPersistentData();
        // The saved recoil fades linearly over 8 ticks: age 0 moves by the full push, age 4 by
        // half and age 7 by one eighth.
        actor.m_6478_(MoverType.SELF, new Vec3(tag.m_128459_("twodoors_village_recoil_x"), 0.0, tag.m_128459_("twodoors_village_recoil_z")).m_82490_((8 - age) / 8.0));
      }
      // After clock 118 the creature becomes CORPSE with the clock left at 118, matching the frame
      // clipTime holds for code 6000.
      if (age < 118) state(actor, FALL, age + 1);
      else state(actor, CORPSE, age);
    }
  }

  /**
   * Returns false when the shot does not apply to this creature. True means the shot was handled,
   * even in a phase that ignores shots.
   */
  public static boolean shotgun(Actor actor, Party party, ServerPlayer player) {
    if (!isActor(actor)
        || !Blocks.originalMap(party)
        || !eligible(actor, party, player)
        || actor.m_20145_()) {
      return false;
    }
    prepare(actor, party, false);
    // WAIT_SIGHTING, SIGHTING and HIDDEN ignore the hit, as do FALL and CORPSE, so a body cannot
    // fall twice.
    if (phase(actor) < LAIR || phase(actor) >= FALL) return true;
    // The push is the horizontal unit vector from shooter to creature, scaled to 0.22. A shooter
    // directly at lower X gives (0.22, 0, 0).
    var push = actor.m_20182_().m_82546_(player.m_20182_()).m_82542_(1.0, 0.0, 1.0).m_82541_().m_82490_(0.22);
    // The marks come from Marks.matchesImpact, given the creature's cell-relative position and the
    // push.
    actor.setVillageShotMarks(
        Marks.matchesImpact(
        actor.m_20182_().m_82492_(party.cellX(), 0.0, party.cellZ()), push));
    actor.getPersistentData().m_128347_("twodoors_village_recoil_x", push.f_82479_);
    actor.getPersistentData().m_128347_("twodoors_village_recoil_z", push.f_82481_);
    state(actor, FALL, 0);
    freeze(actor);
    return true;
  }

  /**
   * The -1 of WAIT_SIGHTING, sighting clocks 0 to 30 and HIDDEN's 1000 all reach the last branch.
   */
  public static String clip(Actor actor) {
    int t = actor.getSkyTicks();
    return t >= 5_000 ? "story_village_fall"
        : t == 4_000 ? "story_village_run"
        : t >= 3_000 ? "story_village_notice"
        : t >= 2_000 ? "story_village_wait" : "story_village_run";
  }

  /**
   * Fall and notice play once and clamp at 118 and 73. Chase loops every 16 ticks and lair every
   * 80 on the entity's own tick count. Below 2000 the code is the time, so sighting clock 12 with
   * partial 0.5 gives 12.5, while -1 is raised to 0.
   */
  public static float clipTime(Actor actor, float partial) {
    int t = actor.getSkyTicks();
    return t >= 6_000 ? 118.0F
        : t >= 5_000 ? Math.min(118.0F, t - 5_000 + partial)
        : t == 4_000 ? (actor.f_19797_ + partial) % 16.0F
        : t >= 3_000 ? Math.min(73.0F, t - 3_000 + partial)
        : t >= 2_000 ? (actor.f_19797_ + partial) % 80.0F
        : Math.max(0, t) + partial;
  }
}
