/*
 * Scripts four clown props: a hub head whose yaw and pitch follow a keyframe table, and a corridor
 * clown that retreats along an eased path. A lobby clown and a chair stack stay at fixed spots.
 * Both tables come from one bundled JSON resource. advance keeps each actor's age in persistent
 * data and moves it on while party members are present. updateHall calls advance, then places and
 * turns the hall, lobby and stack actors.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.evtenia.twodoors.entity.Actor;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Scripted clown motion for the hub and the clown corridor. */
public final class Clown {
  /**
   * HEAD rows hold yaw and pitch. For HALL, only the row count and the last row's four values are
   * read: the end offsets and the yaw.
   */
  private static final float[][] HEAD = read("head", 2);
  private static final float[][] HALL = read("hall", 4);
  public static final int HEAD_END = HEAD.length - 1;
  /**
   * Each actor's age is capped at its own end: HEAD_END for the head, LOBBY_END for the lobby
   * clown, and HALL_END for the hall clown and the chair stack.
   */
  public static final int HALL_END = 64;
  public static final int LOBBY_END = 241;
  public static final String AGE = "twodoors_clown_age";

  /**
   * The resource is opened and parsed again for each key. A missing file, missing key or short row
   * becomes an IllegalStateException during class initialisation.
   */
  private static float[][] read(String key, int width) {
    try (InputStream in =
        Clown.class.getResourceAsStream("/data/twodoors/scenes/clown_motion.json")) {
      JsonArray rows =
          JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
              .getAsJsonObject()
              .getAsJsonArray(key);
      float[][] result = new float[rows.size()][width];
      for (int i = 0; i < result.length; i++)
        for (int j = 0; j < width; j++)
          result[i][j] = rows.get(i).getAsJsonArray().get(j).getAsFloat();
      return result;
    } catch (Exception e) {
      throw new IllegalStateException("Unable to read clown performance", e);
    }
  }

  /**
   * Bounded by the table length, so age 1.5 blends rows 1 and 2 equally and the last row pairs
   * with itself.
   */
  private static float sample(float[][] frames, float age, int component) {
    float clamped = Mth.m_14036_(age, 0, frames.length - 1);
    int i = (int) clamped;
    return Mth.m_14179_(
        clamped - i, frames[i][component], frames[Math.min(i + 1, frames.length - 1)][component]);
  }

  public static boolean isHead(Actor actor) {
    return actor.getSlot().equals("cabeza_payaso")
        && actor.m_9236_().m_46472_().equals(Stage.HUB.dimension());
  }

  public static boolean isHall(Actor actor) {
    return actor.getSlot().equals("clown")
        && actor.m_9236_().m_46472_().equals(Stage.CLOWN_CORRIDOR.dimension());
  }

  public static boolean isLobby(Actor actor) {
    return actor.getSlot().equals("clown")
        && actor.m_9236_().m_46472_().equals(Stage.HUB.dimension());
  }

  public static boolean isStack(Actor actor) {
    return actor.getSlot().equals("chair_stack")
        && actor.m_9236_().m_46472_().equals(Stage.HUB.dimension());
  }

  public static boolean isStationary(Actor actor) {
    return isHall(actor) || isLobby(actor) || isStack(actor);
  }

  public static float headYaw(float age) {
    return sample(HEAD, age, 0);
  }

  public static float headPitch(float age) {
    return sample(HEAD, age, 1);
  }

  public static Vec3 headPosition(Party p) {
    return new Vec3(p.cellX() - 1.274765, 64.3125, p.cellZ() + 7.093561);
  }

  /**
   * Maps the tick age onto the HALL row range: with five rows, age 32 gives 32 * 4 / 64 = 2.
   */
  public static float hallFrame(float age) {
    return Mth.m_14036_(age, 0, HALL_END) * (HALL.length - 1) / HALL_END;
  }

  /**
   * Smoothstep of age / HALL_END: age 16 gives u = 0.25 and returns 0.15625, and age 32 returns
   * 0.5, so the motion starts and ends slowly.
   */
  private static float retreat(float age) {
    float u = Mth.m_14036_(age / HALL_END, 0, 1);
    return u * u * (3 - 2 * u);
  }

