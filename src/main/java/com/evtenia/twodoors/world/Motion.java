/*
 * Loads two fixed pose tracks from JSON resources when the class is first used and samples them at
 * fractional ticks. read checks each frame row and turns it into a Pose. suit and fair pass their
 * track to sample, which blends the two frames around the requested tick. A missing or malformed
 * resource makes class setup fail with an IllegalStateException.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonParser;

import java.io.IOException;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public final class Motion {
/**
 * One frame of a track. Rotation and scale stay at the identity and 1 when a row carries only five
 * values.
 */
public record Pose(Vec3 position, float yaw, boolean visible,
    Quaternionf rotation, Vec3 scale) {}

  /**
   * The resources must hold exactly 360 and 430 rows.
   */
  private static final Pose[] SUIT = read("suit_motion", 360);
  private static final Pose[] FAIR = read("carnival_motion", 430);

  private Motion() {}

  public static Pose suit(float tick) {
    return sample(SUIT, tick);
  }

  public static Pose fair(float tick) {
    return sample(FAIR, tick);
  }

  private static Pose sample(Pose[] data, float tick) {
    // The tick is clamped to the first and last frame. Tick 12.25 blends frames 12 and 13 with
    // weight 0.25, and ticks at or past the end repeat the final frame.
    float t = Mth.m_14036_(tick, 0.0F, data.length - 1);
    int i = (int) t;
    var a = data[i];
    var b = data[Math.min(i + 1, data.length - 1)];
    // Visibility is not blended and comes from the earlier frame. The rotation is copied before
    // slerp so the stored frame is not changed.
    return new Pose(
        a.position().m_165921_(b.position(), t - i),
        Mth.m_14189_(t - i, a.yaw(), b.yaw()),
        a.visible(), new Quaternionf(a.rotation()).slerp(b.rotation(), t - i),
        a.scale().m_165921_(b.scale(), t - i));
  }

  private static Pose[] read(String name, int count) {
    try (var in = Motion.class.getResourceAsStream(
        "/data/twodoors/scenes/" + name + ".json")) {
      if (in == null) throw new java.io.IOException("Missing scene motion " + name);
      var rows = JsonParser.parseReader(
          new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8))
          .getAsJsonObject().getAsJsonArray("frames");
      if (rows.size() != count) throw new java.io.IOException("Invalid scene motion length");
      var result = new Pose[count];
      for (int i = 0; i < count; i++) {
        var row = rows.get(i).getAsJsonArray();
        double x = row.get(0).getAsDouble();
        double y = row.get(1).getAsDouble();
        double z = row.get(2).getAsDouble();
        float yaw = row.get(3).getAsFloat();
        if (!Double.isFinite(x + y + z) || !Float.isFinite(yaw))
          throw new java.io.IOException("Invalid scene transform");
        var rotation = new Quaternionf();
        var scale = new Vec3(1.0, 1.0, 1.0);
        // A row holds either five values (x, y, z, yaw, visible) or twelve, adding a quaternion at
        // 5-8 and a scale at 9-11. Any other length is rejected.
        if (row.size() == 12) {
          rotation.set(row.get(5).getAsFloat(), row.get(6).getAsFloat(),
              row.get(7).getAsFloat(), row.get(8).getAsFloat());
          scale = new Vec3(row.get(9).getAsDouble(), row.get(10).getAsDouble(),
              row.get(11).getAsDouble());
          // The quaternion must be unit length within 0.0001, and every scale component must be
          // finite and above zero.
          if (!rotation.isFinite() || Math.abs(rotation.lengthSquared() - 1.0F) > 0.0001F
              || !Double.isFinite(scale.f_82479_ + scale.f_82480_ + scale.f_82481_)
              || Math.min(scale.f_82479_, Math.min(scale.f_82480_, scale.f_82481_)) <= 0.0)
            throw new java.io.IOException("Invalid scene rotation or scale");
        } else if (row.size() != 5)
          throw new java.io.IOException("Invalid scene transform channels");
        result[i] = new Pose(new Vec3(x, y, z), yaw,
            row.get(4).getAsBoolean(), rotation, scale);
      }
      return result;
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
