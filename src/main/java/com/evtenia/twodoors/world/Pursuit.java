/*
 * Loads a forest chase flipbook for two performers from a JSON resource when the class
 * initialises, validating every row, and serves interpolated poses. Each track holds END+1 frames;
 * pose blends the two frames around a fractional time, and firstFrame gives each performer's
 * starting frame.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Immutable forest chase flipbook loaded from the scene data. */
public final class Pursuit {

  /**
   * Last frame index; each track must hold 321 rows.
   */
  public static final int END = 320;
  public static final float BASE_SCALE = 2.017326F;

  public record Pose(Vec3 position, float yaw, boolean visible, Quaternionf rotation, float scale) {}

  private static final Map<String, Pose[]> ACTORS = read();

  public static boolean has(String slot) {
    return ACTORS.containsKey(slot);
  }

  /**
   * The birch exit performer starts at frame 230; any other slot starts at 0.
   */
  public static int firstFrame(String slot) {
    return slot.equals("forest_exit_birch") ? 230 : 0;
  }

  /**
   * Clamps the time to 0..END and blends the floor frame with the next, capped at END. Frame 12.25
   * blends frames 12 and 13 at alpha 0.25; frame 320 blends frame 320 with itself at alpha 0.
   * Visibility comes from the earlier frame unblended, and the slerp works on a copy so stored
   * rotations stay unchanged.
   */
  public static Pose pose(String slot, float frame) {
    Pose[] frames = ACTORS.get(slot);
    if (frames == null) {
      throw new IllegalArgumentException("Unknown forest performer: " + slot);
    }
    frame = Mth.m_14036_(frame, 0, END);
    int i = (int) frame;
    Pose a = frames[i];
    Pose b = frames[Math.min(i + 1, END)];
    float alpha = frame - i;
    return new Pose(
        a.position.m_165921_(b.position, alpha),
        Mth.m_14189_(alpha, a.yaw, b.yaw),
        a.visible,
        new Quaternionf(a.rotation).slerp(b.rotation, alpha),
        Mth.m_14179_(alpha, a.scale, b.scale));
  }

  /**
   * Row layout: indices 0-2 position, 3 yaw, 4 visibility, 5-8 quaternion, 9-11 three scale
   * values. Each row must have a finite position, a unit quaternion within 0.0001, and a positive
   * scale whose three values agree within 0.0001, since only one is kept. A missing resource,
   * wrong row count or bad row throws, so the class fails to initialise.
   */
  private static Map<String, Pose[]> read() {
    try (InputStream in =
        Pursuit.class.getResourceAsStream("/data/twodoors/scenes/forest_chase.json")) {
      if (in == null) {
        throw new IllegalStateException("Missing forest performances");
      }
      JsonObject data =
          JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
              .getAsJsonObject()
              .getAsJsonObject("frames");
      Map<String, Pose[]> result = new HashMap<>();
      for (String slot : List.of("forest_water", "forest_exit_birch")) {
        JsonArray rows = data.getAsJsonArray(slot);
        if (rows.size() != END + 1) {
          throw new IllegalStateException("Incomplete forest performance");
        }
        Pose[] frames = new Pose[rows.size()];
        for (int i = 0; i < frames.length; i++) {
          JsonArray r = rows.get(i).getAsJsonArray();
          Vec3 p = new Vec3(r.get(0).getAsDouble(), r.get(1).getAsDouble(), r.get(2).getAsDouble());
          Quaternionf q =
              new Quaternionf(
                  r.get(5).getAsFloat(),
                  r.get(6).getAsFloat(),
                  r.get(7).getAsFloat(),
                  r.get(8).getAsFloat());
          float scale = r.get(9).getAsFloat();
          if (!Double.isFinite(p.f_82479_ + p.f_82480_ + p.f_82481_)
              || !q.isFinite()
              || Math.abs(q.lengthSquared() - 1f) > 0.0001f
              || scale <= 0
              || Math.abs(scale - r.get(10).getAsFloat()) > 0.0001f
              || Math.abs(scale - r.get(11).getAsFloat()) > 0.0001f) {
            throw new IllegalStateException("Invalid forest transform");
          }
          frames[i] =
              new Pose(
                  p,
                  r.get(3).getAsFloat(),
                  r.get(4).getAsBoolean(),
                  q,
                  scale);
        }
        result.put(slot, frames);
      }
      // The returned map is unmodifiable.
      return Map.copyOf(result);
    } catch (IOException e) {
      throw new IllegalStateException("Cannot load forest performances", e);
    }
  }

  private Pursuit() {}
}