  /**
   * Moves from the offset (0.5, 0, 8.5) from the party cell, at base y 65, toward the last HALL
   * row's offsets, weighted by retreat. Ages at or below 0 stay at the start.
   */
  public static Vec3 hallPosition(Party party, float age) {
    float u = retreat(age);
    return new Vec3(
        party.cellX() + Mth.m_14139_(u, 0.5, HALL[HALL.length - 1][0]),
        65 + Mth.m_14179_(u, 0, HALL[HALL.length - 1][1]),
        party.cellZ() + Mth.m_14139_(u, 8.5, HALL[HALL.length - 1][2]));
  }

  public static float hallYaw(float age) {
    return HALL[HALL.length - 1][3];
  }

  public static void advance(Actor actor, Party party, List<ServerPlayer> members) {
    CompoundTag tag = actor.getPersistentData();
    int age = tag.m_128441_(AGE) ? tag.m_128451_(AGE) : -1;
    // For a hall actor without the revision flag, a stored HALL row index is converted to ticks
    // once. With five rows, a stored 2 becomes round(2 * 64 / 4) = 32, and the flag is then set so
    // this never repeats.
    if (isHall(actor) && !tag.m_128471_("twodoors_clown_wait_revision")) {
      // Rescales a stored hall frame index to the tick range once per actor.
      if (age >= 0) {
        age = Mth.m_14045_(Math.round(age * HALL_END / (float) (HALL.length - 1)), 0, HALL_END);
        tag.m_128405_(AGE, age);
      }
      tag.m_128379_("twodoors_clown_wait_revision", true);
    }
    List<ServerPlayer> participants =
        members.stream()
            .filter(
                p ->
                    party.members.contains(p.m_20148_())
                        && p.m_9236_() == actor.m_9236_()
                        && p.m_6084_()
                        && !p.m_5833_()
                        && !Sessions.isPreviewing(p.m_20148_()))
            .toList();
    // The party's current stage must use the actor's dimension, so actors in other stages' levels
    // do not advance.
    boolean present =
        Stage.byId(party.stage).dimension().equals(actor.m_9236_().m_46472_())
            && !participants.isEmpty();
    // Before the hall clown starts, a participant must also be within the 7.5625 check of its
    // waiting spot and pass m_142582_ for the actor. Once started, presence alone keeps it going.
    if (isHall(actor) && age < 0) {
      Vec3 waiting = hallPosition(party, -1);
      present &=
          participants.stream()
              .anyMatch(p -> p.m_20182_().m_82557_(waiting) < 7.5625 && p.m_142582_(actor));
    }
    if (present) {
      // The first step from -1 gives 0.
      age = Math.min(isHead(actor) ? HEAD_END : isLobby(actor) ? LOBBY_END : HALL_END, age + 1);
      tag.m_128405_(AGE, age);
    }
    actor.setSkyTicks(age);
  }

  /**
   * Returns false for the head and for non-clown actors; for stationary actors it returns true
   * even when the party is missing.
   */
  public static boolean tickHall(Actor actor) {
    if (!isStationary(actor)) return false;
    Party party = Journey.get(actor.m_20194_()).parties.get(actor.getParty());
    if (party == null) return true;
    updateHall(actor, party, Sessions.members(party));
    return true;
  }

  public static void updateHall(Actor actor, Party party, List<ServerPlayer> members) {
    advance(actor, party, members);
    actor.m_21573_().m_26573_();
    actor.m_20242_(true);
    actor.m_20256_(Vec3.f_82478_);
    // The stack and lobby clown get fixed spots; only the hall clown's spot depends on the age,
    // read back through getSkyTicks after advance stored it.
    actor.m_146884_(
        isStack(actor)
            ? new Vec3(party.cellX(), 65, party.cellZ() + 9)
            : isLobby(actor)
                ? new Vec3(party.cellX() + 3.6739147, 65, party.cellZ() + 9.4580186)
                : hallPosition(party, actor.getSkyTicks()));
    // The same yaw goes to m_146922_ and to all four fields below; the lobby clown always gets 104
    // and the stack 0.
    float yaw =
        isStack(actor) ? 0f : isLobby(actor) ? 104f : hallYaw(actor.getSkyTicks());
    actor.m_146922_(yaw);
    actor.f_20886_ = yaw;
    actor.f_20885_ = yaw;
    actor.f_20884_ = yaw;
    actor.f_20883_ = yaw;
    actor.f_19789_ = 0;
  }

  private Clown() {}
}
