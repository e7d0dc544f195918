/*
 * Moves the Red Face actor along a fixed straight path while pinning its facing, driven by world
 * time since the party's redFaceStarted. tick runs per actor tick, starts the clock through
 * beginViewing if the party is in Red Face and none is set, clamps elapsed ticks to 0..END and
 * places the actor through position.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Actor;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** The Red Face choreography. */
public final class Red {

  public static final float FACING = 176.67989f;
  public static final int END = 80;

  private Red() {}

  public static boolean isFace(Actor a) {
    return a.getSlot().equals("cara_roja")
        && a.m_9236_().m_46472_().equals(Stage.RED_FACE.dimension());
  }

  /**
   * f = (ticks + 19) / 97 clamped to 0..1, so 0 ticks gives about 0.196 and 78 ticks or more
   * reaches 1. The local x and z are rotated by about 4.68 degrees, then rotated z runs along
   * negative world X and rotated x along world Z from the cell offsets.
   */
  public static Vec3 position(Party p, float ticks) {
    double f = Math.max(0.0, Math.min(1.0, (ticks + 19.0f) / 97.0));
    double x = 3.5 + -15.5625 * f;
    double y = -1.59375 + -0.1875 * f;
    double z = -0.21875 + 0.59375 * f;
    double a = Math.toRadians(4.679888725280762);
    double rx = x * Math.cos(a) - z * Math.sin(a);
    double rz = x * Math.sin(a) + z * Math.cos(a);
    return new Vec3(
        p.cellX() + 0.12320520600075 - rz, 65.04279209908948 + y, p.cellZ() + 13 + rx);
  }

  public static void prepare(Actor a, Party p) {
    a.m_20242_(true);
    a.m_146884_(position(p, 0f));
    face(a);
    a.setSkyTicks(-1);
    if (p.stage.equals(Stage.RED_FACE.id) && p.redFaceStarted < 0) {
      beginViewing((ServerLevel) a.m_9236_(), p);
    }
  }

  public static void beginViewing(ServerLevel level, Party p) {
    if (!level.m_46472_().equals(Stage.RED_FACE.dimension())) {
      return;
    }
    long now = level.m_7654_().m_129783_().m_46467_();
    // Restarts when unset or more than END ticks old, so returning after the performance ended
    // replays it from zero.
    if (p.redFaceStarted < 0 || now - p.redFaceStarted > END) {
      p.redFaceStarted = now;
      Journey.get(level.m_7654_()).m_77762_();
    }
  }

  /**
   * Returns false for any actor that is not the Red Face in its dimension; true means this method
   * handled the tick.
   */
  public static boolean tick(Actor a) {
    if (!isFace(a)) {
      return false;
    }
    Party p = Journey.get(a.m_20194_()).parties.get(a.getParty());
    if (p == null) {
      // An actor whose party is missing is still claimed as handled but left unmoved.
      return true;
    }
    a.m_21573_().m_26573_();
    a.m_20256_(Vec3.f_82478_);
    a.m_20242_(true);
    a.f_19789_ = 0f;
    if (p.stage.equals(Stage.RED_FACE.id) && p.redFaceStarted < 0) {
      beginViewing((ServerLevel) a.m_9236_(), p);
    }
    // Clock is -1 before viewing starts; position then uses 0.
    int clock =
        p.redFaceStarted >= 0
            ? (int)
                Math.max(0, Math.min(END, a.m_20194_().m_129783_().m_46467_() - p.redFaceStarted))
            : -1;
    a.setSkyTicks(clock);
    a.m_146884_(position(p, Math.max(0, clock)));
    face(a);
    return true;
  }

  private static void face(Actor a) {
    a.m_146922_(FACING);
    a.f_20886_ = FACING;
    a.f_20885_ = FACING;
    a.f_20884_ = FACING;
    a.f_20883_ = FACING;
  }
}
