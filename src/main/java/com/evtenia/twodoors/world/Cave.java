/*
 * Drives the pink cave performer from a keyframe table loaded once from a bundled JSON resource,
 * with position offsets and quaternions in each row. tick and update advance an age kept in the
 * actor's persistent data, and position and rotation blend keyframes by that age. The age starts
 * only when a present party member in the pink cave stage approaches the cave opening. It then
 * rises by one per update until END, and each update hands the actor the sampled position.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evtenia.twodoors.entity.Actor;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public final class Cave {
  /**
   * Persistent-data key for the actor's performance age; a missing key reads as -1, meaning not
   * started.
   */
  public static final String AGE = "twodoors_pink_cave_age";
  /**
   * One row per keyframe: entries 0 to 2 are offsets (x and z from the party cell, y above 65) and
   * entries 3 to 6 are quaternion components. A row shorter than seven values makes loading fail.
   */
  private static final float[][] FRAMES;
  public static final float SCALE;
  public static final float FLOOR_OFFSET;
  /**
   * Last age the performance reaches; it is read apart from the row count but is also used as the
   * highest FRAMES index.
   */
  public static final int END;

  static {
    // A missing resource, bad JSON or absent key becomes an IllegalStateException, so the class
    // cannot initialise without complete data.
    try (InputStream in =
        Cave.class.getResourceAsStream("/data/twodoors/scenes/pink_cave_motion.json")) {
      JsonObject data =
          JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
      JsonArray rows = data.getAsJsonArray("frames");
      FRAMES = new float[rows.size()][7];
      for (int i = 0; i < FRAMES.length; i++) {
        for (int j = 0; j < 7; j++) {
          FRAMES[i][j] = rows.get(i).getAsJsonArray().get(j).getAsFloat();
        }
      }
      SCALE = data.get("visualScale").getAsFloat();
      FLOOR_OFFSET = data.get("floorOffset").getAsFloat();
      END = data.get("hiddenAt").getAsInt();
    } catch (Exception failure) {
      throw new IllegalStateException("Cannot load cave performance", failure);
    }
  }

  /**
   * Matches only the actor in slot rostro_cueva_rosa whose level is the pink cave stage's
   * dimension.
   */
  public static boolean isActor(Actor actor) {
    return actor.getSlot().equals("rostro_cueva_rosa")
        && actor.m_9236_().m_46472_().equals(Stage.PINK_CAVE.dimension());
  }

  /**
   * Example: age 3.25 gives frame 3 and a weight of 0.25 between rows 3 and min(4, END). Negative
   * ages, including the not-started -1, are clamped to 0, so an idle actor sits on the first row.
   */
  private static float sample(float age, int component) {
    float clamped = Mth.m_14036_(age, 0.0F, END);
    int frame = (int) clamped;
    return Mth.m_14179_(
        clamped - frame, FRAMES[frame][component], FRAMES[Math.min(frame + 1, END)][component]);
  }

  /**
   * The y offset is added to a fixed base of 65, while x and z are offsets from the party's cell.
   */
  public static Vec3 position(Party party, float age) {
    return new Vec3(
        party.cellX() + sample(age, 0), 65.0F + sample(age, 1), party.cellZ() + sample(age, 2));
  }

  /**
   * Uses the same frame and weight as sample, but combines the two quaternion rows with slerp
   * instead of a per-component blend.
   */
  public static Quaternionf rotation(float age) {
    float clamped = Mth.m_14036_(age, 0.0F, END);
    int frame = (int) clamped;
    int next = Math.min(frame + 1, END);
    return new Quaternionf(
            FRAMES[frame][3],
            FRAMES[frame][4],
            FRAMES[frame][5],
            FRAMES[frame][6])
        .slerp(
            new Quaternionf(
                FRAMES[next][3],
                FRAMES[next][4],
                FRAMES[next][5],
                FRAMES[next][6]),
            clamped - frame);
  }

  /**
   * The player must pass the 144.0 distance check around the opening and be no higher than y 66. A
   * ray from the eye to the opening must then reach it without hitting a block collider; fluids do
   * not stop the ray.
   */
  private static boolean approaching(ServerPlayer player, Party party) {
    Vec3 opening = new Vec3(party.cellX() - 8, 62.5, party.cellZ() + 63);
    if (player.m_20182_().m_82557_(opening) <= 144.0 && player.m_20186_() <= 66.0) {
      Vec3 eye = player.m_146892_();
      BlockHitResult hit =
          player
              .m_9236_()
              .m_45547_(
                  new ClipContext(
                      eye, opening, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
      return hit.m_6662_() == HitResult.Type.MISS;
    }
    return false;
  }

  public static void update(Actor actor, Party party, List<ServerPlayer> members) {
    CompoundTag tag = actor.getPersistentData();
    int age = tag.m_128441_(AGE) ? tag.m_128451_(AGE) : -1;
    // Present means a party member in the actor's own level who passes the m_6084_ and m_5833_
    // checks and is not previewing.
    List<ServerPlayer> present =
        members.stream()
            .filter(
                p ->
                    party.members.contains(p.m_20148_())
                        && p.m_9236_() == actor.m_9236_()
                        && p.m_6084_()
                        && !p.m_5833_()
                        && !Sessions.isPreviewing(p.m_20148_()))
            .toList();
    // Once the age is non-negative, the approach test is skipped, so the performance keeps running
    // while any member is present.
    if (party.stage.equals(Stage.PINK_CAVE.id)
        && !present.isEmpty()
        && (age >= 0 || present.stream().anyMatch(p -> approaching(p, party)))) {
      // The first step from -1 gives 0; Math.min then holds the age at END.
      age = Math.min(END, age + 1);
      tag.m_128405_(AGE, age);
    }
    // Until the party records the appear cue, ages 0 to 9 call playOnce and later ages call
    // consumeOnce instead.
    if (age >= 0 && !party.appearances.contains("audio:pink.appear")) {
      if (age < 10) {
        Audio.playOnce(party, Stage.PINK_CAVE, "pink.appear", 56);
      } else {
        Audio.consumeOnce(party, Stage.PINK_CAVE, "pink.appear");
      }
    }
    // The steps from here run on every update, even when the age did not move.
    actor.setSkyTicks(age);
    actor.m_20242_(true);
    actor.f_19794_ = true;
    actor.m_21573_().m_26573_();
    actor.m_20256_(Vec3.f_82478_);
    actor.m_146884_(position(party, age));
    actor.m_146922_(0.0F);
    actor.f_20886_ = 0.0F;
    actor.f_20885_ = 0.0F;
    actor.f_20884_ = 0.0F;
    actor.f_20883_ = 0.0F;
    // Receives true once the age has reached END.
    actor.m_6842_(age >= END);
    actor.f_19789_ = 0.0F;
  }

  /**
   * Returns false for any other actor; for the cave actor it returns true even when its party is
   * not found and nothing is updated.
   */
  public static boolean tick(Actor actor) {
    if (!isActor(actor)) {
      return false;
    }
    Party party = Journey.get(actor.m_20194_()).parties.get(actor.getParty());
    if (party != null) {
      update(actor, party, Sessions.members(party));
    }
    return true;
  }

  private Cave() {}
}
